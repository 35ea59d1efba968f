/*
 * Kept as one process-wide SQLiteOpenHelper. getInstance copies the bundled file into place before
 * the helper is first constructed, so the helper opens the copied data. onCreate uses CREATE TABLE
 * IF NOT EXISTS, so it leaves a copied table untouched if it runs on it. All four lookups go
 * through query(), which builds the SELECT and maps each row onto a Region.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartenix.biqin.db.Region;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads the region table (省/市/区县/乡镇) of the region database. The database ships as the
 * asset "region.db" and is copied to the app's databases on first use; without the asset the
 * table starts empty.
 */
public class RegionDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "region.db";
	private static final String TABLE = "region";
	private static final String COLUMNS = "id, name, parent_id, deep";

	/**
	 * Created lazily under the class lock; each caller shares it afterwards.
	 */
	private static RegionDao instance;

	public static synchronized RegionDao getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so the singleton holds no Activity.
			Context appContext = context.getApplicationContext();
			// The copy must happen before the helper exists. Because getInstance is synchronized,
			// two first calls cannot copy at once.
			copyAssetDatabase(appContext);
			instance = new RegionDao(appContext);
		}
		return instance;
	}

	private RegionDao(Context context) {
		// Version 1 with an empty onUpgrade, so the schema never migrates.
		super(context, DB_NAME, null, 1);
	}

	private static void copyAssetDatabase(Context context) {
		File dbFile = context.getDatabasePath(DB_NAME);
		// An installed file is never overwritten, so a changed asset is not copied over it.
		if (dbFile.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(DB_NAME);
			// The databases directory may not exist before any database has been created.
			dbFile.getParentFile().mkdirs();
			out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at end of stream, and only the bytes actually read are written.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// no asset: onCreate makes an empty table
			dbFile.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER, deep INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The region with this code, or null. */
	public Region getRegion(int id) {
		ArrayList<Region> regions = query("id = ?", new String[]{String.valueOf(id)});
		return regions.isEmpty() ? null : regions.get(0);
	}

	/** The regions directly under parentId (provinces are the children of 1). */
	public ArrayList<Region> getChildren(int parentId) {
		return query("parent_id = ?", new String[]{String.valueOf(parentId)});
	}

	/** Regions whose name contains the keyword. */
	public ArrayList<Region> searchRegions(String keyword) {
		// A null keyword becomes "%%", which matches every non-null name. A % or _ inside the
		// keyword acts as a wildcard.
		return query("name LIKE ?", new String[]{"%" + (keyword == null ? "" : keyword) + "%"});
	}

	public ArrayList<Region> getAllRegions() {
		return query(null, null);
	}

	/**
	 * Synchronized on the instance, so queries run one at a time.
	 */
	private synchronized ArrayList<Region> query(String where, String[] args) {
		ArrayList<Region> regions = new ArrayList<>();
		// ORDER BY id gives a stable order, and getRegion takes the first row.
		String sql = "SELECT " + COLUMNS + " FROM " + TABLE + (where != null ? " WHERE " + where : "") + " ORDER BY id";
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Region region = new Region();
				// Column indexes follow the order in COLUMNS.
				region.setId(cursor.getInt(0));
				region.setName(cursor.getString(1));
				region.setParentId(cursor.getInt(2));
				region.setDeep(cursor.getInt(3));
				regions.add(region);
			}
		} finally {
			// The cursor is closed even if mapping a row throws.
			cursor.close();
		}
		return regions;
	}
}
