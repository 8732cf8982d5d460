/*
 * Keeps a SQLite table, appInfo, of user-installed apps and reads it back as AppInfo objects.
 * refreshDatabase rebuilds the table on the disk-IO executor and stores the total package count in
 * installedCount, which the uninstall screen compares against afterwards. loadAppInfos reads rows
 * on the calling thread in ascending time order and attaches icons from PackageManager.
 * deleteByPackage drops one row after an uninstall. On API 26 and up the size comes from the APK
 * file; below that, updateAppSize fills it in later and asynchronously.
 */
package com.brilanor.supercleaner.module.appma.appinfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.brilanor.supercleaner.base.util.ExecutorHelper;
import com.brilanor.supercleaner.module.appma.AppInfo;
import com.brilanor.supercleaner.module.appma.appinfo2.AppInfoDbHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppInfoManager {
    /**
     * Package names kept out of the table. refreshDatabase appends to this list on every run, so
     * entries repeat, but contains still gives the same answer.
     */
    private static List<String> ignoredPackages = new ArrayList<>();
    /**
     * Count of every installed package, system ones included, at the last refresh. The uninstall
     * screen decrements it after each confirmed removal.
     */
    public static int installedCount;

    public static void refreshDatabase(final Context context) {
        ExecutorHelper.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                AppInfoDbHelper appInfoDbHelper = new AppInfoDbHelper(context);
                SQLiteDatabase writableDatabase = appInfoDbHelper.getWritableDatabase();
                // The table is emptied first, so each refresh rebuilds it instead of merging with
                // stale rows.
                writableDatabase.delete("appInfo", null, null);
                PackageManager packageManager = context.getPackageManager();
                AppInfoManager.ignoredPackages.add("cn.jj.hall");
                AppInfoManager.ignoredPackages.add("cn.jj");
                AppInfoManager.ignoredPackages.add(context.getPackageName());
                List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
                // Counted before any filtering, so it can be compared with the unfiltered
                // getInstalledPackages(0).size() in onActivityResult.
                installedCount = installedPackages.size();
                for (PackageInfo packageInfo : installedPackages) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // skip system apps and updated system apps
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && !AppInfoManager.ignoredPackages.contains(packageInfo.packageName)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name", applicationInfo.loadLabel(packageManager).toString());
                        contentValues.put("package", packageInfo.packageName);
                        // lastUpdateTime, not the first install time, is what the screen shows and
                        // sorts as install time.
                        contentValues.put("time", packageInfo.lastUpdateTime);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On API 26 and up only the APK's byte length is stored. Below that,
                            // the row is inserted without a size and updateAppSize fills it in.
                            contentValues.put("size", new File(applicationInfo.publicSourceDir).length());
                        }
                        writableDatabase.insert("appInfo", null, contentValues);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            // Must come after the insert: the size arrives as an update to this
                            // package's row, and that update would match nothing if the row did
                            // not exist yet.
                            AppInfoManager.updateAppSize(context, packageInfo);
                        }
                    }
                }
                writableDatabase.close();
            }
        });
    }

    public static void deleteByPackage(String packageName, Context context) {
        SQLiteDatabase writableDatabase = new AppInfoDbHelper(context).getWritableDatabase();
        // Opens and closes its own database handle on the calling thread; a package with no row
        // deletes nothing.
        writableDatabase.delete("appInfo", "package = ?", new String[]{packageName});
        writableDatabase.close();
    }

    public static List<AppInfo> loadAppInfos(Context context) {
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        AppInfoDbHelper appInfoDbHelper = new AppInfoDbHelper(context);
        PackageManager packageManager = context.getPackageManager();
        // Sorted oldest first, which is also the order the screen's first tab uses.
        Cursor cursor = appInfoDbHelper.getWritableDatabase().query("appInfo", new String[]{"name", "package", "time", "size"}, null, null, null, null, "time ASC");
        while (cursor.moveToNext()) {
            AppInfo appInfo = new AppInfo();
            appInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            appInfo.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
            appInfo.setInstallTime(cursor.getLong(cursor.getColumnIndex("time")));
            appInfo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            // A package that is no longer installed throws NameNotFoundException and is left out
            // of the result, but its row stays in the table until the next refresh.
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.getPackageName(), 0);
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                appInfos.add(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        appInfoDbHelper.close();
        return appInfos;
    }

    // below API 26 the size comes from the hidden getPackageSizeInfo, called by reflection
    private static void updateAppSize(final Context context, final PackageInfo packageInfo) {
        try {
            // Any failure to find or invoke the method is caught below and only logged, leaving
            // the row's size unset.
            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            PackageManager packageManager = context.getPackageManager();
            IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                    try {
                        // Opens its own database handle because this callback runs separately from
                        // the refresh loop that inserted the row.
                        SQLiteDatabase writableDatabase = new AppInfoDbHelper(context).getWritableDatabase();
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                            long codeSize = packageStats.codeSize;
                            long dataSize = packageStats.dataSize;
                            long cacheSize = packageStats.cacheSize;
                            // Example: a code size of 10 MB, data of 3 MB and cache of 1 MB store
                            // 14 MB in the size column.
                            long totalSize = codeSize + dataSize + cacheSize;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("size", totalSize);
                            writableDatabase.update("appInfo", contentValues, "package = ?", new String[]{packageInfo.packageName});
                            writableDatabase.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            method.invoke(packageManager, packageInfo.packageName, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
