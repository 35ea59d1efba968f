package unnamed;

/**
 * How lists of objects are laid out in JSON.
 */
public enum JsonStyle {
	/** each list element wrapped by its entity name: [{"user":{...}}] */
	AII_STYLE,
	/** plain list elements: [{...}] */
	COMMON_STYLE
}
