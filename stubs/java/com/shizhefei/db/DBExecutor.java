// Stand-in for DBExecutor (com.shizhefei.db): stores beans in SQLite, one table per class, keyed by the @Id field.
package com.shizhefei.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.shizhefei.db.annotations.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Columns are the non-static, non-transient fields (superclasses included): boolean/int/long as INTEGER,
 * float/double as REAL, String as TEXT, any other type as its Gson JSON in TEXT. The key is the @Id field,
 * or a field named "id" when none is marked.
 */
public class DBExecutor {
    private static DBExecutor sInstance;
    private final SQLiteDatabase mDb;
    private final Set<Class<?>> mTables = new HashSet<>();
    private final Gson mGson = new Gson();

    private DBExecutor(Context context) {
        mDb = new SQLiteOpenHelper(context.getApplicationContext(), "db_executor.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static synchronized DBExecutor getInstance(Context context) {
        if (sInstance == null) sInstance = new DBExecutor(context);
        return sInstance;
    }

    public synchronized void deleteAll(Class<?> clazz) {
        mDb.delete(table(clazz), null, null);
    }

    public synchronized Object findById(Class<?> clazz, Object id) {
        List<?> list = query(clazz, q(idField(clazz).getName()) + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null);
    }

    public synchronized void updateOrInsertById(Object bean) {
        mDb.insertWithOnConflict(table(bean.getClass()), null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateAllOrInsertById(List<?> beans) {
        mDb.beginTransaction();
        try {
            for (Object bean : beans) updateOrInsertById(bean);
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    private static String q(String name) {
        return '"' + name + '"';
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> clazz) {
        for (Field f : fields(clazz)) if (f.isAnnotationPresent(Id.class)) return f;
        for (Field f : fields(clazz)) if (f.getName().equals("id")) return f;
        throw new IllegalArgumentException(clazz.getName() + " has no @Id field");
    }

    private String table(Class<?> clazz) {
        String name = q(clazz.getSimpleName());
        if (mTables.add(clazz)) {
            Field id = idField(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (Field f : fields(clazz)) {
                Class<?> t = f.getType();
                sql.append(q(f.getName())).append(t == boolean.class || t == int.class || t == long.class ? " INTEGER"
                        : t == float.class || t == double.class ? " REAL" : " TEXT").append(f.equals(id) ? " PRIMARY KEY," : ",");
            }
            mDb.execSQL(sql.substring(0, sql.length() - 1) + ")");
        }
        return name;
    }

    private ContentValues values(Object bean) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(bean.getClass())) {
                Object v = f.get(bean);
                Class<?> t = f.getType();
                String k = q(f.getName());
                if (v == null) cv.putNull(k);
                else if (t == boolean.class) cv.put(k, (Boolean) v ? 1 : 0);
                else if (t == int.class || t == long.class) cv.put(k, ((Number) v).longValue());
                else if (t == float.class || t == double.class) cv.put(k, ((Number) v).doubleValue());
                else if (t == String.class) cv.put(k, (String) v);
                else cv.put(k, mGson.toJson(v));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args) {
        List<T> list = new ArrayList<>();
        List<Field> fields = fields(clazz);
        try (Cursor c = mDb.query(table(clazz), null, where, args, null, null, null)) {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T bean = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == boolean.class) f.setBoolean(bean, c.getInt(i) != 0);
                    else if (t == int.class) f.setInt(bean, c.getInt(i));
                    else if (t == long.class) f.setLong(bean, c.getLong(i));
                    else if (t == float.class) f.setFloat(bean, c.getFloat(i));
                    else if (t == double.class) f.setDouble(bean, c.getDouble(i));
                    else if (t == String.class) f.set(bean, c.getString(i));
                    else f.set(bean, mGson.fromJson(c.getString(i), f.getGenericType()));
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
