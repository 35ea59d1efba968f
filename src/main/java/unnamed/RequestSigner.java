/*
 * Builds request signature strings and salted encodings. sign takes the current GMT+8 date as
 * yyyyMMdd, rotates its digits, converts the rotated number to binary and encodes it together with
 * the encoded timestamp. hashWithSalt encodes a password with the shared salt appended.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RequestSigner {

	private static final String TIME_ZONE_ID = "GMT+8";
	private static String salt = "YOUR_SALT";

	public static String sign(String timestamp) {
		String currentDateTime = currentDate();
		// An eight-digit yyyyMMdd value fits in an int, and the remainder 0 to 7 is always a valid
		// split point for rotate.
		int rotation = Integer.parseInt(currentDateTime) % 8;
		String rotatedDate = rotate(currentDateTime, rotation);
		String binaryDate = toBinary(rotatedDate);
		return EncodeUtil.encode(EncodeUtil.encode(timestamp) + binaryDate);
	}

	private static String currentDate() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		simpleDateFormat.setTimeZone(calendar.getTimeZone());
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * 对指定的字符串进行移位操作
	 * 
	 * @param s
	 *            指定要移位的字符串
	 * @param n
	 *            移位的位数
	 * @return 移位后的字符串
	 */
	private static String rotate(String s, int n) {
		// Moves the last character into position n, so rotate("abcdefgh", 3) gives "abchdefg" and
		// n = 0 puts it first.
		return s.substring(0, n) + s.charAt(s.length() - 1) + s.substring(n, s.length() - 1);
	}

	private static String toBinary(String s) {
		return Long.toBinaryString(Long.parseLong(s));
	}

	/**
	 * The salt is static, so it is shared by every caller of hashWithSalt.
	 */
	public static void setSalt(String salt) {
		RequestSigner.salt = salt;
	}

	public static String hashWithSalt(String password) {
		return EncodeUtil.encode(password + salt);
	}
}
