// Stand-in for the xUtils library: stores plain objects in SQLite, one table per class.
// Written for this project.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";

    private static DbUtils instance;
    private static Context instanceContext;

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** One instance per application (the database file "xUtils.db"). */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context makes a fresh instance with an empty table cache; xUtils
        // keeps one instance per database name instead.
        if (instance == null || instanceContext != app) {
            instance = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            instanceContext = app;
        }
        return instance;
    }

    /** Inserts when the "id" field is 0 (and sets it), replaces the row with that id otherwise. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        try {
            createTable(type);
            Field id = idField(type);
            ContentValues values = new ContentValues();
            for (Field field : columns(type)) {
                if (!field.equals(id)) {
                    put(values, field, field.get(entity));
                }
            }
            if (id == null || ((Number) id.get(entity)).longValue() == 0) {
                long rowId = database.insertOrThrow(type.getSimpleName(), null, values);
                if (id != null) {
                    setId(id, entity, rowId);
                }
            } else {
                values.put("id", ((Number) id.get(entity)).longValue());
                database.replaceOrThrow(type.getSimpleName(), null, values);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Every stored row of the class, made with its no-arg constructor; empty when there is none. */
    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // The table is created when it is missing, so a class never stored gives an empty list
            // here, while xUtils returns null when the table does not exist.
            createTable(type);
            List<Field> fields = columns(type);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            cursor = database.query(type.getSimpleName(), null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field, entity);
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Deletes the row with the entity's id. */
    public synchronized void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        try {
            createTable(type);
            Field id = idField(type);
            if (id == null) {
                throw new DbException("no id field in " + type.getName());
            }
            database.delete(type.getSimpleName(), "id = ?",
                    new String[] { String.valueOf(((Number) id.get(entity)).longValue()) });
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void createTable(Class<?> type) {
        if (tables.contains(type)) {
            return;
        }
        // Tables are named by the class's simple name, so two classes with the same simple name
        // share one table; xUtils uses the full class name with dots replaced by underscores
        // unless @Table names it.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(type.getSimpleName()).append("\" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Class<?> t = field.getType();
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append('"');
            if (field.getName().equals("id") && (t == int.class || t == long.class)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (t == String.class || t.isEnum()) {
                sql.append(" TEXT");
            } else {
                sql.append(" INTEGER");
            }
        }
        database.execSQL(sql.append(')').toString());
        tables.add(type);
    }

    /** Non-static, non-transient fields of type int, long, boolean, String or an enum. */
    private static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            Class<?> t = field.getType();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                continue;
            }
            // Fields of other types, such as double or Date, are skipped and so never stored,
            // while xUtils stores them.
            if (t == int.class || t == long.class || t == boolean.class || t == String.class || t.isEnum()) {
                field.setAccessible(true);
                result.add(field);
            }
        }
        return result;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            // Only an int or long field named id counts as the key here; xUtils also takes a field
            // marked @Id or named _id.
            if (field.getName().equals("id") && (field.getType() == int.class || field.getType() == long.class)) {
                return field;
            }
        }
        return null;
    }

    private static void setId(Field id, Object entity, long rowId) throws IllegalAccessException {
        if (id.getType() == int.class) {
            id.setInt(entity, (int) rowId);
        } else {
            id.setLong(entity, rowId);
        }
    }

    private static void put(ContentValues values, Field field, Object value) {
        String name = field.getName();
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Enum) {
            values.put(name, ((Enum<?>) value).name());
        } else if (value instanceof Boolean) {
            values.put(name, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, (String) value);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (t == int.class) {
            field.setInt(entity, cursor.getInt(index));
        } else if (t == long.class) {
            field.setLong(entity, cursor.getLong(index));
        } else if (t == boolean.class) {
            field.setBoolean(entity, cursor.getInt(index) != 0);
        } else if (cursor.isNull(index)) {
            field.set(entity, null);
        } else if (t.isEnum()) {
            field.set(entity, Enum.valueOf((Class) t, cursor.getString(index)));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }
}
