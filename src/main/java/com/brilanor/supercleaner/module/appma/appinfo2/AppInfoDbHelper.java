/*
 * Opens appInfo.db at schema version 1; when the file is first created, onCreate makes its appInfo
 * table with an integer _id key plus name, package, time and size columns, and onUpgrade runs no
 * statements.
 */
package com.brilanor.supercleaner.module.appma.appinfo2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppInfoDbHelper extends SQLiteOpenHelper {

    public AppInfoDbHelper(Context context) {
        super(context, "appInfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE appInfo (_id INTEGER PRIMARY KEY,name TEXT,package TEXT,time INTEGER,size INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
