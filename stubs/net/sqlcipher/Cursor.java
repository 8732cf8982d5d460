package net.sqlcipher;

import android.database.CursorWrapper;

/**
 * Stand-in for SQLCipher for Android, whose served AAR holds Android-only native code: a cursor
 * over android.database.sqlite's.
 */
public class Cursor extends CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
