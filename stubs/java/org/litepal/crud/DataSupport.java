// A small replacement for the ORM library's base record class: each subclass is stored in its own
// SQLite table, one column per field (see Tables).
package org.litepal.crud;

import android.content.ContentValues;

import java.lang.reflect.Field;

public abstract class DataSupport {

    /** conditions[0] is the where clause with ? placeholders, the rest are its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static int updateAll(Class<?> type, ContentValues values, String... conditions) {
        return Tables.open(type).update(Tables.name(type), values, Tables.where(conditions), Tables.args(conditions));
    }

    public static int deleteAll(Class<?> type, String... conditions) {
        return Tables.open(type).delete(Tables.name(type), Tables.where(conditions), Tables.args(conditions));
    }

    /** Inserts this record's fields as a new row. */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Tables.fields(getClass())) {
                String key = field.getName();
                Class<?> t = field.getType();
                if (t == int.class || t == long.class) {
                    values.put(key, field.getLong(this));
                } else if (t == boolean.class) {
                    values.put(key, field.getBoolean(this) ? 1 : 0);
                } else if (t == float.class || t == double.class) {
                    values.put(key, field.getDouble(this));
                } else {
                    values.put(key, (String) field.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The new row id is not written back to the record, unlike LitePal's save.
        return Tables.open(getClass()).insert(Tables.name(getClass()), null, values) != -1;
    }
}
