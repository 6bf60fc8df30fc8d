/*
 * Stand-in for LitePal's DataSupport (LitePal is not served by any registry here): the base of
 * the app's models, stored in a table named after the model with a column for each field.
 * save() inserts or updates, where/select/order/limit/offset/find query, deleteAll deletes;
 * condition values are bound as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DataSupport {
    private transient long id;

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The stored fields of a model: its own and its parents' up to DataSupport. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Inserts this record, or updates it when it was saved or found before. */
    public synchronized boolean save() {
        SQLiteDatabase db = LitePal.getDatabase(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    // Any other field value is stored as its toString() text in this stub, whereas
                    // LitePal maps only the field types it supports and leaves other fields out of
                    // the table.
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        if (id > 0) {
            return db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(id)}) > 0;
        }
        id = db.insert(tableName(getClass()), null, values);
        return id > 0;
    }

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery().select(columns);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    /** Deletes the records that match the condition (the first string, with ? for each value after it). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase(modelClass).delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    static <T> List<T> find(Class<T> modelClass, String[] columns, String[] conditions, String order, String limit) {
        String[] select = columns.length == 0 ? null : withId(columns);
        List<T> result = new ArrayList<>();
        Cursor cursor = LitePal.getDatabase(modelClass).query(tableName(modelClass), select, clause(conditions), args(conditions), null, null, order, limit);
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(modelClass);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                ((DataSupport) model).id = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    private static String[] withId(String[] columns) {
        String[] all = Arrays.copyOf(columns, columns.length + 1);
        all[columns.length] = "id";
        return all;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }
}
