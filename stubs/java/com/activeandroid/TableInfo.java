// Part of the ActiveAndroid stand-in (com.activeandroid, not served by Maven Central): the table
// and columns of a Model class, read from its @Table and @Column annotations, and the conversion
// of field values to and from SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TableInfo {
    static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();

    final String name;
    final List<Field> fields = new ArrayList<Field>();

    private TableInfo(Class<?> type) {
        name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
    }

    static synchronized TableInfo of(Class<?> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    static String column(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> t) {
        // Column types the models use: String, int, long, and Model references (stored as the
        // referenced row's id).
        return t == String.class ? "TEXT" : "INTEGER";
    }

    ContentValues toValues(Model m) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : fields) {
            String col = column(f);
            Object v = f.get(m);
            if (v == null) {
                values.putNull(col);
            } else if (v instanceof Model) {
                values.put(col, ((Model) v).getId());
            } else if (v instanceof String) {
                values.put(col, (String) v);
            } else {
                values.put(col, ((Number) v).longValue());
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    void load(Model m, Cursor c) throws IllegalAccessException {
        m.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
        for (Field f : fields) {
            int i = c.getColumnIndex(column(f));
            if (i < 0) {
                continue;
            }
            Class<?> t = f.getType();
            boolean isNull = c.isNull(i);
            if (Model.class.isAssignableFrom(t)) {
                // A reference whose row is gone loads as null.
                f.set(m, isNull ? null : Model.load((Class<? extends Model>) t, c.getLong(i)));
            } else if (t == String.class) {
                f.set(m, isNull ? null : c.getString(i));
            } else if (t == int.class) {
                f.setInt(m, c.getInt(i));
            } else if (t == long.class) {
                f.setLong(m, c.getLong(i));
            }
        }
    }
}
