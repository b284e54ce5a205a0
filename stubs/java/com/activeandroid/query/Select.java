// Stand-in for ActiveAndroid's com.activeandroid.query.Select (not served by Maven Central):
// new Select().from(Type.class)[.where(clause, args...)][.orderBy(..)]
// .execute()/.executeSingle(), run on SQLite with the arguments bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
