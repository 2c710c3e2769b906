/*
 * Stand-in for afinal's FinalDb (net.tsz.afinal), which no registry serves; written from the app's
 * own calls only. It keeps each entity class in its own table of an Android SQLite database: the
 * table is named by the class's @Table, its columns are the class's fields (int/long/boolean/
 * float/double, their boxes, and String), and the int field "id" is the key, filled in on save.
 * Table and column names are quoted; values always go in as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {

	private static final String KEY = "id";
	/** 每个应用、每个库名一个实例 */
	private static final Map<Context, Map<String, FinalDb>> INSTANCES = new WeakHashMap<Context, Map<String, FinalDb>>();

	private final SQLiteOpenHelper helper;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private FinalDb(Context context, String dbName) {
		helper = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Map<String, FinalDb> byName = INSTANCES.get(app);
		if (byName == null) {
			byName = new HashMap<String, FinalDb>();
			INSTANCES.put(app, byName);
		}
		FinalDb db = byName.get(dbName);
		if (db == null) {
			db = new FinalDb(app, dbName);
			byName.put(dbName, db);
		}
		return db;
	}

	/** 保存实体，并把生成的id写回实体 */
	public void save(Object entity) {
		try {
			ContentValues values = new ContentValues();
			Field key = null;
			for (Field f : columns(entity.getClass())) {
				if (KEY.equals(f.getName())) {
					key = f;
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			long rowId = db(entity.getClass()).insert(quote(tableName(entity.getClass())), null, values);
			// After a successful insert this stub always writes the new row id into the entity's
			// int field id; afinal's save leaves the entity's id unset, and its separate
			// saveBindId is the call that binds the generated id.
			if (key != null && rowId != -1) {
				key.setInt(entity, (int) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 按id更新实体的所有字段 */
	public void update(Object entity) {
		try {
			ContentValues values = new ContentValues();
			Object id = null;
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (KEY.equals(f.getName())) {
					id = v;
				} else if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), ((Boolean) v) ? 1 : 0);
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			db(entity.getClass()).update(quote(tableName(entity.getClass())), values,
					quote(KEY) + " = ?", new String[] { String.valueOf(id) });
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null, null);
	}

	/**
	 * where 里的值写成 ?，依次由 args 给出；orderBy 可为 null。
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy, Object... args) {
		// afinal's findAllByWhere has no trailing arguments: it takes only the where text and an
		// optional order. The ? placeholders filled from args work only in this stub.
		List<T> list = new ArrayList<T>();
		Cursor cursor = db(clazz).query(quote(tableName(clazz)), null, where, strings(args), null, null,
				orderBy != null ? orderBy : quote(KEY));
		try {
			List<Field> fields = columns(clazz);
			while (cursor.moveToNext()) {
				list.add(read(clazz, fields, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void deleteAll(Class<?> clazz) {
		deleteByWhere(clazz, null);
	}

	public void deleteByWhere(Class<?> clazz, String where, Object... args) {
		db(clazz).delete(quote(tableName(clazz)), where, strings(args));
	}

	private <T> T read(Class<T> clazz, List<Field> fields, Cursor cursor) {
		try {
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			T entity = ctor.newInstance();
			for (Field f : fields) {
				int i = cursor.getColumnIndex(f.getName());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class) {
					f.set(entity, cursor.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, cursor.getLong(i));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, cursor.getInt(i) != 0);
				} else if (t == float.class || t == Float.class) {
					f.set(entity, cursor.getFloat(i));
				} else if (t == double.class || t == Double.class) {
					f.set(entity, cursor.getDouble(i));
				} else {
					f.set(entity, cursor.getString(i));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 取得数据库，第一次用到某个实体类时建表 */
	private synchronized SQLiteDatabase db(Class<?> clazz) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (checkedTables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(quote(tableName(clazz))).append(" (");
			String sep = "";
			for (Field f : columns(clazz)) {
				sql.append(sep).append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
				if (KEY.equals(f.getName())) {
					sql.append(" PRIMARY KEY AUTOINCREMENT");
				}
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		} else if (t == String.class) {
			return "TEXT";
		}
		return null;
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		// Without @Table, this stub names the table after the class's simple name. afinal instead
		// uses the full class name with each dot replaced by an underscore.
		return table != null ? table.name() : clazz.getSimpleName();
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String[] strings(Object[] args) {
		if (args == null || args.length == 0) {
			return null;
		}
		String[] result = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			result[i] = String.valueOf(args[i]);
		}
		return result;
	}
}
