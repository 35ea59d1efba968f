package unnamed;

/**
 * Short-named log calls; writes through Logger2.
 */
public class LogUtil {

	public static void d(String msg) {
		Logger2.debug(msg);
	}

	public static void e(String msg) {
		Logger2.error(msg);
	}
}
