/*
 * The provider stands in for the media store: every query, whatever it asks, returns one row whose
 * DATA column is the path set by holdOnePicture. Writes change nothing. holdOnePicture must run
 * first, because it writes the image and registers the provider.
 */
package com.gartenix.biqin.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The phone's media store, holding one picture (what the picture pickers list). */
public class Gallery extends ContentProvider {
	/**
	 * The field is static because Robolectric creates the provider instance itself; query reads
	 * the path from here.
	 */
	static String picture;

	/** Puts one picture in the phone's gallery; its path. */
	public static String holdOnePicture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "board.png");
		// A new TYPE_INT_RGB image is all black, which is enough for a picker to list.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
		picture = file.getAbsolutePath();
		// Registration comes after the path is set, so the first query already sees it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		return picture;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Projection, selection and order are ignored; each call builds a fresh one-row cursor.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		cursor.addRow(new Object[] {picture});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are dropped and return null; delete and update report 0 rows changed.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
