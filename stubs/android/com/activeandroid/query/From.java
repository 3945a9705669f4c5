// Stand-in replacement for ActiveAndroid (the library is not served): the FROM part of a SELECT or DELETE.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;
    private String mLimit;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Clauses of chained calls are joined with AND; each '?' takes the next argument. */
    public From<T> where(String clause, Object... args) {
        appendWhere(mWhere, mArgs, clause, args);
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From<T> limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    /** The matching rows; a DELETE removes them and returns null. */
    public List<T> execute() {
        TableInfo info = TableInfo.get(mType);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mDelete) {
            db.delete(info.getName(), where(), toArgs(mArgs));
            return null;
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.query(info.getName(), null, where(), toArgs(mArgs), null, null, mOrderBy, mLimit);
        try {
            while (cursor.moveToNext())
                rows.add(info.<T>load(cursor));
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        mLimit = "1";
        List<T> rows = execute();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        String where = where();
        return (int) DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(), "SELECT COUNT(*) FROM "
                + TableInfo.get(mType).getName() + (where == null ? "" : " WHERE " + where), toArgs(mArgs));
    }

    private String where() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    static void appendWhere(StringBuilder where, List<Object> allArgs, String clause, Object... args) {
        if (where.length() > 0)
            where.append(" AND ");
        where.append('(').append(clause).append(')');
        Collections.addAll(allArgs, args);
    }

    /** Arguments as SQLite text: booleans as 1/0, models as their row id. */
    static String[] toArgs(List<Object> args) {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object a = args.get(i);
            out[i] = a instanceof Boolean ? ((Boolean) a ? "1" : "0")
                    : a instanceof Model ? String.valueOf(((Model) a).getId()) : String.valueOf(a);
        }
        return out;
    }
}
