package com.gartenix.stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Uploaded files, held in memory. Each gets an id and a path relative to /uploadfiles/
 * ("yyyy/MM/<id>.<ext>").
 */
public class UploadStore {
	public static class StoredFile {
		public final long id;
		public final String path;
		public final String name;
		public final String contentType;
		public final byte[] data;

		StoredFile(long id, String path, String name, String contentType, byte[] data) {
			this.id = id;
			this.path = path;
			this.name = name;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private final Map<String, StoredFile> byPath = new HashMap<String, StoredFile>();
	private long lastId;

	public synchronized StoredFile add(String name, String contentType, byte[] data) {
		long id = ++lastId;
		String ext = "";
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot >= 0 && dot > name.lastIndexOf('/')) {
			ext = name.substring(dot).toLowerCase(Locale.ROOT);
		}
		String path = new SimpleDateFormat("yyyy/MM", Locale.ROOT).format(new Date()) + "/" + id + ext;
		if (contentType == null || contentType.isEmpty() || contentType.startsWith("application/octet-stream")) {
			contentType = typeOf(path);
		}
		StoredFile file = new StoredFile(id, path, name, contentType, data);
		byPath.put(path, file);
		return file;
	}

	public synchronized StoredFile get(String path) {
		return byPath.get(path);
	}

	/** The file with this id, or null. */
	public synchronized StoredFile get(long id) {
		for (StoredFile file : byPath.values()) {
			if (file.id == id) {
				return file;
			}
		}
		return null;
	}

	private static String typeOf(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
