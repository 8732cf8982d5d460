/*
 * Keeps the memory-cleaner whitelist as package names in a SQLite table, and keeps an auto-clean
 * switch in the "config" shared preferences. Each whitelist call opens a fresh DBHelper database,
 * does one insert, delete or full scan, and then closes it, so no connection is held between
 * calls. getInstance lazily creates one shared instance, which holds no state of its own.
 */
package com.calbevex.simpletools.memoryoptimize.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MemoryOptimizeLogic {

	private static MemoryOptimizeLogic instance;
	public static MemoryOptimizeLogic getInstance() {
		if (instance == null) {
			instance = new MemoryOptimizeLogic();
		}
		return instance;
	}

	public void saveWhiterList(Context ctx, String packageName) {
		SQLiteDatabase db = new DBHelper(ctx).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		// package_name has no uniqueness constraint, so saving the same package twice stores two
		// rows; removeWhiterList deletes every matching row.
		db.insert("t_whiter_list", "", values);

		Log.i("-", "add black list:" + packageName);
		db.close();
	}
	
	public void removeWhiterList(Context ctx, String packageName) {
		SQLiteDatabase db = new DBHelper(ctx).getWritableDatabase();
		db.delete("t_whiter_list", "package_name=?", new String[] { packageName });

		Log.i("-", "remove black list:" + packageName);		
		db.close();
	}
	
	public ArrayList<String> getWhiterList(Context ctx) {
		ArrayList<String> datas = new ArrayList<String>();
		SQLiteDatabase db = new DBHelper(ctx).getReadableDatabase();
		// Reads all rows with no ordering. Duplicate rows come back as repeated names, and an
		// empty table yields an empty list.
		Cursor c = db.query("t_whiter_list", null, null, null, null, null, null);
		while (c.moveToNext()) {
			String packageName = c.getString(c.getColumnIndex("package_name"));
			datas.add(packageName);
		}
		c.close();
		db.close();
		return datas;
	}
	
	public void setAutoCleanEnable(Context ctx, boolean enable) {
		// commit() writes the preference synchronously before returning.
		ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("auto_clean_enable", enable).commit();
	}
	public boolean isAutoCleanEnable(Context ctx) {
		// Returns false until setAutoCleanEnable has stored a value.
		return ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("auto_clean_enable", false);
	}
	
	public static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, "whiterlist.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS t_whiter_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "package_name TEXT)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}
}
