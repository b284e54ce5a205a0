// Stand-in for ActiveAndroid's com.activeandroid.Model (not served by Maven Central), a small
// working replacement on android.database.sqlite written from the project's callers: a row of the
// table named by the subclass's @Table, its @Column fields as columns, plus the row id.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row (first save) or updates it; returns its id. */
    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        TableInfo info = TableInfo.of(getClass());
        try {
            if (mId == null) {
                mId = db.insert(info.name, null, info.toValues(this));
            } else {
                db.update(info.name, info.toValues(this), TableInfo.ID + "=?", new String[]{String.valueOf(mId)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        db.delete(TableInfo.of(getClass()).name, TableInfo.ID + "=?", new String[]{String.valueOf(mId)});
        mId = null;
    }

    /** The rows of type whose column foreignKey holds this row's id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + "=?", getId()).execute();
    }

    /** The row of type with this id, or null when there is none. */
    static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.ID + "=?", id).executeSingle();
    }

    static <T extends Model> T fromCursor(Class<T> type, Cursor c) {
        try {
            T m = type.getDeclaredConstructor().newInstance();
            TableInfo.of(type).load(m, c);
            return m;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
