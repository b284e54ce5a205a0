// Part of the ActiveAndroid stand-in (com.activeandroid, not served by Maven Central): gives the
// query package the database, table name and row loading that live in this package.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class QueryAccess {
    private QueryAccess() {
    }

    public static SQLiteDatabase database(Class<? extends Model> type) {
        return ActiveAndroid.getDatabase(type);
    }

    public static String tableName(Class<? extends Model> type) {
        return TableInfo.of(type).name;
    }

    public static <T extends Model> T fromCursor(Class<T> type, Cursor c) {
        return Model.fromCursor(type, c);
    }
}
