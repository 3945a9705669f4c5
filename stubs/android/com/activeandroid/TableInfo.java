// Stand-in replacement for ActiveAndroid (the library is not served): table of a model, built from its annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final String mIdName;
    private final Map<String, Field> mColumns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        mType = type;
        mName = table != null ? table.name() : type.getSimpleName();
        mIdName = table != null ? table.id() : Table.DEFAULT_ID_NAME;
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) {
                    f.setAccessible(true);
                    mColumns.put(column.name(), f);
                }
            }
        }
    }

    /** Info of a model class; its table is created on first use. */
    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            // In this stub, a table is created here with CREATE TABLE IF NOT EXISTS the first time
            // its model class is used after initialize. ActiveAndroid instead creates the tables
            // of all models when it first creates the database.
            ActiveAndroid.getDatabase().execSQL(info.createSql());
            sInfos.put(type, info);
        }
        return info;
    }

    static synchronized void clear() {
        sInfos.clear();
    }

    public String getName() {
        return mName;
    }

    public String getIdName() {
        return mIdName;
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (").append(mIdName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : mColumns.entrySet()) {
            Class<?> t = e.getValue().getType();
            sql.append(", ").append(e.getKey()).append(t == String.class ? " TEXT"
                    : t == float.class || t == Float.class || t == double.class || t == Double.class ? " REAL"
                    : Number.class.isAssignableFrom(t) || t.isPrimitive() || t == Boolean.class ? " INTEGER"
                    : " TEXT");
            Column column = e.getValue().getAnnotation(Column.class);
            if (column.unique())
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
        }
        return sql.append(')').toString();
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                Object v = e.getValue().get(model);
                String c = e.getKey();
                if (v == null)
                    values.putNull(c);
                else if (v instanceof Boolean)
                    values.put(c, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double)
                    values.put(c, ((Number) v).doubleValue());
                else if (v instanceof Number)
                    values.put(c, ((Number) v).longValue());
                else
                    values.put(c, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds a model from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<? extends Model> ctor = mType.getDeclaredConstructor();
            ctor.setAccessible(true);
            Model model = ctor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(mIdName));
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                int i = cursor.getColumnIndexOrThrow(e.getKey());
                Field f = e.getValue();
                Class<?> t = f.getType();
                Object v;
                if (cursor.isNull(i))
                    v = null;
                else if (t == String.class)
                    v = cursor.getString(i);
                else if (t == int.class || t == Integer.class)
                    v = cursor.getInt(i);
                else if (t == long.class || t == Long.class)
                    v = cursor.getLong(i);
                else if (t == boolean.class || t == Boolean.class)
                    v = cursor.getInt(i) != 0;
                else if (t == float.class || t == Float.class)
                    v = cursor.getFloat(i);
                else if (t == double.class || t == Double.class)
                    v = cursor.getDouble(i);
                else
                    throw new IllegalArgumentException("Unsupported column type " + t + " in " + mName);
                if (v != null || !t.isPrimitive())
                    f.set(model, v);
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
