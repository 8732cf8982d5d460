/*
 * Runs a junk scan and the cleanup that follows, feeding results from JunkScanner to a
 * SweeperContract.View2 and rewriting the lists held in CleanDataManager. startScan runs the
 * update check, then starts the image scan and four category scans in parallel. startSpecialScan,
 * reportScanResult and cleanSelected are separate entry points called later through the contract.
 * The timing fields, size totals, scanStopped and newUserFlag are shared state, filled in by the
 * scan observers and read by the many Analytics report methods.
 */
package com.brilanor.supercleaner.module.home;

import io.reactivex.Flowable;
import io.reactivex.BackpressureStrategy;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brilanor.net.api.ApiClient;
import com.brilanor.net.api.ApiRequest;
import com.brilanor.net.api.ApiCallback;
import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.LogUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.data.entity.CategoryEntity;
import com.brilanor.supercleaner.data.entity.ProfessionalEntity;
import com.brilanor.supercleaner.data.entity.AppGroup;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.source.JunkScanner;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描逻辑处理
 */
public class CleanPresenterImpl implements SweeperContract.Presenter {
    /**
     * Scan callbacks reach the view on the main thread, because each subscription below is made
     * with observeOn(AndroidSchedulers.mainThread()).
     */
    private SweeperContract.View2 view;
    private JunkScanner dataSource;
    private CleanDataManager dataManager;
    /**
     * Observers for the four Other category scans, numbered 1 to 4. Each one's number is the index
     * it passes to reportModularStats and view.onCategoryScanFinished. stopScan disposes them.
     */
    private DisposableSubscriber<CategoryItem> firstScanObserver;
    private DisposableSubscriber<CategoryItem> secondScanObserver;
    private DisposableSubscriber<CategoryItem> thirdScanObserver;
    private DisposableSubscriber<CategoryItem> fourthScanObserver;

    /**
     * The app-data scan and image scan observers are kept in fields so stopScan can dispose them
     * and, if asked, finish them.
     */
    private DisposableSubscriber<CleanItem> specialScanObserver;
    private DisposableSubscriber<CleanItem> wxImageScanObserver;
    /** other扫描开始时间 */
    private long otherScanStartTime;
    /** other扫描结束时间 */
    private long otherScanEndTime;
    /** 专业扫描开始时间 */
    private long specialScanStartTime;
    /** 专业扫描结束时间 */
    private long specialScanEndTime;
    /** 微信图片扫描开始时间 */
    private long wxScanStartTime;
    /** 微信图片扫描结束时间 */
    private long wxScanEndTime;
    /** 微信图片垃圾大小 */
    private long wxImageSize;
    /** 总扫描开始时间 */
    private long scanStartTime;
    /** 总扫描结束时间 */
    private long scanEndTime;
    /** 微信数据缓存扫描开始时间 */
    private long wechatScanStartTime;
    /** 微信数据缓存扫描结束时间 */
    private long wechatScanEndTime;
    /** 微信垃圾总大小 */
    private long wechatTotalSize;
    /** 专业清理中的应用组数 */
    private int groupCount;
    /** 是否停止扫描 */
    private boolean scanStopped;
    /**
     * Holds 0 when the stored start_count is exactly 1, and 1 otherwise. It is sent as the "new"
     * parameter in most reports.
     */
    private int newUserFlag;
    /**
     * Counts finished Other category scans. onOtherScanFinished treats the value 4 as the end of
     * that phase.
     */
    private int finishedScanCount;

    /**
     * The view is the only collaborator passed in. The new-user flag is read from preferences
     * once, here, so later changes to start_count are not seen by this presenter.
     */
    public CleanPresenterImpl(SweeperContract.View2 view) {
        this.view = view;
        dataSource = JunkScanner.getInstance();
        dataManager = CleanDataManager.getInstance();
        initNewUserFlag();
    }

    /**
     * Disposes a live observer and, when scanFinished is true, calls its onComplete afterwards so
     * the finish steps still run even though the upstream was cancelled. Null or already disposed
     * observers are left alone.
     */
    private void disposeObserver(DisposableSubscriber<?> observer, boolean scanFinished) {
        if (observer != null && !observer.isDisposed()) {
            observer.dispose();
            if (scanFinished) {
                observer.onComplete();
            }
        }
    }


    /**
     * 添加清理记录到CleanDataManager
     * @param item 清理记录
     */
    private void addCleanedFile(CleanItem item) {
        // The size counts toward professionalSize for any category. Only categories 1 to 4 are
        // placed into one of the four group lists; any other value is counted but not grouped.
        CleanDataManager.getInstance().professionalSize += item.size;
        switch (item.category) {
            case 1:
                appendFileToGroup(item, CleanDataManager.getInstance().pictureGroups);
                break;
            case 2:
                appendFileToGroup(item, CleanDataManager.getInstance().audioGroups);
                break;
            case 3:
                appendFileToGroup(item, CleanDataManager.getInstance().videoGroups);
                break;
            case 4:
                appendFileToGroup(item, CleanDataManager.getInstance().documentGroups);
                break;
            default:
                break;
        }
    }

    /**
     * 将记录分类
     * @param item          清理记录
     * @param oldCleanedGroups  原有分类
     */
    private void appendFileToGroup(CleanItem item, List<MultiItemEntity> oldCleanedGroups) {
        // An empty list gets its first group built from this item.
        if (oldCleanedGroups.size() == 0) {
            oldCleanedGroups.add(0, new AppGroupItem(item));
            return;
        }
        // Only the newest group at index 0 is compared, so grouping follows runs of the same
        // package. Example: items from packages A, A, B, A give [A(1 file), B(1 file), A(2
        // files)], with the latest group first.
        if (TextUtils.equals(((AppGroupItem) oldCleanedGroups.get(0)).packageName, item.packageName)) {
            ((AppGroupItem) oldCleanedGroups.get(0)).files.add(item);
        } else {
            oldCleanedGroups.add(0, new AppGroupItem(item));
        }
    }

    /**
     * 专业清理中每条清理记录上报
     * @param level2 清理记录
     */
    private void reportAppClean(AppGroup2 level2) {
        // Sends one sc_sc_app event per second-level group. way is 1 after stopScan, type is 2 for
        // careful groups and 1 otherwise, and size is the group's total formatted by FileSizeUtil.
        Map<String, Object> params = new HashMap<>();
        params.put("appname", level2.packageName);
        params.put("size", FileSizeUtil.formatSize(level2.computeTotalSize()));
        params.put("way", scanStopped ? 1 : 0);
        params.put("type", level2.careful ? 2 : 1);
        params.put("new", newUserFlag);
        Analytics.onEvent("sc_sc_app", params);
    }

    /**
     * The cache window and fetch time are stored before the contents are checked, so a reply
     * without contents still counts as a fetch. Only the first entry of contents is read. Missing
     * fields come back as 0 or an empty string from optInt and optString, and a reply that is not
     * valid JSON is only printed.
     */
    private void parseUpdateInfo(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int cacheTime = jsonObject.optInt("cacheTime");
            PrefUtil.putInt("update_cache_time", cacheTime);
            long updateTime = System.currentTimeMillis();
            PrefUtil.putLong("update_last_time", updateTime);
            JSONArray contents = jsonObject.optJSONArray("contents");
            JSONObject content = contents == null ? null : contents.optJSONObject(0);
            if (content == null) {
                return;
            }
            int updateVerCode = content.optInt("updateVersionCode");
            String updateVerName = content.optString("updateVersionName");
            String updateLog = content.optString("updateLog");
            String downloadLink = content.optString("updateLink");
            PrefUtil.putInt("version_code", updateVerCode);
            PrefUtil.putString("version_name", updateVerName);
            PrefUtil.putString("update_log", updateLog);
            PrefUtil.putString("download_link", downloadLink);
            // The dialog opens only when the received code is greater than 33000. The values are
            // stored either way, so checkUpdate can show the dialog later from the stored copy.
            if (33000 < updateVerCode) {
                view.showUpdateDialog(updateVerName, updateLog, downloadLink, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除更新缓存
     */
    private void clearUpdateCache() {
        // Removes every key that parseUpdateInfo writes, so no version data from an earlier fetch
        // is left once a new request is sent.
        PrefUtil.remove("update_cache_time", "update_last_time", "update_log", "version_name", "download_link", "version_code");
    }

    /**
     * sc_sc_total
     */
    private void reportTotalScan() {
        // time1 runs from the start taken in baseScan to the moment reportScanResult set
        // scanEndTime. size is the current dataManager.totalSize.
        Map<String, Object> params = new HashMap<>();
        params.put("time1", (scanEndTime - scanStartTime));
        params.put("size", FileSizeUtil.formatSize(dataManager.totalSize));
        params.put("way", scanStopped ? 1 : 0);
        params.put("new", newUserFlag);
        Analytics.onEvent("sc_sc_total", params);
    }

    /** sc_sc_prof */
    private void reportProfessionalScan() {
        // Walks the result list once. Each AppGroup adds one to groupCount and reports its
        // children through reportAppClean. The group whose packageName equals the literal checked
        // here sets wechatTotalSize, which reportWechatScan reads later.
        for (MultiItemEntity entity : dataManager.items) {
            if (entity instanceof AppGroup) {
                groupCount++;
                if (((AppGroup) entity).packageName.equals("com.tencent.mm")) {
                    wechatTotalSize = ((AppGroup) entity).computeTotalSize();
                }
                for (AppGroup2 level2 : ((AppGroup) entity).children) {
                    reportAppClean(level2);
                }
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("time1", (specialScanEndTime - specialScanStartTime));
        // The professional size is the total minus the Other part. This assumes totalSize already
        // includes selectedSize.
        params.put("size", FileSizeUtil.formatSize(dataManager.totalSize - dataManager.selectedSize));
        params.put("way", scanStopped ? 1 : 0);
        params.put("num", groupCount);
        params.put("new", newUserFlag);
        Analytics.onEvent("sc_sc_prof", params);
    }

    /** sc_sc_other */
    private void reportOtherScan() {
        Map<String, Object> params = new HashMap<>();
        // otherScanEndTime is set when onOtherScanFinished sees all four category scans done.
        // selectedSize is reported as the Other part.
        params.put("time1", (otherScanEndTime - otherScanStartTime));
        params.put("size", FileSizeUtil.formatSize(dataManager.selectedSize));
        params.put("way", scanStopped ? 1 : 0);
        params.put("new", newUserFlag);
        Analytics.onEvent("sc_sc_other", params);
    }

    /** sc_sc_oth_modular */
    private void reportModularStats(int position) {
        // position is the observer's number from 1 to 4, used directly as an index into
        // dataManager.items; an entry that is not a CategoryEntity sends nothing. time1 counts
        // from the shared Other start, so each category reports how long after that start it
        // finished.
        MultiItemEntity entity = dataManager.items.get(position);
        if (!(entity instanceof CategoryEntity)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("time1", System.currentTimeMillis() - otherScanStartTime);
        params.put("size", FileSizeUtil.formatSize(((CategoryEntity) entity).totalSize()));
        params.put("way", scanStopped ? 1 : 0);
        params.put("name", ((CategoryEntity) entity).title);
        Analytics.onEvent("sc_sc_oth_modular", params);
    }

    /** sc_sc_out, sc_click_stop */
    @Override
    public void reportScanStop(int source) {
        Map<String, Object> params = new HashMap<>();
        // time1 is put as a String here, while the other reports put a long. It is measured from
        // the Other scan start.
        params.put("time1", String.valueOf(System.currentTimeMillis() - otherScanStartTime));
        params.put("size", FileSizeUtil.formatSize(dataManager.totalSize));
        params.put("new", newUserFlag);
        // Only source values 1 and 2 send an event. Any other value builds the map and sends
        // nothing.
        switch (source) {
            case 1:
                Analytics.onEvent("sc_sc_out", params);
                break;
            case 2:
                Analytics.onEvent("sc_click_stop", params);
                break;
            default:
            	break;
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // cacheTime is read in minutes: elapsed milliseconds are divided by MINUTE_IN_MILLIS with
        // integer division and compared to it. Example: with cacheTime 60, 59.9 minutes since the
        // last fetch gives 59 < 60, so the stored values are used and no request is sent; at 60
        // minutes a request goes out.
        int cacheTime = PrefUtil.getInt("update_cache_time");
        long lastUpdateTime = PrefUtil.getLong("update_last_time");
        if (((System.currentTimeMillis() - lastUpdateTime) / DateUtils.MINUTE_IN_MILLIS) < cacheTime) {
            if (33000 < PrefUtil.getInt("version_code")) {
                view.showUpdateDialog(PrefUtil.getString("version_name"), PrefUtil.getString("update_log"),
                        PrefUtil.getString("download_link"), false);
            }
        } else {
            // The stored values are dropped before the request is sent, so a failed request leaves
            // no earlier version data behind.
            clearUpdateCache();
            ApiRequest request = new ApiRequest.RequestBuilder()
                    .setAppKey("YOUR_APP_KEY")
                    .setModule("portal")
                    .setPage(1)
                    .setType(2)
                    .build();

            // A failure is only logged. On success the raw body goes to parseUpdateInfo, which
            // stores the values and may open the dialog.
            ApiClient.execute(request, new ApiCallback() {
                @Override
                public void onFailure(int code, String error) {
                    LogUtil.log(error);
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.log(result);
                    parseUpdateInfo(result);
                }
            });
        }
    }

    /** 初始化新用户标志 */
    private void initNewUserFlag() {
        // Example: a start_count of 1 gives newUserFlag 0; a value of 0, 2 or anything else gives
        // 1.
        if (PrefUtil.getInt("start_count") == 1) {
            newUserFlag = 0;
        } else {
            newUserFlag = 1;
        }
    }

    /**
     * 将新的垃圾添加至对应位置
     * @param categoryItem 垃圾分类
     */
    private void addCategoryItem(CategoryItem categoryItem) {
        // Called from each category observer's onNext. The item and then its totalSize are passed
        // to the view, in that order.
        view.addCategoryItem(categoryItem);
        view.updateTotalSize(categoryItem.totalSize);
    }

    /** Other扫描中每项完成时计数, 四项全部完成即Other扫描结束 */
    private void onOtherScanFinished() {
        // One call arrives from each category observer's onComplete. Only the call that brings the
        // count to exactly 4 records the end time and notifies the view.
        finishedScanCount++;
        if (finishedScanCount == 4) {
            otherScanEndTime = System.currentTimeMillis();
            LogUtil.log("Other扫描结束");
            view.onOtherScanFinished();
        }
    }

    /** 扫描开始 */
    @Override
    public void startScan() {
        // The update check runs first. It either shows a dialog from stored values or sends a
        // request, and then the scans start.
        checkUpdate();

        baseScan();
    }

    private void baseScan() {
        // Both start times are taken back to back, so the total and Other durations share nearly
        // the same starting point.
        scanStartTime = System.currentTimeMillis();
        otherScanStartTime = System.currentTimeMillis();

        // The image scan is started before the four Other scans. Its completion is reported on its
        // own through onWechatScanFinished.
        startWxImageScan();

        LogUtil.log("开始扫描Other");

        // onError is passed to onComplete, so a failed category still finishes, sends its report
        // and counts toward the four in onOtherScanFinished.
        firstScanObserver = new DisposableSubscriber<CategoryItem>() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                // Disposing here makes a later stopScan skip this observer, so its
                // onComplete steps do not run twice.
                dispose();
                // sc_sc_oth_modular
                reportModularStats(1);

                view.onCategoryScanFinished(1);
                onOtherScanFinished();
            }

            @Override
            public void onNext(CategoryItem categoryItem) {
                addCategoryItem(categoryItem);
            }
        };

        // The four category observers differ only in the number they pass. Changing one means
        // changing the others, to keep the numbers and the count of 4 in step.
        secondScanObserver = new DisposableSubscriber<CategoryItem>() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                dispose();
                // sc_sc_oth_modular
                reportModularStats(2);
                view.onCategoryScanFinished(2);
                onOtherScanFinished();
            }

            @Override
            public void onNext(CategoryItem categoryItem) {
                addCategoryItem(categoryItem);
            }
        };

        thirdScanObserver = new DisposableSubscriber<CategoryItem>() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                dispose();
                // sc_sc_oth_modular
                reportModularStats(3);
                view.onCategoryScanFinished(3);
                onOtherScanFinished();
            }

            @Override
            public void onNext(CategoryItem categoryItem) {
                addCategoryItem(categoryItem);
            }
        };

        fourthScanObserver = new DisposableSubscriber<CategoryItem>() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                dispose();
                // sc_sc_oth_modular
                reportModularStats(4);
                view.onCategoryScanFinished(4);
                onOtherScanFinished();
            }

            @Override
            public void onNext(CategoryItem categoryItem) {
                addCategoryItem(categoryItem);
            }
        };

        // The four scans are subscribed back to back, without waiting for one another, so their
        // items can arrive interleaved. observeOn delivers every callback on the main thread,
        // where the view is touched.
        dataSource.getSystemCacheJunk().observeOn(AndroidSchedulers.mainThread()).subscribe(firstScanObserver);
        dataSource.getUninstalledResidue().observeOn(AndroidSchedulers.mainThread()).subscribe(secondScanObserver);
        dataSource.getGarbageApk().observeOn(AndroidSchedulers.mainThread()).subscribe(thirdScanObserver);
        dataSource.getProcessCache().observeOn(AndroidSchedulers.mainThread()).subscribe(fourthScanObserver);
    }

    /**
     * sc_result_click_checkbox
     * @param position 点击位置
     */
    @Override
    public void reportCheckboxClick(int position, int checkStatus) {
        // The type checks are independent, so the last matching type decides size and name. An
        // item of none of these types is sent with only new and status.
        MultiItemEntity item = dataManager.items.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("new", newUserFlag);
        params.put("status", checkStatus);
        if (item instanceof CategoryEntity) {
            params.put("size", FileSizeUtil.formatSize(((CategoryEntity) item).totalSize()));
            params.put("name", ((CategoryEntity) item).title);
        }
        if (item instanceof AppGroup) {
            params.put("size", FileSizeUtil.formatSize(((AppGroup) item).computeTotalSize()));
            params.put("name", ((AppGroup) item).packageName);
        }
        if (item instanceof AppGroup2) {
            params.put("size", FileSizeUtil.formatSize(((AppGroup2) item).computeTotalSize()));
            params.put("name", ((AppGroup2) item).packageName + ((AppGroup2) item).title);
        }
        Analytics.onEvent("sc_result_click_checkbox", params);
    }

    /**
     * sc_result_click_item
     * @param position 点击位置
     */
    @Override
    public void reportItemClick(int position) {
        // A ProfessionalEntity's title is taken first and is replaced if a later check also
        // matches. For AppGroup2 the name joins packageName and title with no separator.
        MultiItemEntity item = dataManager.items.get(position);
        Map<String, Object> params = new HashMap<>();
        params.put("new", newUserFlag);
        if (item instanceof ProfessionalEntity) {
            params.put("name", ((ProfessionalEntity) item).title);
        }
        if (item instanceof CategoryEntity) {
            params.put("size", FileSizeUtil.formatSize(((CategoryEntity) item).totalSize()));
            params.put("name", ((CategoryEntity) item).title);
        }
        if (item instanceof AppGroup) {
            params.put("size", FileSizeUtil.formatSize(((AppGroup) item).computeTotalSize()));
            params.put("name", ((AppGroup) item).packageName);
        }
        if (item instanceof AppGroup2) {
            params.put("size", FileSizeUtil.formatSize(((AppGroup2) item).computeTotalSize()));
            params.put("name", ((AppGroup2) item).packageName + ((AppGroup2) item).title);
        }
        Analytics.onEvent("sc_result_click_item", params);
    }

    /**
     * sc_result_clean
     * @param hasSelectedSize 扫描结束后选中项所占大小
     */
    @Override
    public void reportCleanClick(long hasSelectedSize) {
        // size1 is the whole scanned total, and size2 is the part selected when clean was pressed.
        Map<String, Object> params = new HashMap<>();
        params.put("new", newUserFlag);
        params.put("way", scanStopped ? 1 : 0);
        params.put("size2", FileSizeUtil.formatSize(hasSelectedSize));
        params.put("size1", FileSizeUtil.formatSize(dataManager.totalSize));
        Analytics.onEvent("sc_result_clean", params);
    }

    /**
     * 停止扫描
     * @param needOnCompleteCall 是否要执行onComplete()
     */
    @Override
    public void stopScan(boolean needOnCompleteCall) {

        LogUtil.log("stopScan:" + needOnCompleteCall);
        // The flag is set before any observer is disposed, so the reports run from forced
        // onComplete calls already send way as 1.
        scanStopped = true;

        disposeObserver(firstScanObserver, needOnCompleteCall);
        disposeObserver(secondScanObserver, needOnCompleteCall);
        disposeObserver(thirdScanObserver, needOnCompleteCall);
        disposeObserver(fourthScanObserver, needOnCompleteCall);
        // With needOnCompleteCall true, the special observer's onComplete calls
        // view.onMainScanFinished and the image observer's calls view.onWechatScanFinished, just
        // as a natural finish would.
        disposeObserver(specialScanObserver, needOnCompleteCall);
        disposeObserver(wxImageScanObserver, needOnCompleteCall);

    }

    /** 开始扫描Special */
    @Override
    public void startSpecialScan() {
        // wechatScanStartTime is not set here. It is set in onNext when the first item of the
        // checked package arrives.
        specialScanStartTime = System.currentTimeMillis();
        LogUtil.log("开始扫描Special");

        specialScanObserver = new DisposableSubscriber<CleanItem>() {
            @Override
            protected void onStart() {
                // Only one item is requested at the start. onNext requests each next one, so the
                // scan moves one item at a time, at the pace set there.
                request(1L);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                LogUtil.log("Special扫描结束");
                // The special and wechat end times are taken together, because wechatScanStartTime
                // is also taken from items of this same stream.
                specialScanEndTime = System.currentTimeMillis();
                wechatScanEndTime = System.currentTimeMillis();
                dispose();
                view.onMainScanFinished();
            }

            @Override
            public void onNext(CleanItem item) {
                // The zero check keeps only the first arrival time; later items of that package do
                // not move the start.
                if (item.packageName.equals("com.tencent.mm") && wechatScanStartTime == 0L) {
                    wechatScanStartTime = System.currentTimeMillis();
                }
                view.updateTotalSize(item.size);
                // Items that join the current group continue at once. Other items wait 400 ms
                // before the next request, which slows the scan on their account.
                if (view.addAppItem(item)) {
                    request(1L);
                } else {
                    Flowable.timer(400L, TimeUnit.MILLISECONDS).subscribe(aLong -> request(1L));
                }
            }
        };
        dataSource.getAppDatabaseJunk().observeOn(AndroidSchedulers.mainThread()).subscribe(specialScanObserver);
    }

    /** 计算选中项并执行清理 */
    @Override
    public void cleanSelected() {
        // This work is posted to the main thread through subscribeOn, since it removes rows from the
        // list that Home shows, and is subscribed with no consumer. It emits nothing, and errors
        // are not passed to the view.
        Flowable.create(emitter -> {
            LogUtil.log("开始计算");
            // Counts the sizes selected for cleaning, leaving out category items whose actionType
            // is 4. It feeds only the liang_result_clean_click event.
            long sizeWithOutProcess = 0L;
            CleanDataManager instance = CleanDataManager.getInstance();
            instance.resetPendingClean();
            instance.clearSections();
            CategoryItem categoryItem;
            CleanItem cleanItem;
            // The list is walked from the end, so removing the current entry does not shift the
            // indices still to be visited. The nested loops work the same way on their own lists.
            for (int i = instance.items.size() - 1; i >= 0; i--) {
                MultiItemEntity multiItemEntity = instance.items.get(i);
                if (multiItemEntity instanceof CategoryEntity) {
                    Vector<CategoryItem> categoryItems = ((CategoryEntity) multiItemEntity).apps;
                    for (int j = categoryItems.size() - 1; j >= 0; j--) {
                        categoryItem = categoryItems.get(j);
                        if (categoryItem.selected) {
                            // An item is queued and counted only if remove reports it was present,
                            // so one item cannot be counted twice in a single pass.
                            if (categoryItems.remove(categoryItem)) {
                                instance.categoryCleanItems.add(categoryItem);
                                instance.categoryCleanSize += categoryItem.totalSize;
                                if (categoryItem.actionType != 4) {
                                    sizeWithOutProcess += categoryItem.totalSize;
                                }
                            }
                        }
                    }
                    if (categoryItems.size() == 0) {
                        ((CategoryEntity) multiItemEntity).setSelectState(0);
                    }
                }

                // Selected files move to specialCleanItems, and unselected files marked careful
                // are recorded through addCleanedFile. A second-level group is dropped once its
                // total reaches 0, and the AppGroup is then dropped the same way.
                if (multiItemEntity instanceof AppGroup) {
                    ((AppGroup) multiItemEntity).setExpanded(false);
                    List<AppGroup2> level2List = ((AppGroup) multiItemEntity).children;
                    for (int j = level2List.size() - 1; j >= 0; j--) {
                        AppGroup2 level2 = level2List.get(j);
                        Vector<CleanItem> items = level2.files;
                        for (int k = items.size() - 1; k >= 0; k--) {
                            cleanItem = items.get(k);

                            if (cleanItem.selected) {
                                if (items.remove(cleanItem)) {
                                    instance.specialCleanItems.add(cleanItem);
                                    instance.specialCleanSize += cleanItem.size;
                                    sizeWithOutProcess += cleanItem.size;
                                }
                            } else if (cleanItem.careful) {
                                addCleanedFile(cleanItem);
                            }
                        }
                        if (level2.computeTotalSize() == 0) level2List.remove(level2);
                    }
                    if (((AppGroup)multiItemEntity).computeTotalSize() == 0) {
                        instance.items.remove(multiItemEntity);
                    }
                }

                // Every AppGroup2 entry found directly in items is removed, whatever its size.
                if (multiItemEntity instanceof AppGroup2) {
                    instance.items.remove(multiItemEntity);
                }
            }

            // If the first entry is a ProfessionalEntity with a total of 0 and the title from
            // R.string.professional, the first two entries are removed.
            MultiItemEntity professionalEntity =instance.items.get(0);
            if (professionalEntity instanceof ProfessionalEntity) {
                long size = ((ProfessionalEntity) professionalEntity).totalSize();
                if (size == 0L && ((ProfessionalEntity) professionalEntity).title.equals(App.getContext().getString(R.string.professional))) {
                    instance.items.remove(0);
                    instance.items.remove(0);
                }
            }

            // Both cleaned sizes come off the total. Example: a total of 500 MB with 120 MB of app
            // files and 80 MB of category items cleaned leaves 300 MB.
            dataManager.totalSize = dataManager.totalSize - dataManager.specialCleanSize - dataManager.categoryCleanSize;
            LogUtil.log("计算结束");
            Map<String, Object> params = new HashMap<>();
            // Sizes are converted to megabytes before formatDecimal. Example: 5,242,880 gives 5.0
            // before formatting.
            params.put("size", CleanUtil.formatDecimal(sizeWithOutProcess / 1024.0 / 1024.0)); // 单位MB
            LogUtil.log("sizeWithOutProcess = " + sizeWithOutProcess);
            Analytics.onEvent("liang_result_clean_click", params);

            // The clean time is saved only when nothing is left to clean and the scan ran to its
            // end without stopScan.
            if (dataManager.totalSize == 0L && !scanStopped) {
                PrefUtil.putLong("clean_time", System.currentTimeMillis());
            }

            // 开始清理
            LogUtil.log("开始清理");
            // Deletion happens after the list has been rewritten and the counts reported, so time1
            // in sc_clean_time1 covers only the clean and delete calls.
            long cleanStart = System.currentTimeMillis();
            for (CategoryItem item : instance.categoryCleanItems) {
                item.clean();
            }
            for (CleanItem item : instance.specialCleanItems) {
                item.delete();
            }


            Map<String, Object> clean = new HashMap<>();
            clean.put("time1", (System.currentTimeMillis() - cleanStart));
            clean.put("size", FileSizeUtil.formatSize((dataManager.categoryCleanSize + dataManager.specialCleanSize)));
            clean.put("way", scanStopped ? 1 : 0);
            clean.put("new", newUserFlag);

            Analytics.onEvent("sc_clean_time1", clean);
            LogUtil.log("清理结束");

            // CategoryItem.clean has recorded the category files; the app files are recorded here.
            CleanUtil.recordCleanedSize(instance.specialCleanSize);
            Analytics.onEvent("liang_cleanright");

        }, BackpressureStrategy.BUFFER).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /** sc_wechat */
    private void reportWechatScan() {
        Map<String, Object> params = new HashMap<>();
        // These sizes are raw longs, not passed through FileSizeUtil. size2 relies on
        // wechatTotalSize set in reportProfessionalScan. Example: a total of 30,000,000 and
        // 10,000,000 for images give a size2 of 20,000,000.
        params.put("time1", wxScanEndTime - wxScanStartTime);
        params.put("size1", wxImageSize);
        params.put("time2", wechatScanEndTime - wechatScanStartTime);
        params.put("size2", wechatTotalSize - wxImageSize);
        params.put("way", scanStopped ? 1 : 0);
        params.put("new", newUserFlag);
        Analytics.onEvent("sc_wechat", params);
    }

    /**
     * 扫描结果上报
     */
    @Override
    public void reportScanResult() {
        // scanEndTime is taken when results are reported, not when the scans end. The call order
        // below matters: reportProfessionalScan sets wechatTotalSize before reportWechatScan reads
        // it.
        scanEndTime = System.currentTimeMillis();
        //  sc_sc_total
        reportTotalScan();
        //  sc_sc_prof
        reportProfessionalScan();
        //  sc_sc_other
        reportOtherScan();
        // sc_wechat
        reportWechatScan();

        HashMap<String, Object> params = new HashMap<>();
        params.put("value", "1");
        Analytics.onEvent("liang_sc_result", params);
    }

    @Override
    public void reportHomeShown() {
        // This sends the same event as reportScanResult, with value "0", each time Home is shown.
        HashMap<String, Object> params = new HashMap<>();
        params.put("value", "0");
        Analytics.onEvent("liang_sc_result", params);
    }


    public void startWxImageScan() {
        // Runs inside baseScan after scanStartTime and otherScanStartTime are taken, so this start
        // comes just after theirs.
        wxScanStartTime = System.currentTimeMillis();

        LogUtil.log("开始扫描WxImage2");
        // This observer does not override onStart, unlike the special one. DisposableSubscriber's
        // default then requests without limit, so items arrive without one-at-a-time pacing.
        wxImageScanObserver = new DisposableSubscriber<CleanItem>() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                // onError also ends up here, so a failed image scan still reports as finished to
                // the view and records its end time.
                wxScanEndTime = System.currentTimeMillis();
                LogUtil.log("扫描WxImage2结束");

                dispose();
                view.onWechatScanFinished();
            }

            @Override
            public void onNext(CleanItem item) {
                // Each image item found is added to the view, and its size is added to
                // wxImageSize.
                view.addWechatItem(item);
                wxImageSize += item.size;
            }
        };
        dataSource.getWeChatImageJunk().observeOn(AndroidSchedulers.mainThread()).subscribe(wxImageScanObserver);
    }

}
