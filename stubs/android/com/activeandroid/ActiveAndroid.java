// Stand-in replacement for ActiveAndroid (the library is not served): opens the app's SQLite database.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static final String DB_NAME = "Application.db";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * Opens the database of the application. Calling it again for the same application does
     * nothing; tables are created from the model annotations when a model is first used.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext && sDatabase != null && sDatabase.isOpen())
            return;
        sContext = app;
        sDatabase = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        TableInfo.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null)
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        return sDatabase;
    }
}
