package com.gartenix.biqin.bean;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * One row of the classmate picker (IndexActivity / ContactAdapter): a user's name and picture,
 * the user id, and whether the row is checked.
 *
 * pinyin holds one lower-case letter per character of the name: the pinyin initial of a Chinese
 * character, or the letter/digit itself for Latin text (e.g. "张三" gives "zs"), and '#' for a
 * character whose initial is unknown. It is what the list is sorted and searched by. initLetter
 * is the upper-case first letter of pinyin, or "#" when the name does not start with a letter.
 */
public class Contact implements Serializable {

	/**
	 * GB2312 puts its 3755 level-1 characters in pinyin order, so a character's initial is the one
	 * of the last of these first characters (啊 for A, 芭 for B, ...) whose code is not above its
	 * own. Level-2 characters (ordered by radical) and characters outside GB2312 give no initial.
	 */
	private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final int LEVEL1_END = 0xD7F9;
	private static int[] firstCodes;

	public String name;
	public String pinyin;
	public String initLetter;
	public boolean checked;
	private long id;
	private String imagePath;

	public Contact(String name, String imagePath) {
		this.name = name == null ? "" : name;
		this.imagePath = imagePath;
		this.pinyin = toPinyin(this.name);
		char first = pinyin.length() > 0 ? pinyin.charAt(0) : '#';
		this.initLetter = (first >= 'a' && first <= 'z') ? String.valueOf(first).toUpperCase(Locale.US) : "#";
	}

	private static String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else if (c >= 'A' && c <= 'Z') {
				sb.append(Character.toLowerCase(c));
			} else {
				char initial = initialOf(c);
				if (initial != 0) {
					sb.append(Character.toLowerCase(initial));
				} else if (Character.isLetter(c)) {
					sb.append('#');
				}
			}
		}
		return sb.toString();
	}

	private static char initialOf(char c) {
		int code = gb2312Code(c);
		if (code <= 0 || code > LEVEL1_END) {
			return 0;
		}
		int[] codes = getFirstCodes();
		for (int i = codes.length - 1; i >= 0; i--) {
			if (code >= codes[i]) {
				return INITIALS.charAt(i);
			}
		}
		return 0;
	}

	private static synchronized int[] getFirstCodes() {
		if (firstCodes == null) {
			int[] codes = new int[FIRST_CHARS.length()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = gb2312Code(FIRST_CHARS.charAt(i));
			}
			firstCodes = codes;
		}
		return firstCodes;
	}

	/**
	 * The two-byte GB2312 code of c, or 0 when c has none.
	 */
	private static int gb2312Code(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
			if (bytes.length == 2) {
				return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
