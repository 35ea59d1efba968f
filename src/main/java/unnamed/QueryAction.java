package unnamed;

/**
 * The "action" of a query, written as its value (ONE=1 ... SIX=6). Its meaning depends on the
 * namespace.
 */
public enum QueryAction {
	ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6);

	private final int value;

	QueryAction(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** Action whose value is the given number; null for an unknown value (e.g. 0). */
	public static QueryAction fromValue(int value) {
		for (QueryAction action : values()) {
			if (action.value == value) {
				return action;
			}
		}
		return null;
	}

	public static QueryAction fromType(int type) {
		return fromValue(type);
	}

	public static QueryAction fromCode(int code) {
		return fromValue(code);
	}

	public static QueryAction getAction(int action) {
		return fromValue(action);
	}

	/** Action at the given position (0 gives ONE); null when out of range. */
	public static QueryAction fromIndex(int index) {
		if (index < 0 || index >= values().length) {
			return null;
		}
		return values()[index];
	}

	public static QueryAction actionOf(int index) {
		return fromIndex(index);
	}
}
