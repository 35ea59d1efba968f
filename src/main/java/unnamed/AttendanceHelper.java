/*
 * Keeps model objects in a local SQLite database, one table per model class, by reflecting over
 * the class's fields. getInstance hands out one shared helper built on the application context.
 * Every public call first derives the column list with columns and runs ensureTable, so a table
 * exists before it is read or written. replaceAll swaps a table's whole contents in one
 * transaction, and findFirst rebuilds one object from one row. toValues and readColumn convert
 * each field type the same way in both directions.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartenix.business.model.ClassTime;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database. A model is kept in a table named after its class, one column per
 * field of a basic type (see FileUtil.isBasicType); tables are created when first used.
 */
public class AttendanceHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "attendance.db";
	private static final int DB_VERSION = 1;

	private static AttendanceHelper instance;

	/**
	 * The method is synchronized so that two threads calling it at the same moment cannot build
	 * two helpers. The application context is kept so the shared helper does not hold on to an
	 * activity.
	 */
	public static synchronized AttendanceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AttendanceHelper(context.getApplicationContext());
		}
		return instance;
	}

	private AttendanceHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tables are made per model class by ensureTable
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Replaces the stored class times (作息时间) with the list. */
	public void setClassTimes(List<ClassTime> classTimes) {
		replaceAll(ClassTime.class, classTimes);
	}

	/**
	 * Only setClassTimes calls this. The method is synchronized together with findFirst, so a
	 * reader never runs while a table is half replaced.
	 */
	private synchronized <T> void replaceAll(Class<T> clazz, List<T> items) {
		SQLiteDatabase db = getWritableDatabase();
		List<Field> fields = columns(clazz);
		// Creates the table, if needed, before the transaction starts. A first write on an empty
		// database then has a table to delete from.
		ensureTable(db, clazz, fields);
		db.beginTransaction();
		try {
			// Deletes every row, so a null or empty list leaves the table empty. Null elements are
			// skipped and not stored as rows.
			db.delete(quote(clazz.getSimpleName()), null, null);
			if (items != null) {
				for (T item : items) {
					if (item != null) {
						db.insert(quote(clazz.getSimpleName()), null, toValues(item, fields));
					}
				}
			}
			// The transaction is marked successful only when every insert has been reached. If
			// toValues throws, endTransaction rolls back and the old rows stay.
			db.setTransactionSuccessful();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The first stored row of the class that matches the where clause ("indexs=?") with its
	 * arguments, or null.
	 */
	public synchronized <T> T findFirst(Class<T> clazz, String where, String[] args)
			throws InstantiationException, IllegalAccessException {
		SQLiteDatabase db = getWritableDatabase();
		List<Field> fields = columns(clazz);
		ensureTable(db, clazz, fields);
		// The last argument limits the query to one row. No order is given.
		Cursor cursor = db.query(quote(clazz.getSimpleName()), null, where, args, null, null, null, "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// The class must have an accessible no-argument constructor. Otherwise the exception
			// goes to the caller.
			T item = clazz.newInstance();
			for (Field field : fields) {
				int column = cursor.getColumnIndex(field.getName());
				// A column that is missing or holds NULL leaves the field at the value the
				// constructor gave it.
				if (column >= 0 && !cursor.isNull(column)) {
					readColumn(cursor, column, field, item);
				}
			}
			return item;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Static and transient fields are skipped. Only the types that sqlType and readColumn handle
	 * are kept, and char/Character are left out because readColumn has no branch for them.
	 * setAccessible lets private fields be read and written.
	 */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<>();
		for (Field field : ReflectUtils.getAllFields(clazz)) {
			int modifiers = field.getModifiers();
			if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
					&& FileUtil.isBasicType(field.getType()) && field.getType() != char.class
					&& field.getType() != Character.class) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static void ensureTable(SQLiteDatabase db, Class<?> clazz, List<Field> fields) {
		// Example: a class Lesson with fields int index and String name gives CREATE TABLE IF NOT
		// EXISTS "Lesson" ("index" INTEGER, "name" TEXT). An existing table is left as it is.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(clazz.getSimpleName())).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(fields.get(i).getName())).append(' ').append(sqlType(fields.get(i).getType()));
		}
		db.execSQL(sql.append(')').toString());
	}

	/**
	 * Booleans, bytes, shorts, ints and longs all map to INTEGER. Only float and double types map
	 * to REAL.
	 */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	/**
	 * Double quotes make SQLite treat the name as an identifier, even when it matches a keyword.
	 */
	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/**
	 * Example: true is stored as 1, 2.5f as the double 2.5, (short) 7 as the long 7, and null as
	 * SQL NULL. Any other value is stored as its toString text.
	 */
	private static ContentValues toValues(Object item, List<Field> fields) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			Object value = field.get(item);
			String name = field.getName();
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof Float || value instanceof Double) {
				values.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				values.put(name, ((Number) value).longValue());
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	/**
	 * This reverses toValues. A byte is read as an int and cast, and a boolean is true for any
	 * nonzero value. A field of another type is left untouched.
	 */
	private static void readColumn(Cursor cursor, int column, Field field, Object item) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(item, cursor.getString(column));
		} else if (type == int.class || type == Integer.class) {
			field.set(item, cursor.getInt(column));
		} else if (type == long.class || type == Long.class) {
			field.set(item, cursor.getLong(column));
		} else if (type == short.class || type == Short.class) {
			field.set(item, cursor.getShort(column));
		} else if (type == byte.class || type == Byte.class) {
			field.set(item, (byte) cursor.getInt(column));
		} else if (type == float.class || type == Float.class) {
			field.set(item, cursor.getFloat(column));
		} else if (type == double.class || type == Double.class) {
			field.set(item, cursor.getDouble(column));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(item, cursor.getInt(column) != 0);
		}
	}
}
