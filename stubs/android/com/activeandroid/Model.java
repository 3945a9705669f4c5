// Stand-in replacement for ActiveAndroid (the library is not served): base class of the stored models.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    /** Row id, in the column named by @Table(id = ...); null until saved or loaded. */
    Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row when it has no id yet, otherwise updates it. Returns the row id. */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null)
            mId = db.insert(info.getName(), null, info.toValues(this));
        else
            db.update(info.getName(), info.toValues(this), info.getIdName() + " = ?",
                    new String[]{mId.toString()});
        return mId;
    }

    /** Same class and same row id; unsaved models are equal only to themselves. */
    @Override
    public boolean equals(Object obj) {
        if (mId == null || obj == null || obj.getClass() != getClass())
            return this == obj;
        return mId.equals(((Model) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : mId.hashCode();
    }
}
