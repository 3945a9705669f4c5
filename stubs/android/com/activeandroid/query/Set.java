// Stand-in replacement for ActiveAndroid (the library is not served): the SET and WHERE parts of an UPDATE.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private final List<Object> mArgs = new ArrayList<>();
    private final StringBuilder mWhere = new StringBuilder();

    Set(Class<? extends Model> type, String set, Object... args) {
        mType = type;
        mSet = set;
        Collections.addAll(mArgs, args);
    }

    public Set where(String clause, Object... args) {
        From.appendWhere(mWhere, mArgs, clause, args);
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE " + TableInfo.get(mType).getName() + " SET " + mSet
                + (mWhere.length() == 0 ? "" : " WHERE " + mWhere), From.toArgs(mArgs));
    }
}
