/*
 * Saves, finds and deletes plain objects through reflection, with one table for each entity class
 * in the DBHelper database. Each call opens the writable database, runs create table if not exists
 * from the class's fields, does its work and closes the database. Field values go out through
 * putValue and come back through readValue, which match on field type. Queries take a Selector or
 * WhereBuilder that carries the class and an optional parameterised condition.
 */
package cn.selrilor.applib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.selrilor.applib.db.sqlite.Selector;
import cn.selrilor.applib.db.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单的对象存取（xUtils DbUtils 的用法）：每个实体类一张表（表名为类全名，点换成下划线），
 * 列为实体的非静态字段（数字、布尔、字符串），字段 id 为自增主键；表在第一次用到时建立。存在 DBHelper 的库里。
 */
public class Db {

	private final DBHelper helper;

	private Db(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Passes the application context, so the helper does not keep the caller's Activity.
	 */
	public static Db create(Context context) {
		return new Db(context.getApplicationContext());
	}

	public void save(Object entity) {
		SQLiteDatabase db = open(entity.getClass());
		try {
			ContentValues values = new ContentValues();
			for (Field field : getFields(entity.getClass())) {
				Object value = field.get(entity);
				// A null or zero id is left out, so SQLite autoincrement assigns it. A non-zero id
				// is inserted as given, and insertOrThrow throws if that id already exists.
				if (isId(field) && (value == null || ((Number) value).longValue() == 0)) {
					continue;
				}
				putValue(values, field.getName(), value);
			}
			db.insertOrThrow(getTableName(entity.getClass()), null, values);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			db.close();
		}
	}

	/**
	 * The cast to T is unchecked. The caller's target type must match the Selector's entity class,
	 * or the assignment fails with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) {
		Class<?> type = selector.getEntityType();
		WhereBuilder where = selector.getWhereBuilder();
		SQLiteDatabase db = open(type);
		Cursor cursor = null;
		try {
			cursor = db.query(getTableName(type), null, where == null ? null : where.getWhere(),
					where == null ? null : where.getArgs(), null, null, null, "1");
			if (!cursor.moveToFirst()) {
				return null;
			}
			// The entity class needs an accessible no-argument constructor; otherwise the error is
			// rethrown as IllegalStateException.
			Object entity = type.newInstance();
			for (Field field : getFields(type)) {
				int index = cursor.getColumnIndex(field.getName());
				// A field with no column or a SQL NULL keeps the value its constructor gave it.
				if (index >= 0 && !cursor.isNull(index)) {
					field.set(entity, readValue(cursor, index, field.getType()));
				}
			}
			return (T) entity;
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * where 为 null 时删除整张表的数据。
	 */
	public void delete(Class<?> type, WhereBuilder where) {
		SQLiteDatabase db = open(type);
		try {
			// A null where deletes every row, but the table itself stays.
			db.delete(getTableName(type), where == null ? null : where.getWhere(), where == null ? null : where.getArgs());
		} finally {
			db.close();
		}
	}

	/**
	 * Runs on every call, so a table exists before the first save or query. A field added to a
	 * class later does not add a column to an existing table.
	 */
	private SQLiteDatabase open(Class<?> type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Quoting the table and column names lets field names that are SQL keywords, such as key
		// or data in Cache, work as columns.
		StringBuilder sql = new StringBuilder("create table if not exists \"").append(getTableName(type)).append("\" (");
		List<Field> fields = getFields(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ");
			sql.append(isId(field) ? "integer primary key autoincrement" : getColumnType(field.getType()));
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}

	private static String getTableName(Class<?> type) {
		// Example: a.b.Cache becomes the table a_b_Cache.
		return type.getName().replace('.', '_');
	}

	/**
	 * Only a field named id of type int, Integer, long or Long becomes the autoincrement primary
	 * key. An id of any other type is an ordinary column.
	 */
	private static boolean isId(Field field) {
		Class<?> t = field.getType();
		return "id".equals(field.getName())
				&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	private static List<Field> getFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		// Walks from the class up to, but not including, Object, so inherited fields become
		// columns too, after the subclass's own.
		for (Class<?> cls = type; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Static, transient and compiler-generated synthetic fields are not stored.
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String getColumnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			// Booleans use integer columns and are written as 1 or 0.
			return "integer";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "real";
		}
		// Every other type, including String, uses a text column.
		return "text";
	}

	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Integer || value instanceof Long) {
			values.put(column, ((Number) value).longValue());
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, ((Number) value).doubleValue());
		} else {
			// Other values are stored as their String.valueOf text.
			values.put(column, String.valueOf(value));
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			// Any non-zero stored integer reads back as true.
			return cursor.getInt(index) != 0;
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		// Every other field type is read as a String.
		return cursor.getString(index);
	}
}
