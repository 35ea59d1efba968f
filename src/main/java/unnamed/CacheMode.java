package unnamed;

/**
 * Cache use of a request: NONE never stores the response; the two PRIORITY modes store it and
 * deliver the cached copy before the network answer.
 */
public enum CacheMode {
	NONE,
	PRIORITY_COMMON,
	PRIORITY_OCCASIONALLY
}
