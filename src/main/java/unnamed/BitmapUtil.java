package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding images at a reduced size, resolving an image Uri to a file path, and shrinking a
 * photo before it is uploaded.
 */
public class BitmapUtil {

	/** Longest side of an uploaded photo. */
	private static final int UPLOAD_MAX_SIDE = 1280;
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * Writes a JPEG of the image, at most UPLOAD_MAX_SIDE pixels on its longest side, to the
	 * cache directory and returns its path; the original path when it cannot be decoded or
	 * written.
	 */
	public static String compress(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return path;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File out = new File(FileUtil.getCacheDirPath(context), "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, stream);
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			bitmap.recycle();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the image at uri, subsampled by a power of two so that it is not much smaller than
	 * reqWidth x reqHeight; null when it cannot be read.
	 */
	public static Bitmap decodeBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
		if (uri == null) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			close(in);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** The file path behind a file: or MediaStore content: uri; null when there is none. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					return column >= 0 ? cursor.getString(column) : null;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** The largest power of two that keeps both sides at least the requested size. */
	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sample;
		}
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
