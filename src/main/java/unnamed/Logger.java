package unnamed;

/**
 * Log of the JSON mapper; writes through Logger2.
 */
public class Logger {

	public static void error(String msg) {
		Logger2.error(msg);
	}
}
