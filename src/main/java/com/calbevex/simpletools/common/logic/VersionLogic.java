/*
 * Checks whether a newer build of the running app exists and either offers an APK already on
 * storage for install or starts downloading it. getAppUpdate queries the app_update table by
 * package and channel and returns an AppUpdate when the server's version code is higher than the
 * installed one. checkUpdate works only on Wi-Fi with auto update enabled: it takes the server
 * version from BmobLogic, looks for <package>_<version>.apk in external storage, verifies its
 * signer and version, then either posts an install notification or hands a DownloadTask to
 * DownloadService. checkUpdateInThread runs that check off the calling thread, and the
 * auto_update_enable flag in "config" preferences defaults to true.
 */
package com.calbevex.simpletools.common.logic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bmob.BmobException;
import cn.bmob.BmobFile;
import cn.bmob.BmobObject;
import cn.bmob.BmobQuery;

import com.calbevex.simpletools.common.DownloadService;
import com.calbevex.simpletools.memoryoptimize.R;
import com.calbevex.simpletools.common.bean.App;
import com.calbevex.simpletools.common.bean.AppUpdate;
import com.calbevex.simpletools.common.bean.DownloadTask;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.LogUtils;
import com.calbevex.simpletools.common.utils.NotificationUtils;
import com.calbevex.simpletools.common.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class VersionLogic {

    private static VersionLogic instance;
    
    /**
     * Small icon for the update notification; when it is 0, checkUpdate sets it to
     * R.drawable.ic_notification before notifying, so callers can set their own beforehand.
     */
    public int notificationDrawableId;

    /**
     * Private so the only instance comes from getInstance.
     */
    private VersionLogic() {
        
    }

    public static VersionLogic getInstance() {
        if (instance == null) {
            instance = new VersionLogic();
        }
        return instance;
    }

    /**
     * Starts a new thread for each call and runs checkUpdate there, since it performs network
     * queries; its checked exceptions are only printed.
     */
    public void checkUpdateInThread(final Context context) {
        new Thread() {
            public void run() {
                try {
                    checkUpdate(context);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (BmobException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }
    
    /**
     * Returns an AppUpdate only when the network is available, an app_update row matches this
     * package and channel, its version_code is above the installed versionCode and it has an apk
     * file. Every other case, including BmobException or NameNotFoundException, returns null.
     * Example: server 25 with installed 24 gives an update, while server 24 gives null.
     */
    public AppUpdate getAppUpdate(Context context) {
        LogUtils.i("VersionLogic.getAppUpdate");
        if (AndroidUtils.isNetworkAvailable(context)) {
            LogUtils.i("VersionLogic network available.");
            String channel = ADUtils.getChannel(context);
            String packageName = context.getPackageName();
            BmobQuery query = new BmobQuery("app_update");
            query.whereEqualTo("package_name", packageName);
            query.whereEqualTo("channel", channel);
            try {
                ArrayList<BmobObject> objects = query.find();
                LogUtils.i("VersionLogic AppUpdate size:" + objects.size());
                if (objects != null && objects.size() > 0) {
                    BmobObject object = objects.get(0);
                    int versionCode = object.getInt("version_code");
                    LogUtils.i("VersionLogic AppUpdate versionCode:" + versionCode);
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    LogUtils.i("VersionLogic packageInfo.versionCode:" + packageInfo.versionCode);
                    if (versionCode > packageInfo.versionCode) {
                        AppUpdate update = new AppUpdate();
                        update.objectId = object.getObjectId();
                        update.versionCode = versionCode;
                        update.packageName = packageName;
                        update.notify = object.getBoolean("notify");
                        // Chinese locales get c_desc, every other language e_desc.
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                            update.desc = object.getString("c_desc");
                        } else {
                            update.desc = object.getString("e_desc");
                        }
                        BmobFile apkFile = object.getBmobFile("apk");
                        if (apkFile != null) {
                            String apkUrl = apkFile.getFileNameUrl();
                            // A URL beginning with the text null has every occurrence of null
                            // replaced by the Bmob file host.
                            if (apkUrl.startsWith("null")) {
                                apkUrl = apkUrl.replace("null", "http://file.bmob.cn");
                            }
                            update.apkUrl = apkUrl;
                            return update;
                        }
                    }
                }
            } catch (BmobException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Does nothing unless auto update is enabled and Wi-Fi is connected. A version from
     * BmobLogic.getApp above the installed one then leads either to an install notification or to
     * a download.
     */
    public void checkUpdate(Context context) throws BmobException, 
        PackageManager.NameNotFoundException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        LogUtils.i("isWifiConnected:" + isWifiConnected);
        if (isAutoUpdateEnable(context) && isWifiConnected) {
            String packageName = context.getPackageName();
            App app = BmobLogic.getInstance().getApp(packageName);
            if (app != null) {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                if (app.getVersionCode() > packageInfo.versionCode) {
                    LogUtils.i("there has new version in server.");
                    
                    boolean updatable = false;
                    // The name encodes package and target version, e.g. package p at version 25
                    // gives p_25.apk; the directory string is joined directly, so it must end with
                    // a separator.
                    String fileName = packageName 
                            + "_" + app.getVersionCode() + ".apk";
                    String filePath = AndroidUtils.getExternalDataStorageDirectory(context);
                    File apkFile = new File(filePath + fileName);
                    LogUtils.i("apk file:" + apkFile.getAbsolutePath());
                    // An existing file is used only if it parses as an archive, has the installed
                    // app's package name and signatures and has exactly the server's version code;
                    // otherwise the download branch runs.
                    if (apkFile.exists()) {
                        LogUtils.i("new version apk was exists.");
                        PackageInfo packageInfo2 = packageManager.getPackageArchiveInfo(
                                apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                        if (isSameSigner(packageInfo, packageInfo2)
                                && packageInfo2.versionCode == app.getVersionCode()){
                            LogUtils.i("updatable now.");
                            updatable = true;
                        }
                    }
                    if (updatable) {
                        LogUtils.i("updatable now, show notification.");
                        // Tapping the notification opens the installer for the stored APK.
                        PendingIntent pintent = PendingIntent.getActivity(context, 0,
                                PackageUtils.getInstallApkIntent(apkFile.getAbsolutePath()), 0);
                        if (notificationDrawableId == 0) {
                            notificationDrawableId = R.drawable.ic_notification;
                        }
                        NotificationUtils.notifiy(context, 100002, notificationDrawableId,
                                context.getString(R.string.click_to_install), 
                                context.getString(R.string.info_updatable_now), pintent,
                                Notification.FLAG_AUTO_CANCEL, null);
                    } else {
                        LogUtils.i("new version apk file not exists or that apk was broken.");
                        String apkUrl = app.getApkUrl();
                        // The task targets the same directory and file name checked above, so a
                        // later check can find and verify the finished download.
                        DownloadTask task = new DownloadTask(app.getName(), apkUrl, 
                                filePath, fileName, false, 0);
                        Intent service = new Intent();
                        service.putExtra("download_task", task);
                        service.setClass(context, DownloadService.class);
                        context.startService(service);
                    }
                } else {
                    LogUtils.i("application was newes version now.");
                }
            } else {
                LogUtils.i("never config this app info.");
            }
        }
    }

    /**
     * False when the archive could not be parsed or either side has no signatures; otherwise the
     * package names must match and the signature arrays must be equal element by element, in the
     * same order.
     */
    private static boolean isSameSigner(PackageInfo installed, PackageInfo archive) {
        if (archive == null || installed.signatures == null || archive.signatures == null
                || archive.signatures.length == 0) {
            return false;
        }
        return installed.packageName.equals(archive.packageName)
                && Arrays.equals(installed.signatures, archive.signatures);
    }

    /**
     * Returns true when the preference has never been written.
     */
    public boolean isAutoUpdateEnable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("auto_update_enable", true);
    }

    /**
     * commit writes synchronously, so the new value is stored when this returns.
     */
    public void setAutoUpdateEnable(Context context, boolean enable) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("auto_update_enable", enable);
        editor.commit();
    }
}
