/*
 * Stand-in for LitePal's LitePal entry point (LitePal is not served by any registry here):
 * keeps the application context and opens the app's SQLite database, making each model's
 * table from its fields on first use.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> tables = new HashSet<>();

    /** Binds LitePal to the application; the database is opened again on next use. */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() == null ? appContext : appContext.getApplicationContext();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /** The database with the table of the given model made, if it was not there. */
    public static synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            tables.clear();
        }
        String table = DataSupport.tableName(modelClass);
        if (tables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : DataSupport.columns(modelClass)) {
                Class<?> type = field.getType();
                String sqlType = type == String.class ? "TEXT"
                        : type == float.class || type == double.class ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getName()).append(' ').append(sqlType);
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }
}
