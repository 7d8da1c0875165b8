/*
 * Stand-in for LitePal's DataSupport (LitePal, which no registry serves): a model class that extends
 * it is kept as rows of a table named after the class in the app's SQLite database, one column per
 * field. As with LitePal, the field "id" is the row id, given by the database; ints and strings are
 * kept as they are, other fields (lists) as JSON text. Values always go in as SQL parameters.
 * Only the members culturemap.tools.DataUtil calls.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

	/** Inserts this object as a new row; its id field then holds the row id. */
	public boolean save() {
		SQLiteDatabase db = open(getClass());
		try {
			// LitePal's save updates an object that is already saved; this stub always inserts, so
			// saving the same object twice adds a second row, or returns false on a UNIQUE clash.
			long rowId = db.insert(getClass().getSimpleName(), null, values(this));
			if (rowId == -1) {
				return false;
			}
			for (Field field : fields(getClass())) {
				if (field.getName().equals("id")) {
					field.setInt(this, (int) rowId);
				}
			}
			return true;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			db.close();
		}
	}

	/**
	 * Writes this object's fields, all but id, to the rows that match: conditions[0] is a where
	 * clause with ? for each value that follows. Returns the number of rows changed.
	 */
	public int updateAll(String... conditions) {
		SQLiteDatabase db = open(getClass());
		try {
			// LitePal's updateAll skips fields left at their defaults (0, null); this stub writes
			// every field but id, zeros and nulls included.
			return db.update(getClass().getSimpleName(), values(this), conditions[0],
					Arrays.copyOfRange(conditions, 1, conditions.length));
		} finally {
			db.close();
		}
	}

	/** Every row, in the order they were inserted. */
	public static <T> List<T> findAll(Class<T> modelClass) {
		SQLiteDatabase db = open(modelClass);
		Cursor cursor = db.query(modelClass.getSimpleName(), null, null, null, null, null, "id");
		try {
			List<T> rows = new ArrayList<T>();
			while (cursor.moveToNext()) {
				T row = modelClass.getDeclaredConstructor().newInstance();
				for (Field field : fields(modelClass)) {
					int column = cursor.getColumnIndexOrThrow(field.getName());
					if (!cursor.isNull(column)) {
						field.set(row, read(cursor, column, field));
					}
				}
				rows.add(row);
			}
			return rows;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
			db.close();
		}
	}

	/** Deletes every row; returns how many there were. */
	public static int deleteAll(Class<?> modelClass) {
		SQLiteDatabase db = open(modelClass);
		try {
			return db.delete(modelClass.getSimpleName(), "1", null);
		} finally {
			db.close();
		}
	}

	/** Deletes the row with this id; returns 1, or 0 when there is none. */
	public static int delete(Class<?> modelClass, long id) {
		SQLiteDatabase db = open(modelClass);
		try {
			return db.delete(modelClass.getSimpleName(), "id = ?", new String[] { String.valueOf(id) });
		} finally {
			db.close();
		}
	}

	private static List<Field> fields(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : modelClass.getDeclaredFields()) {
			if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The database, with the class's table made if it is not there yet. */
	private static SQLiteDatabase open(Class<?> modelClass) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName()
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields(modelClass)) {
			if (field.getName().equals("id")) {
				continue;
			}
			sql.append(", ").append(field.getName()).append(field.getType() == int.class ? " INTEGER" : " TEXT");
			Column column = field.getAnnotation(Column.class);
			if (column != null && column.unique()) {
				sql.append(" UNIQUE");
			}
		}
		SQLiteDatabase db = LitePal.getDatabase();
		// LitePal builds and upgrades tables from litepal.xml; here IF NOT EXISTS leaves an
		// existing table as it is, so a field added to the class later gets no column.
		db.execSQL(sql.append(")").toString());
		return db;
	}

	private static ContentValues values(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(model.getClass())) {
				Object value = field.get(model);
				String name = field.getName();
				if (name.equals("id")) {
					continue;
				}
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof String) {
					values.put(name, (String) value);
				} else {
					values.put(name, new Gson().toJson(value, field.getGenericType()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Object read(Cursor cursor, int column, Field field) {
		if (field.getType() == int.class) {
			return cursor.getInt(column);
		} else if (field.getType() == String.class) {
			return cursor.getString(column);
		}
		return new Gson().fromJson(cursor.getString(column), field.getGenericType());
	}
}
