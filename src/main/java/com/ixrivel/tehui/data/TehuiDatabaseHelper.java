/*
 * Supplies the database name and schema version 1 to DatabaseHelper; the overridden onUpgrade has
 * an empty body, so a version change runs nothing here.
 */
package com.ixrivel.tehui.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import elmevan.system.db.DatabaseHelper;

public class TehuiDatabaseHelper extends DatabaseHelper {

    private static final String DB_NAME = "tehui";
    private static final int version = 1;

    public TehuiDatabaseHelper(Context context) {
        super(context, DB_NAME, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
