// Part of the small replacement for the ORM library: the query that DataSupport.where(..) gives;
// limit(int) sets a limit and find(Class) reads the matching rows into new records of that class.
package org.litepal.crud;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ClusterQuery {

    private final String[] conditions;
    private String limit;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public <T> List<T> find(Class<T> type) {
        List<T> records = new ArrayList<>();
        List<Field> fields = Tables.fields(type);
        Cursor cursor = Tables.open(type).query(Tables.name(type), null, Tables.where(conditions),
                Tables.args(conditions), null, null, "id", limit);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T record = constructor.newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    if (t == int.class) {
                        field.setInt(record, cursor.getInt(column));
                    } else if (t == long.class) {
                        field.setLong(record, cursor.getLong(column));
                    } else if (t == boolean.class) {
                        field.setBoolean(record, cursor.getInt(column) != 0);
                    } else if (t == float.class) {
                        field.setFloat(record, cursor.getFloat(column));
                    } else if (t == double.class) {
                        field.setDouble(record, cursor.getDouble(column));
                    } else {
                        field.set(record, cursor.getString(column));
                    }
                }
                records.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return records;
    }
}
