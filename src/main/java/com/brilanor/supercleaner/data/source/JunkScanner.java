/*
 * Finds cleanable data and reports it as Flowables subscribed on the io scheduler: per-app paths
 * listed in an SQLCipher rule database, external cache folders of system apps, leftovers of
 * removed apps, running service processes with their memory use, loose APK files, and an image2
 * folder under com.tencent.mm split into three streams. One shared instance holds the
 * PackageManager, ActivityManager and database helper, plus two lazily built lists that split
 * installed packages into unprotected system apps and the rest. getInstance clears those lists on
 * each call, so a scan started from a fresh getInstance sees the current installed set. Scans that
 * read the rule database open it through dbHelper and close it when their walk ends.
 */
package com.brilanor.supercleaner.data.source;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.LogUtil;
import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.data.source.db.JunkDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Scans several kinds of junk and emits results as streams. Every public getter builds a stream
 * that runs on the io scheduler.
 */
public class JunkScanner {
    /**
     * Created on the first getInstance call with the application context and reused afterwards.
     */
    private static JunkScanner instance;
    private PackageManager packageManager;
    private ActivityManager activityManager;
    private JunkDbHelper dbHelper;
    /**
     * Installed packages flagged as system or updated-system apps and not in whitelist; built
     * together with userPackages by loadPackageLists and reset to null by getInstance.
     */
    private List<String> systemPackages;
    /**
     * Every other installed package, whitelisted system apps included; drives the per-app rule
     * scan and, with systemPackages, every installed check.
     */
    private List<String> userPackages;
    /**
     * Start of the APK walk, set by getGarbageApk and read by scanApkFiles to stop after ten
     * seconds.
     */
    private long scanStartTime;
    /**
     * System packages listed here count as user packages: isUnprotectedSystemApp returns false for
     * them, so their cache folder is left out of getSystemCacheJunk and their rule-database paths
     * are scanned instead.
     */
    private static ArrayList<String> whitelist = new ArrayList<>();
    static {
        whitelist.add("com.sec.android.app.sbrowser");
        whitelist.add("com.sec.android.app.shealth");
        whitelist.add("com.samsung.android.video");
        whitelist.add("com.android.providers.media");
        whitelist.add("com.huawei.appmarket");
        whitelist.add("com.huawei.android.thememanager");
        whitelist.add("com.android.soundrecorder");
        whitelist.add("com.android.gallery3d");
        whitelist.add("com.android.mediacenter");
        whitelist.add("com.miui.video");
        whitelist.add("com.miui.player");
        whitelist.add("com.xiaomi.market");
        whitelist.add("com.xiaomi.gamecenter");
        whitelist.add("com.android.thememanager");
        whitelist.add("com.vivo.browser");
        whitelist.add("com.android.bbksoundrecorder");
        whitelist.add("com.vivo.Tips");
        whitelist.add("com.chaozh.iReader");
        whitelist.add("com.android.bbkmusic");
        whitelist.add("com.bbk.appstore");
        whitelist.add("com.vivo.game");
        whitelist.add("com.bbk.theme");
        whitelist.add("com.oppo.usercenter");
        whitelist.add("com.coloros.soundrecorder");
        whitelist.add("com.oppo.music");
        whitelist.add("com.oppo.market");
        whitelist.add("com.nearme.gamecenter");
        whitelist.add("com.oppo.reader");
        whitelist.add("com.nearme.themespace");
    }

    private JunkScanner(Context context) {
        dbHelper = new JunkDbHelper(context);
        packageManager = context.getPackageManager();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * getTotalPss reports kilobytes; multiplying by 1024L converts to bytes in long arithmetic, so
     * 2048 KB becomes 2,097,152 bytes. Only one pid is requested, so only the first entry is read.
     */
    private long getProcessPss(int pid) {
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[] {pid});
        return memoryInfos[0].getTotalPss() * 1024L;
    }

    /**
     * Each call clears both package lists, so the next getSystemPackages or getUserPackages
     * rebuilds them from PackageManager.
     */
    public static JunkScanner getInstance() {
        if (instance == null) {
            instance = new JunkScanner(App.getContext());
        }
        // Under the getters' lock, so a getter in another stream never returns a list nulled here.
        synchronized (instance) {
            instance.systemPackages = null;
            instance.userPackages = null;
        }
        return instance;
    }

    /**
     * Splits the WeChat image2 scan into three streams, each covering one third of every matched
     * directory. The streams are chained with concatWith, so their results arrive in fraction order.
     */
    public Flowable<CleanItem> getWeChatImageJunk() {
        Flowable<CleanItem> observable1 = Flowable.<CleanItem>create(emitter -> scanWeChatImages(emitter, 1, 3),
                BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
        Flowable<CleanItem> observable2 = Flowable.<CleanItem>create(emitter -> scanWeChatImages(emitter, 2, 3),
                BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
        Flowable<CleanItem> observable3 = Flowable.<CleanItem>create(emitter -> scanWeChatImages(emitter, 3, 3),
                BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());

        // concatWith subscribes to the next stream only after the previous one completes, so the
        // three thirds run one after another on io threads, not in parallel.
        return observable1.concatWith(observable2).concatWith(observable3);
    }

    private void scanWeChatImages(FlowableEmitter<CleanItem> emitter,
                                  int fraction, int total) {
        LogUtil.log("开始扫描WxImage2,level=" +  fraction);
        // Each of the three streams expands the path list on its own, so the expansion runs three
        // times per subscription.
        List<String> weChatImagePaths = FileScanner.expandPathsForPackage(
                "Tencent/MicroMsg/********/image2", "com.tencent.mm");
        for (String path : weChatImagePaths) {
            if (emitter.isCancelled())
                break;
            File dir = new File(Environment.getExternalStorageDirectory(), path);
            if (dir.exists()) {
                // listFiles can return null on an I/O error even when the directory exists.
                File[] files = dir.listFiles();
                if (files == null)
                    continue;
                // Integer division splits each directory's entries: with 10 entries, fraction 1
                // covers indexes 0 to 2, fraction 2 covers 3 to 5 and fraction 3 covers 6 to 9, so
                // every entry falls in exactly one third.
                int start = (fraction - 1) * files.length / total;
                int end = fraction * files.length / total;
                for (int i = start; i < end; i++) {
                    if (emitter.isCancelled())
                        break;
                    // Subdirectories in this third are walked whole by scanWeChatDirectory; loose
                    // files here are emitted directly, a .nomedia file included, since only the
                    // recursive walk skips that name.
                    if (files[i].isDirectory()) {
                        scanWeChatDirectory(files[i], emitter);
                    }
                    else {
                        CleanItem cleanItem = new CleanItem(files[i]);
                        cleanItem.packageName = "com.tencent.mm";
                        // Marked careful and unselected, with category 1, the same flags the
                        // recursive walk sets.
                        cleanItem.careful = true;
                        cleanItem.selected = false;
                        cleanItem.category = 1;
                        emitter.onNext(cleanItem);
                    }
                }
            }
        }
        LogUtil.log("扫描结束WxImage2,level=" +  fraction);
        // Each third completes on its own; concatWith needs that completion before it subscribes
        // to the next third.
        emitter.onComplete();
    }

    /**
     * For each user package, scans the cleanType=1 paths from the rule database plus the app's
     * cache APK pattern, then the cleanType=0 paths with their stored type, emitting only
     * non-empty items tagged with the package name. The cancellation checks break only the inner
     * path loops; the package loop continues and still runs both queries for each remaining
     * package.
     */
    public Flowable<CleanItem> getAppDatabaseJunk() {
        Flowable<CleanItem> observable = Flowable.create(emitter -> {
            SQLiteDatabase database = dbHelper.getDatabase();
            // A copy: the residue and APK scans read the shared list at the same time.
            List<String> list = new ArrayList<>(getUserPackages());
            //微信相关路径放在最后
            if (list.remove("com.tencent.mm")) {
                // Removing then appending moves com.tencent.mm to the end, so its paths are
                // scanned after every other package's; remove returns false when it isn't
                // installed, and nothing is added.
                list.add("com.tencent.mm");
            }
            for (String pkg : list) {
                List<String> cleanPaths = getCleanPaths(database, pkg);
                for (String path : cleanPaths) {
                    if (emitter.isCancelled())
                        break;
                    FileScanner.scanPath(path, cleanItem -> {
                        if (cleanItem.size > 0) {
                            cleanItem.packageName = pkg;
                            emitter.onNext(cleanItem);
                        }
                    });
                }
                List<Map<String, String>> typedPaths = getTypedPaths(database, pkg);
                for (Map<String, String> pathMap : typedPaths) {
                    if (emitter.isCancelled())
                        break;
                    FileScanner.scanPathWithType(pathMap.get("path"),
                            Integer.valueOf(pathMap.get("type")), cleanItem -> {
                        if (cleanItem.size > 0) {
                            cleanItem.packageName = pkg;
                            // A .jpg found under a typed path is set to category 1 whatever type
                            // its row carried.
                            if (cleanItem.name.endsWith(".jpg")) {
                                cleanItem.category = 1;
                            }
                            emitter.onNext(cleanItem);
                        }
                    });
                }
            }
            // Closed after both loops, including when they ended early through cancellation.
            database.close();
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
        return observable.subscribeOn(Schedulers.io());
    }

    /**
     * Rows with the ******** marker are replaced by the directories expandPathsForPackage returns
     * for pkg; other rows are kept as written. The cache-folder ##.apk entry is appended for every
     * package, so the list is never empty.
     */
    private List<String> getCleanPaths(SQLiteDatabase db, String pkg) {
        List<String> result = new ArrayList<>();
        String sql = "SELECT filePath FROM applist WHERE appPkg=? AND cleanType=1";
        Cursor cursor = db.rawQuery(sql, new String[] {pkg});
        while (cursor.moveToNext()) {
            String term = cursor.getString(0);
            //含********的路径需展开为实际目录
            if (term.contains("********")) {
                result.addAll(FileScanner.expandPathsForPackage(term, pkg));
            } else
                result.add(term);
        }
        cursor.close();
        result.add(getAppCacheDir(pkg) + "/##.apk");
        return result;
    }

    /**
     * Each result is a map with path and type keys; the integer fileType is stored as text and
     * parsed back by getAppDatabaseJunk with Integer.valueOf. A marker path yields one map per
     * expanded directory, all carrying that row's type.
     */
    private List<Map<String, String>> getTypedPaths(SQLiteDatabase db, String pkg) {
        List<Map<String, String>> result = new ArrayList<>();
        String sql = "SELECT appPkg,fileDes,fileType,filePath FROM applist WHERE appPkg=?"
                + " AND cleanType=0";
        Cursor cursor = db.rawQuery(sql, new String[] {pkg});
        while (cursor.moveToNext()) {
            String type = String.valueOf(cursor.getInt(2));
            String path = cursor.getString(3);
            //微信图片由单独的扫描处理
            if ("Tencent/MicroMsg/********/image2".equals(path)) {
                LogUtil.log("appPkg=" + pkg + ",type=" + type);
                continue;
            }
            if (path.contains("********")) {
                List<String> pathList = FileScanner.expandPathsForPackage(path, pkg);
                for (String s :pathList) {
                    Map<String, String> map = new HashMap<>();
                    map.put("path", s);
                    map.put("type", type);
                    result.add(map);
                }
            }
            else {
                Map<String, String> map = new HashMap<>();
                map.put("path", path);
                map.put("type", type);
                result.add(map);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Emits one actionType 1 CategoryItem per unprotected system app whose
     * /Android/data/<pkg>/cache folder has a non-zero size, the whole folder as its single file.
     * After the package loop, DCIM/.thumbnails is added the same way under the package name
     * android.
     */
    public Flowable<CategoryItem> getSystemCacheJunk() {
        Flowable<CategoryItem> observable = Flowable.create(emitter -> {
            LogUtil.log("getJunkSystemCache" + Process.myTid());
            String droidDir = "/Android/data/";
            String cacheDir = "/cache";
            List<String> list = getSystemPackages();
            for (String pkg : list) {
                if (emitter.isCancelled())
                    break;
                File file = new File(Environment.getExternalStorageDirectory(), droidDir + pkg + cacheDir);
                if (file.exists()) {
                    CleanItem cleanItem = new CleanItem(file);
                    if (cleanItem.size > 0) {
                        CategoryItem categoryItem = new CategoryItem(pkg, packageManager);
                        categoryItem.actionType = 1;
                        categoryItem.totalSize = cleanItem.size;
                        categoryItem.files.add(cleanItem);
                        emitter.onNext(categoryItem);
                    }
                }
            }
            //缩略图
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
            // Sits after the loop, so it still runs when the loop stopped on cancellation.
            if (file.exists()) {
                CleanItem cleanItem = new CleanItem(file);
                if (cleanItem.size > 0) {
                    CategoryItem categoryItem = new CategoryItem("android", packageManager);
                    categoryItem.actionType = 1;
                    categoryItem.totalSize = cleanItem.size;
                    categoryItem.files.add(cleanItem);
                    emitter.onNext(categoryItem);
                }
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
        return observable.subscribeOn(Schedulers.io());
    }

    /**
     * True only when the app has FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP and its name is not in
     * whitelist; a non-system app returns false straight away.
     */
    private boolean isUnprotectedSystemApp(ApplicationInfo info, String pkgName) {
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                ( info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            for (String pkg : whitelist) {
                if (TextUtils.equals(pkg, pkgName))
                    return false;
            }
        }
        else {
            return false;
        }
        return true;
    }

    private boolean isInstalled(String pkg) {
        // Both lists come from one getInstalledPackages pass, so an installed package is in
        // exactly one of them.
        return getSystemPackages().contains(pkg) || getUserPackages().contains(pkg);
    }

    private String getAppCacheDir(String pkg) {
        StringBuilder sb = new StringBuilder();
        sb.append("/Android/data/");
        sb.append(pkg);
        sb.append("/cache");
        return sb.toString();
    }

    /**
     * Walks uninstall_list and, for each package that is not installed and whose recorded path
     * exists on external storage, emits one actionType 2 CategoryItem holding that path. No size
     * filter is applied here, so an empty leftover folder is emitted with totalSize 0.
     */
    public Flowable<CategoryItem> getUninstalledResidue() {
        Flowable<CategoryItem> observable = Flowable.create(emitter -> {
            LogUtil.log("getJunkUnloadingResidue" + Process.myTid());
            SQLiteDatabase database = dbHelper.getDatabase();
            String sql = "SELECT package,path,name_zh,name_en FROM uninstall_list";
            Cursor cursor = database.rawQuery(sql, null);
            String language = Locale.getDefault().getLanguage();
            while (cursor.moveToNext()) {
                if (emitter.isCancelled())
                    break;
                String pkg = cursor.getString(0);
                //没有卸载的软件跳过
                if (isInstalled(pkg))
                    continue;
                File file = new File(Environment.getExternalStorageDirectory(), cursor.getString(1));
                if (file.exists()) {
                    CleanItem cleanItem = new CleanItem(file);
                    CategoryItem categoryItem = new CategoryItem(pkg, packageManager);
                    categoryItem.actionType = 2;
                    categoryItem.totalSize = cleanItem.size;
                    categoryItem.files.add(cleanItem);
                    // name_zh is used when the default locale's language is zh, so zh_TW and zh_CN
                    // both pick it; every other language gets name_en.
                    categoryItem.label = "zh".equals(language) ? cursor.getString(2) : cursor.getString(3);
                    emitter.onNext(categoryItem);
                }
            }
            cursor.close();
            database.close();
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
        return observable.subscribeOn(Schedulers.io());
    }

    /**
     * Integer.MAX_VALUE asks for every running service; one actionType 4 CategoryItem is emitted
     * per package, its totalSize the PSS in bytes of the first qualifying service process seen for
     * it, and only when that is above zero.
     */
    public Flowable<CategoryItem> getProcessCache() {
        Flowable<CategoryItem> observable = Flowable.create(emitter -> {
            LogUtil.log("getProcessCache" + Process.myTid());
            List<ActivityManager.RunningServiceInfo> runningServiceInfos =
                    activityManager.getRunningServices(Integer.MAX_VALUE);
            List<String> pkgList = new ArrayList<>();
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                if (emitter.isCancelled())
                    break;
                int pid = serviceInfo.pid;
                // Private processes carry a :suffix, so com.example:remote reduces to com.example
                // and is grouped with the main process.
                String process = stripProcessSuffix(serviceInfo.process);
                // Only app uids (above 10000) are reported, and this app's own process is always
                // excluded.
                if (serviceInfo.uid > Process.FIRST_APPLICATION_UID && pid != Process.myPid()) {
                    // pkgList dedupes by package; later services of the same package are skipped,
                    // so their memory is not added.
                    if (pkgList.contains(process))
                        continue;
                    pkgList.add(process);
                    CategoryItem item = new CategoryItem(process, packageManager);
                    item.actionType = 4;
                    item.totalSize = getProcessPss(pid);
                    if (item.totalSize > 0)
                        emitter.onNext(item);
                }
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
        return observable.subscribeOn(Schedulers.io());
    }

    /**
     * Keeps the text before the first colon: a:b:c gives a.
     */
    private String stripProcessSuffix(String process) {
        if (process.contains(":")) {
            return process.split(":")[0];
        }
        else
            return process;
    }

    /**
     * Replaces both lists in one pass, so whichever getter runs first also fills the other list.
     */
    private void loadPackageLists() {
        systemPackages = new ArrayList<>();
        userPackages = new ArrayList<>();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            String pkg = packageInfos.get(i).packageName;
            if (isUnprotectedSystemApp(packageInfos.get(i).applicationInfo, pkg))
                systemPackages.add(pkg);
            else
                userPackages.add(pkg);
        }
    }

    /**
     * synchronized on the instance, the same lock getInstance holds while clearing the lists, so a
     * rebuild and a reset don't interleave.
     */
    private synchronized List<String> getSystemPackages() {
        if (systemPackages == null)
            loadPackageLists();
        return systemPackages;
    }

    private synchronized List<String> getUserPackages() {
        if (userPackages == null)
            loadPackageLists();
        return userPackages;
    }

    /**
     * Walks external storage for .apk files under the ten-second limit, then scans every path in
     * useless_apk; each hit becomes a CategoryItem built from the file, marked installed when its
     * package name is in either package list.
     */
    public Flowable<CategoryItem> getGarbageApk() {
        Flowable<CategoryItem> observable = Flowable.create(emitter -> {
            LogUtil.log("getGarbageApk" + Process.myTid());
            scanStartTime = System.currentTimeMillis();
            scanApkFiles(Environment.getExternalStorageDirectory(), 0, emitter);
            SQLiteDatabase database = dbHelper.getDatabase();
            Cursor cursor = database.rawQuery("SELECT path FROM useless_apk", null);
            while (cursor.moveToNext()) {
                if (emitter.isCancelled())
                    break;
                String path = cursor.getString(0);
                if (path.contains("********")) {
                    List<String> pathList = FileScanner.expandPathsForPackage(path, "getStartDir");
                    if (pathList != null && pathList.size() > 0) {
                        for (String s : pathList) {
                            FileScanner.scanPath(s, cleanItem -> {
                                if (cleanItem.size > 0) {
                                    CategoryItem categoryItem = new CategoryItem(cleanItem, packageManager);
                                    categoryItem.installed = isInstalled(categoryItem.packageName);
                                    emitter.onNext(categoryItem);
                                }
                            });
                        }
                    }
                }
                else {
                    FileScanner.scanPath(path, cleanItem -> {
                        if (cleanItem.size > 0) {
                            CategoryItem categoryItem = new CategoryItem(cleanItem, packageManager);
                            categoryItem.installed = isInstalled(categoryItem.packageName);
                            emitter.onNext(categoryItem);
                        }
                    });
                }
            }
            cursor.close();
            database.close();
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER);
        return observable.subscribeOn(Schedulers.io());
    }

    /**
     * depth counts levels below the start: the root's entries sit at depth 1, where directories
     * are entered, and their entries at depth 2, where they are not, so APKs are found in the root
     * and one level down. Once ten seconds pass since scanStartTime, each level returns on its
     * next entry, unwinding the whole walk; the database part of getGarbageApk still runs.
     */
    private void scanApkFiles(File root, int depth, FlowableEmitter<CategoryItem> emitter) {
        File[] files = root.listFiles();
        if (files == null)
            return;
        depth++;
        for (File file : files) {
            //10秒太长就强制结束
            long duration = System.currentTimeMillis() - scanStartTime;
            if (duration > 1000 * 10)
                return;
            if (file.isDirectory() && depth < 2) {
                scanApkFiles(file, depth, emitter);
            }
            else {
                String name = file.getName();
                if (name.endsWith(".apk")) {
                    CleanItem cleanItem = new CleanItem(file);
                    // Loose APKs start selected and not careful, unlike the image items, which
                    // start unselected.
                    cleanItem.careful = false;
                    cleanItem.selected = true;
                    CategoryItem categoryItem = new CategoryItem(cleanItem, packageManager);
                    categoryItem.installed = isInstalled(categoryItem.packageName);
                    emitter.onNext(categoryItem);
                }
            }
        }
    }

    /**
     * Walks dir depth-first with no depth limit, emitting every file not named .nomedia as a
     * careful, unselected category-1 item of com.tencent.mm. It never checks cancellation, so a
     * deep folder is walked to its end even after the subscriber cancels.
     */
    private void scanWeChatDirectory(File dir, FlowableEmitter<CleanItem> emitter) {
        File[] files = dir.listFiles();
        if (files != null) {
            if (files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory())
                        scanWeChatDirectory(file, emitter);
                    else {
                        if (!file.getName().equals(".nomedia")) {
                            CleanItem cleanItem = new CleanItem(file);
                            cleanItem.packageName = "com.tencent.mm";
                            cleanItem.careful = true;
                            cleanItem.selected = false;
                            cleanItem.category = 1;
                            emitter.onNext(cleanItem);
                        }
                    }
                }
            }
        }
    }
}
