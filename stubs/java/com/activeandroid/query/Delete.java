// Stand-in for ActiveAndroid's com.activeandroid.query.Delete (not served by Maven Central):
// new Delete().from(Type.class).where(clause, args...).execute(), run on SQLite with the
// arguments bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
