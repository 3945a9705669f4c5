// Stand-in replacement for ActiveAndroid (the library is not served): start of a SELECT query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table, false);
    }
}
