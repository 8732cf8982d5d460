package com.brilanor.supercleaner.data.source.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

/**
 * The junk rule database, junk.db: per-app paths (applist), residue folders of known apps
 * (uninstall_list) and folders of stray APKs (useless_apk). It ships with the tables and no rows;
 * no key is set, so it is opened with the empty password.
 */
public class JunkDbHelper {

    private final File file;

    public JunkDbHelper(Context context) {
        SQLiteDatabase.loadLibs(context);
        file = context.getDatabasePath("junk.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase database = getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS applist (appPkg TEXT, fileDes TEXT, fileType INTEGER,"
                + " filePath TEXT, cleanType INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS uninstall_list (package TEXT, path TEXT, name_zh TEXT,"
                + " name_en TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS useless_apk (path TEXT)");
        database.close();
    }

    /**
     * A new handle on each call: the scans run at once and each closes its own.
     */
    public SQLiteDatabase getDatabase() {
        return SQLiteDatabase.openOrCreateDatabase(file, "", null);
    }
}
