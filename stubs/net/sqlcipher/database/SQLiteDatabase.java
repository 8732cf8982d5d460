package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.Cursor;

import java.io.File;

/**
 * Stand-in for SQLCipher for Android, whose served AAR holds Android-only native code that cannot
 * load on the JVM: it hands every call on to android.database.sqlite, without encryption.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Nothing to load: there is no native library behind the stand-in.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * The password is not used: the stand-in does not encrypt.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        // The factory is ignored as well, so cursors are always plain wrappers.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new Cursor(database.rawQuery(sql, selectionArgs));
    }

    public void close() {
        database.close();
    }

    public interface CursorFactory {
    }
}
