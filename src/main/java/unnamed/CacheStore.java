/*
 * Stores response text as files in a "data" folder under the cache directory, with the file name
 * derived from the key. Both reading and writing use UTF-8. get returns null when the file is
 * absent or cannot be read. put creates the folder on first use.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Response cache: one file per key (named by the key's MD5) under the cache directory.
 */
public class CacheStore {

	private final File dir;

	public CacheStore(Context context) {
		dir = new File(FileUtil.getCacheDirPath(context), "data");
	}

	/** The text stored under key; null when there is none. */
	public String get(String key) {
		File file = new File(dir, EncodeUtil.encode(key));
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public void put(String key, String value) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, EncodeUtil.encode(key));
		// A null value deletes the stored entry, so a later get for this key returns null.
		if (value == null) {
			file.delete();
			return;
		}
		OutputStream out = null;
		try {
			// FileOutputStream overwrites the file, so the newest value replaces the old one and
			// is never appended.
			out = new FileOutputStream(file);
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
