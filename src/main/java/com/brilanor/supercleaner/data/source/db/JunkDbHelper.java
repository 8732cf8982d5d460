package com.brilanor.supercleaner.data.source.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

/**
 * The junk rule database, junk.db: per-app paths (applist), residue folders of known apps
 * (uninstall_list) and folders of stray APKs (useless_apk). When it is created it gets the rows for
 * WeChat (com.tencent.mm), the one app the code names: its logs to clean, its pictures (1), voice (2),
 * videos (3) and downloaded files (4) to clean with care, and its folder as residue once it is
 * removed. No key is set, so it is opened with the empty password.
 */
public class JunkDbHelper {

    private final File file;

    public JunkDbHelper(Context context) {
        // The native libraries must be loaded before the first open.
        SQLiteDatabase.loadLibs(context);
        file = context.getDatabasePath("junk.db");
        // The folder may not exist on a fresh install, and the open cannot create a file without
        // it.
        file.getParentFile().mkdirs();
        // Read before the first open, because opening creates the file; this is how a new database
        // is told from an existing one.
        boolean created = !file.exists();
        SQLiteDatabase database = getDatabase();
        // IF NOT EXISTS lets every construction run these statements on an existing database
        // without error.
        database.execSQL("CREATE TABLE IF NOT EXISTS applist (appPkg TEXT, fileDes TEXT, fileType INTEGER,"
                + " filePath TEXT, cleanType INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS uninstall_list (package TEXT, path TEXT, name_zh TEXT,"
                + " name_en TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS useless_apk (path TEXT)");
        if (created) {
            String row = "INSERT INTO applist VALUES (?, ?, ?, ?, ?)";
            // fileType uses the category numbers of scanPathWithType, with 0 for the log row;
            // cleanType is 1 only for the log.
            database.execSQL(row, new Object[] {"com.tencent.mm", "log", 0, "Tencent/MicroMsg/xlog", 1});
            database.execSQL(row, new Object[] {"com.tencent.mm", "picture", 1, "Tencent/MicroMsg/********/image2", 0});
            database.execSQL(row, new Object[] {"com.tencent.mm", "voice", 2, "Tencent/MicroMsg/********/voice2", 0});
            database.execSQL(row, new Object[] {"com.tencent.mm", "video", 3, "Tencent/MicroMsg/********/video", 0});
            database.execSQL(row, new Object[] {"com.tencent.mm", "file", 4, "Tencent/MicroMsg/Download", 0});
            database.execSQL("INSERT INTO uninstall_list VALUES (?, ?, ?, ?)",
                    new Object[] {"com.tencent.mm", "Tencent/MicroMsg", "微信", "WeChat"});
        }
        // Closed here; each user opens its own handle through getDatabase.
        database.close();
    }

    /**
     * A new handle on each call: the scans run at once and each closes its own.
     */
    public SQLiteDatabase getDatabase() {
        return SQLiteDatabase.openOrCreateDatabase(file, "", null);
    }
}
