// Part of the small replacement for the ORM library: opens the SQLite database and creates one
// table per record class (lower-case simple name) on first use, a column per stored field.
package org.litepal.crud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Tables {

    private static Context openedFor;
    private static SQLiteOpenHelper helper;
    private static final Set<String> created = new HashSet<>();

    private Tables() {
    }

    /** The database with the table of the given record class in it. */
    static synchronized SQLiteDatabase open(Class<?> type) {
        Context context = LitePalApplication.getContext();
        if (helper == null || openedFor != context) {
            helper = new SQLiteOpenHelper(context, "records.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            openedFor = context;
            created.clear();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = name(type);
        // Tables are made on first use and never altered; LitePal builds and upgrades them from
        // its litepal.xml mapping.
        if (created.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(type)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static String name(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    /** Non-static, non-transient fields of a storable type, from the class up to the record base. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        return null;
    }

    /** The arguments after the where clause. */
    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }
}
