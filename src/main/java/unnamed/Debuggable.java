package unnamed;

/**
 * Implemented by types that can switch a debugging mode on or off.
 */
public interface Debuggable {
	/** Enter debugging mode */
	void setDebug(boolean isDebug);
}
