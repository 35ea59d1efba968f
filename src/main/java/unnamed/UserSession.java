/*
 * Writes the user id and session id, both read from static fields, as a Properties text file; the
 * directory is created first. A null directory does nothing, and I/O errors are printed, not
 * thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the signed-in user's id and session id in the file "user" of a directory.
 */
public class UserSession {

	public static final String FILE_NAME = "user";

	public static void saveUser(File dir) {
		if (dir == null) {
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Properties properties = new Properties();
		properties.setProperty("userId", String.valueOf(BroadcastActions.userId));
		// Properties rejects null values, so a missing session is stored as "".
		properties.setProperty("sessionId", FileUtil.sessionId == null ? "" : FileUtil.sessionId);
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, FILE_NAME));
			properties.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after a failed store.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
