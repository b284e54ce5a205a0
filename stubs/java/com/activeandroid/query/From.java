// Part of the ActiveAndroid stand-in (com.activeandroid.query.From, not served by Maven Central):
// the clauses of a Select or Delete and their execution on SQLite. Values given to where() are
// bound as parameters, never written into the SQL.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.QueryAccess;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<String> mArgs = new ArrayList<String>();
    private String mOrderBy;
    private String mLimit;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** The one condition of the query (callers give at most one). */
    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        for (Object a : args) {
            mArgs.add(a == null ? null : String.valueOf(a));
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Select: the matching rows. Delete: removes them and returns an empty list. */
    public List<T> execute() {
        SQLiteDatabase db = QueryAccess.database(mType);
        String table = QueryAccess.tableName(mType);
        String[] args = mArgs.toArray(new String[0]);
        List<T> result = new ArrayList<T>();
        if (mDelete) {
            db.delete(table, mWhere, args);
            return result;
        }
        Cursor c = db.query(table, null, mWhere, args, null, null, mOrderBy, mLimit);
        try {
            while (c.moveToNext()) {
                result.add(QueryAccess.fromCursor(mType, c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        if (!mDelete) {
            mLimit = "1";
        }
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }
}
