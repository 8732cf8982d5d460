/*
 * Shows the result screen after cleaning: the total cleaned size, storage status, a list of apps
 * offering uninstall, and deep-clean categories for pictures, audio, video and files, plus a
 * native ad and an optional rating prompt. initData builds the list items, and setupListeners
 * wires them into the adapter. refreshView runs on every onResume and after a clean or an
 * uninstall; it recomputes the sizes and rebuilds the items list in place. Cleaning goes from
 * confirmClean to the presenter, which reports back through onCleanFinished. Uninstalls leave
 * through startActivityForResult and are confirmed in onActivityResult by comparing installed
 * package counts.
 */
package com.brilanor.supercleaner.module.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.Constants;
import com.brilanor.supercleaner.base.util.ActivityHelper;
import com.brilanor.supercleaner.base.util.AppUpdateUtil;
import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.AdIds;
import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.base.util.DensityUtil;
import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.ProgressHelper;
import com.brilanor.supercleaner.base.util.ShareUtil;
import com.brilanor.supercleaner.base.util.StatusBarUtils;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.appma.AppInfo;
import com.brilanor.supercleaner.module.appma.AppManagerActivity;
import com.brilanor.supercleaner.module.appma.appinfo.AppInfoManager;
import com.brilanor.supercleaner.module.detail.DeepDescActivity;
import com.brilanor.supercleaner.module.picmanger.PicManagerActivity;
import com.brilanor.supercleaner.module.share.entity.AppGroupItem;
import com.brilanor.supercleaner.module.share.entity.JunkTypeItem;
import com.brilanor.supercleaner.module.share.entity.StorageInfo;
import com.brilanor.supercleaner.module.share.entity.StorageStatusItem;
import com.brilanor.supercleaner.widget.RateDialog;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享结果界面
 */
public class ShareActivity extends BaseActivity implements ShareContract.View2 {

    @BindView(R.id.iv_share_back)
    ImageView mImageViewBack;
    @BindView(R.id.tv_tip_share)
    TextView mTip;
    @BindView(R.id.tv_size_share)
    TextView mSize;
    @BindView(R.id.tv_size_title)
    TextView mSizeTitle;
    @BindView(R.id.rv_deep)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_deep_clean_all)
    TextView mCleanAll;
    @BindView(R.id.ll_top)
    LinearLayout mTop;
    @BindView(R.id.cv_ad)
    CardView adRoot;
    @BindView(R.id.fragment_ad)
    FrameLayout container;
    @BindView(R.id.iv_hot)
    ImageView hot;

    private ShareListAdapter adapter;
    private ShareContract.Presenter presenter;
    private RateDialog rateDialog;
    private CleanDataManager dataManager;
    /**
     * Every installed app as loaded in refreshView. onActivityResult removes an uninstalled entry
     * from it.
     */
    private List<AppInfo> allApps;
    /**
     * After classifyApps this holds every app in allApps, with those of at least 15 MB first.
     * largeAppsItem shows this same list object, and uninstall indexes from the adapter are
     * resolved against it.
     */
    private List<AppInfo> largeApps;
    /**
     * Apps removed while this screen is open. Their sizes are added to the cleaned total that is
     * shown.
     */
    private List<AppInfo> uninstalledApps;
    private long totalSize;
    private JunkTypeItem pictureItem;
    private JunkTypeItem audioItem;
    private JunkTypeItem videoItem;
    private JunkTypeItem fileItem;
    /**
     * The four deep-clean categories, summed by getDeepJunkSize and confirmClean. picItem is not
     * among them.
     */
    private List<JunkTypeItem> deepItems;
    /**
     * The adapter's backing list. refreshView clears and refills this same object, so the adapter
     * sees the change once notifyDataSetChanged is called.
     */
    private List<MultiItemEntity> items;
    private AppGroupItem largeAppsItem;
    private StorageInfo storageInfo;
    /**
     * Position of the app last sent to uninstall, read back in onActivityResult.
     */
    private int selectedIndex;
    /**
     * True when the data manager's total size is positive. It decides whether the back button
     * shows and what isDoubleBackToExit returns.
     */
    private boolean hasData;
    private PackageManager packageManager;
    /**
     * Read once from preferences in initData and compared with Constants.rateThreshold in
     * checkRateDialog.
     */
    private int specialCount;
    private AlertDialog loadingDialog;
    private JunkTypeItem picItem;


    @Override
    protected void initContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        ButterKnife.bind(this);
        // initData must run before setupListeners, because the adapter created there takes the
        // items list built here.
        initData();
        setupListeners();
        checkRateDialog();
    }

    private void initData() {
        presenter = new SharePresenter(this);
        dataManager = CleanDataManager.getInstance();
        packageManager = getPackageManager();
        specialCount = PrefUtil.getInt("special_count");

        storageInfo = new StorageInfo();
        // Total space is read once here, while free space is read again in each refreshView.
        storageInfo.setTotalSpace(Environment.getExternalStorageDirectory().getTotalSpace());

        largeApps = new ArrayList<>();
        uninstalledApps = new ArrayList<>();
        largeAppsItem = new AppGroupItem();
        // largeAppsItem keeps a reference to largeApps, so when classifyApps refills that list the
        // item shows the new contents without being reset.
        largeAppsItem.setApps(largeApps);
        // Type 7 is the value the item click listener routes to PicManagerActivity. The four deep
        // categories use types 1 to 4, which open DeepDescActivity when they hold data.
        picItem = new JunkTypeItem(getString(R.string.pic_manager),
                getString(R.string.pic_manager_des), 7, getResources().getDrawable(R.mipmap.pic_manager));
        pictureItem = new JunkTypeItem(getString(R.string.picture),
                String.format(getString(R.string.deep_clean_des), getString(R.string.picture)),
                1, getResources().getDrawable(R.mipmap.type_picture));
        // Children are the data manager's own group lists, assigned by reference rather than
        // copied.
        pictureItem.children = CleanDataManager.getInstance().pictureGroups;

        audioItem = new JunkTypeItem(getString(R.string.audio),
                String.format(getString(R.string.deep_clean_des), getString(R.string.audio)),
                2, getResources().getDrawable(R.mipmap.type_audio));
        audioItem.children = CleanDataManager.getInstance().audioGroups;

        videoItem = new JunkTypeItem(getString(R.string.video),
                String.format(getString(R.string.deep_clean_des), getString(R.string.video)),
                3, getResources().getDrawable(R.mipmap.type_video));
        videoItem.children = CleanDataManager.getInstance().videoGroups;

        fileItem = new JunkTypeItem(getString(R.string.file),
                String.format(getString(R.string.deep_clean_des), getString(R.string.file)),
                4, getResources().getDrawable(R.mipmap.type_file));
        fileItem.children = CleanDataManager.getInstance().documentGroups;
        deepItems = new ArrayList<>();
        deepItems.add(pictureItem);
        deepItems.add(audioItem);
        deepItems.add(videoItem);
        deepItems.add(fileItem);
        items = new ArrayList<>();
    }

    /**
     * Sums every app's size into totalSize and refills largeApps in two passes. The first pass
     * takes apps of 15728640 bytes (15 * 1024 * 1024) or more and the second takes the smaller
     * ones, each keeping allApps order. For sizes of 20 MB, 3 MB and 40 MB the result is 20 MB, 40
     * MB, 3 MB, with totalSize 63 MB. largeApps is cleared first, so repeated calls do not
     * duplicate entries.
     */
    private void classifyApps() {
        totalSize = 0;
        largeApps.clear();
        for (int i = 0; i < allApps.size(); i++) {
            long size = allApps.get(i).getSize();
            totalSize += size;
            // 15MB
            if (size >= 15728640L) {
                largeApps.add(allApps.get(i));
            }
        }
        for (int i = 0; i < allApps.size(); i++) {
            long size = allApps.get(i).getSize();
            if (size < 15728640L) {
                //小型应用排在后面
                largeApps.add(allApps.get(i));
            }
        }
        // largeApps is empty only when allApps is empty. refreshView clears and rebuilds items
        // right after this call anyway.
        if (largeApps.size() == 0)
            items.remove(largeAppsItem);
    }

    private void setupListeners() {
        mImageViewBack.setOnClickListener(view -> {
            presenter.reportResultEvent();
            finish();
        });
        mCleanAll.setOnClickListener(view -> confirmClean());

        // An uninstall tap reports a row index, which is stored in selectedIndex so
        // onActivityResult can remove the same entry from largeApps.
        adapter = new ShareListAdapter(items, index -> {
            selectedIndex = index;
            uninstallApp(largeApps.get(index).getPackageName());
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            Object item = adapter.getData().get(position);
            if (item instanceof JunkTypeItem) {
                JunkTypeItem typeItem = (JunkTypeItem) item;
                presenter.reportCleanClick(typeItem.type);
                // Type 6 and type 7 items open their manager screens whatever their size. Any
                // other type opens DeepDescActivity only when it holds data, so tapping an empty
                // category does nothing.
                if (typeItem.type == 6) {
                    startActivity(new Intent(this, AppManagerActivity.class));
                } else if (typeItem.type == 7) {
                    startActivity(new Intent(this, PicManagerActivity.class));
                } else if (typeItem.getTotalSize() > 0)
                    DeepDescActivity.start(this, typeItem.type);
            }
        });

        // Child clicks act only on a StorageStatusItem row, where they start a share.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (adapter.getData().get(position) instanceof StorageStatusItem) {
                ShareUtil.share(this, 2);
            }
            return true;
        });

        // A quit label is added as the adapter footer. Tapping it calls exitApp, which calls
        // ActivityHelper.finishAll.
        TextView textView = new TextView(this);
        textView.setText(R.string.quit);
        textView.setTextColor(getResources().getColor(R.color.text_gray3));
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(view -> exitApp());
        textView.setPadding(0, DensityUtil.dp2px(15), 0, DensityUtil.dp2px(15));
        adapter.addFooterView(textView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setFocusable(false);


        // When an ad loads, the card is shown and only the first returned view is placed in
        // container and rendered. A successful render shows the hot mark, and a render failure or
        // close hides the card. The load, show and click callbacks each send an analytics event
        // tagged with AdIds.adSource.
        AdIds.loadAds(new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (list != null) {
                    adRoot.setVisibility(View.VISIBLE);
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                    // Removes any earlier ad view first, so container only ever holds the newest
                    // one.
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    container.addView(list.get(0));
                    list.get(0).render();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", AdIds.adSource);
                    Analytics.onEvent("push_okresult", params);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                hot.setVisibility(View.VISIBLE);
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", AdIds.adSource);
                Analytics.onEvent("show_okresult", params);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                adRoot.setVisibility(View.GONE);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("id", AdIds.adSource);
                Analytics.onEvent("click_okresult", params);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                hot.setVisibility(View.GONE);
                adRoot.setVisibility(View.GONE);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
    }

    /**
     * Reloads the installed apps and rebuilds everything shown: sizes, the storage bar and the
     * list items. It depends on the adapter from setupListeners, since it ends with
     * notifyDataSetChanged.
     */
    private void refreshView() {
        allApps = AppInfoManager.loadAppInfos(this);
        classifyApps();

        largeAppsItem.setSize(totalSize);

        long uninstalledSize = 0;
        for (AppInfo appInfo : uninstalledApps) {
            uninstalledSize += appInfo.getSize();
        }
        // Cleaned size: the two clean sizes plus the professional size, minus the deep junk still left.
        long cleaningSize = dataManager.specialCleanSize + dataManager.categoryCleanSize + dataManager.professionalSize - getDeepJunkSize();
        // The headline adds apps uninstalled on this screen to the cleaned size. For example, 300
        // MB cleaned plus one 50 MB app removed shows 350 MB in both size labels.
        String size = FileSizeUtil.formatSize(cleaningSize + uninstalledSize);
        mSize.setText(size);
        mSizeTitle.setText(size);

        hasData = dataManager.totalSize > 0;
        mImageViewBack.setVisibility(hasData ? View.VISIBLE : View.GONE);

        storageInfo.setFreeSpace(Environment.getExternalStorageDirectory().getFreeSpace());
        storageInfo.setCleanedSize(uninstalledSize + cleaningSize);
        ((TextView) findViewById(R.id.tv_des)).setText(String.format(getString(R.string.storage_status),
                FileSizeUtil.formatSize(storageInfo.getFreeSpace()), FileSizeUtil.formatSize(storageInfo.getTotalSpace())));
        ProgressHelper.setProgress(findViewById(R.id.pb_status), storageInfo);

        // Items are rebuilt in this order: the app group if it has entries, then picItem, then the
        // four deep categories only while any deep junk remains. The clean-all button follows the
        // same condition.
        items.clear();
        if (largeApps.size() > 0)
            items.add(largeAppsItem);
        long deepJunkSize = getDeepJunkSize();
        if (deepJunkSize > 0) {
            mCleanAll.setVisibility(View.VISIBLE);
            items.add(picItem);
            items.add(pictureItem);
            items.add(audioItem);
            items.add(videoItem);
            items.add(fileItem);
            adapter.notifyDataSetChanged();
        } else {
            mCleanAll.setVisibility(View.GONE);
            items.add(picItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports a first-step event, then returns without a dialog when the deep categories sum to
     * zero, and otherwise asks for confirmation. Only the positive button reports the second step,
     * shows the loading dialog and passes items to presenter.runClean.
     */
    private void confirmClean() {
        presenter.reportCleanResult(1);
        long size = 0;
        for (JunkTypeItem item : deepItems) {
            size += item.getTotalSize();
        }

        if (size == 0) return;

        Resources resources = getResources();
        new AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.warning))
                .setMessage(resources.getString(R.string.warning_content))
                .setNegativeButton(resources.getString(R.string.warning_no), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setPositiveButton(resources.getString(R.string.warning_yes), (dialogInterface, i) -> {
                    presenter.reportCleanResult(2);
                    dialogInterface.dismiss();
                    // The dialog must exist before runClean is called, because onCleanFinished
                    // dismisses this same field.
                    loadingDialog = DialogUtil.showCleanDialog(this);
                    presenter.runClean(items);
                })
                .show();
    }

    /**
     * The first call stores the current time as the start. During the first 3 days (259200000 ms =
     * 3 * 24 * 3600 * 1000) opens are counted up to 2. After that, the dialog needs 2 counted
     * opens, cleaned data, specialCount of at least Constants.rateThreshold, and AppUpdateUtil.canShowRate().
     */
    private void checkRateDialog() {
        AppUpdateUtil.refreshRateState();
        long firstTime = PrefUtil.getLong("first_clean_finish_time");
        long curTime = System.currentTimeMillis();
        // A stored value of 0 means no start time has been saved yet, so this run becomes the
        // start and gapTime is 0.
        if (firstTime == 0) {
            PrefUtil.putLong("first_clean_finish_time", curTime);
            firstTime = curTime;
        }
        long gapTime = curTime - firstTime;
        int openTime = PrefUtil.getInt("open_time");

        // 3天
        if (gapTime < 259200000L) {
            if (openTime < 2) {
                // Counting stops at 2, which is exactly the count the later check requires.
                PrefUtil.putInt("open_time", ++openTime);
            }
        } else {
            if (openTime < 2)
                return;
            if (dataManager.totalSize <= 0)
                return;
            if (specialCount < Constants.rateThreshold)
                return;
            if (AppUpdateUtil.canShowRate())
                showRateDialog();
        }
    }

    /**
     * The positive button opens the market and marks the app rated, and the negative button marks
     * the rating refused. Both buttons dismiss the dialog and report to the presenter, and the
     * presenter is also told once the dialog is shown.
     */
    private void showRateDialog() {
        rateDialog = new RateDialog(this);
        rateDialog.setOnPositiveListener(v -> {
            AppUpdateUtil.openMarket();
            AppUpdateUtil.setRated(true);
            rateDialog.dismiss();
            presenter.onRateClicked();
        });
        rateDialog.setOnNegativeListener(v -> {
            AppUpdateUtil.setRateRefused(true);
            rateDialog.dismiss();
            presenter.onRateDismissed();
        });
        rateDialog.show();
        presenter.onRateShown();
    }

    private void exitApp() {
        ActivityHelper.finishAll();
    }


    /**
     * Opens the system uninstall screen for the package with request code 1, the code
     * onActivityResult checks. The result code that comes back is not used.
     */
    public void uninstallApp(String packName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packName));
        startActivityForResult(intent, 1);
    }


    /**
     * With cleaned data present, it reports the result event and returns false. With no data it
     * returns true.
     */
    @Override
    protected boolean isDoubleBackToExit() {
        if (hasData) {
            presenter.reportResultEvent();
        }
        return !hasData;
    }

    /**
     * Sum of the four deep categories. A result of 0 means nothing is left to deep-clean, which
     * hides those rows and the clean-all button.
     */
    public long getDeepJunkSize() {
        long deepJunkSize = 0;
        for (JunkTypeItem item : deepItems) {
            deepJunkSize += item.getTotalSize();
        }
        return deepJunkSize;
    }

    @Override
    public void onCleanFinished() {
        loadingDialog.dismiss();
        refreshView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // An uninstall is assumed when fewer packages are installed than
            // AppInfoManager.installedCount. For example, with a count of 120 and 119 packages
            // found, the app at selectedIndex moves from largeApps to uninstalledApps, is dropped
            // from allApps and the stored app list, and is added to the cleaned size; the count
            // becomes 119 and the view refreshes. A cancelled uninstall leaves the counts equal,
            // so nothing changes.
            if (packageManager.getInstalledPackages(0).size() < AppInfoManager.installedCount) {
                AppInfo appInfo = largeApps.remove(selectedIndex);
                uninstalledApps.add(appInfo);
                allApps.remove(appInfo);
                AppInfoManager.deleteByPackage(appInfo.getPackageName(), this);
                CleanUtil.addCleanedSize(appInfo.getSize());
                AppInfoManager.installedCount--;
                refreshView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cached ad and clears the listener held by AdIds.
        AdIds.destroyCachedAd();
        AdIds.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshView runs on every resume, so coming back from another screen re-reads the apps
        // and sizes.
        if (dataManager == null) dataManager = CleanDataManager.getInstance();
        refreshView();
        presenter.reportResultShown();
    }
}
