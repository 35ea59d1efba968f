package com.gartenix.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads a multipart/form-data body into its parts.
 */
public final class Multipart {
	public static class Part {
		public String name;
		/** null for a plain text part. */
		public String filename;
		public String contentType;
		public byte[] data;

		public boolean isFile() {
			return filename != null;
		}

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private Multipart() {
	}

	/** The boundary of a multipart Content-Type, or null when it has none. */
	public static String boundary(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String param : contentType.split(";")) {
			String p = param.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	public static List<Part> parse(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<Part>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) {
			return parts;
		}
		pos += delimiter.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			// skip the line break after the delimiter
			if (body[pos] == '\r' && body[pos + 1] == '\n') {
				pos += 2;
			}
			int headersEnd = indexOf(body, headerEnd, pos);
			if (headersEnd < 0) {
				break;
			}
			String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
			int dataStart = headersEnd + headerEnd.length;
			int dataEnd = indexOf(body, nextDelimiter, dataStart);
			if (dataEnd < 0) {
				break;
			}
			Part part = new Part();
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				String value = line.substring(colon + 1).trim();
				if (key.equals("content-disposition")) {
					part.name = param(value, "name");
					part.filename = param(value, "filename");
				} else if (key.equals("content-type")) {
					part.contentType = value;
				}
			}
			part.data = Arrays.copyOfRange(body, dataStart, dataEnd);
			parts.add(part);
			pos = dataEnd + nextDelimiter.length;
		}
		return parts;
	}

	/** name="value" out of a Content-Disposition value; null when absent. */
	private static String param(String header, String name) {
		for (String p : header.split(";")) {
			String t = p.trim();
			int eq = t.indexOf('=');
			if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = t.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
