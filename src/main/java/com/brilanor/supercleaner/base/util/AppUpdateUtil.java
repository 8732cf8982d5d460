package com.brilanor.supercleaner.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brilanor.supercleaner.base.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens this app's store listing in the first installed store from a fixed list and falls back to
 * a web page when none is found. It also keeps the rating-prompt flags in PrefUtil. canShowRate
 * reads two flags: one is permanent and the other is tied to the current version. refreshRateState
 * clears the per-version flag and two counters whenever the stored version code differs from the
 * built-in one. Every store or browser launch swallows its exceptions, so a failed launch does
 * nothing visible.
 */
public class AppUpdateUtil {

    /**
     * The list is checked in order, so the earlier entries win when several stores are installed.
     */
    private static PackageInfo findMarketPackage(PackageManager pm) {
        PackageInfo pi;
        for (String pkg : markets) {
            pi = queryPackage(pm, pkg);
            if (pi != null) {
                return pi;
            }
        }
        return null;
    }

    private static PackageInfo queryPackage(PackageManager pm, String pkg) {
        PackageInfo pi = null;
        try {
            // Any failure, for example NameNotFoundException when the package is not installed,
            // leaves pi null.
            pi = pm.getPackageInfo(pkg, 0);
        } catch (Exception e) {
        }
        return pi;
    }

    public static void openMarket() {
        Context ctx = App.getContext();
        String pkg = ctx.getPackageName();
        PackageInfo dest = null;
        PackageManager pm = ctx.getPackageManager();
        if ((dest = findMarketPackage(pm)) != null) {
            openMarketApp(ctx, dest.packageName, pkg);
        } else {
            // The web page is chosen only when no listed store is installed. If a store is
            // installed but fails to open, no web fallback happens.
            openUrl(ctx, "https://www.coolapk.com/apk/" + pkg);
        }
    }

    public static void openUrl(Context ctx, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because callers pass the application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Filled by the static block below. Its order is the order of preference.
     */
    private static List<String> markets = new ArrayList<>();

    static {
        markets.add("com.huawei.appmarket");
        markets.add("com.baidu.appsearch");
        markets.add("com.coolapk.market");
        markets.add("com.qihoo.appstore");
        markets.add("com.wandoujia.phoenix2");
        markets.add("com.xiaomi.market");
        markets.add("com.bbk.appstore");
    }

    private static void openMarketApp(Context ctx, String market, String app) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app));
            // setPackage limits the intent to the chosen store, so no chooser is shown.
            intent.setPackage(market);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the permanent flag. refreshRateState never clears it.
     */
    public static void setRated(boolean neverShow){
        PrefUtil.putBoolean("key_never_show", neverShow);
    }

    /**
     * Writes the flag that refreshRateState resets after a version change.
     */
    public static void setRateRefused(boolean neverShow){
        PrefUtil.putBoolean("key_current_version_never_show", neverShow);
    }

    public static boolean canShowRate() {
        boolean neverShow = PrefUtil.getBoolean("key_never_show");
        boolean currentVersionNeverShow = PrefUtil.getBoolean("key_current_version_never_show");
        // Missing keys read as false, so a fresh install gets true. Either flag set to true gives
        // false.
        return !(neverShow || currentVersionNeverShow);
    }

    public static void refreshRateState() {
        // Example: on first run the stored code is 0, which differs from 33000, so both counters
        // and the per-version flag are reset and 33000 is stored. Later calls then change nothing.
        if (isNewVersion()) {
            PrefUtil.putInt("open_time", 0);
            PrefUtil.putLong("first_clean_finish_time", 0);
            PrefUtil.putInt("key_app_version_code", 33000);
            PrefUtil.putBoolean("key_current_version_never_show", false);
        }
    }

    private static boolean isNewVersion() {
        int lastVersion = PrefUtil.getInt("key_app_version_code");
        // Must equal the value written in refreshRateState, or every run is treated as a new version.
        int curVersion = 33000;
        if (lastVersion != curVersion) {
            return true;
        }

        return false;
    }
}
