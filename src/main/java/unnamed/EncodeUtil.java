/*
 * Hashes the UTF-8 bytes of the text with MD5 into 32 lower-case hex characters. Null input is
 * hashed as the empty string, and any exception yields "".
 */
package unnamed;

import java.security.MessageDigest;

/**
 * MD5 as lower-case hex.
 */
public class EncodeUtil {

	public static String encode(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
