/*
 * Shows the user's installed apps under a storage header, lets the user sort them by install time,
 * size or name, and uninstalls the ticked ones one after another. The list is read from
 * AppInfoManager's database at start. Each check box click writes into its AppInfo, and
 * updateUninstallButton rebuilds selectedApps from those flags. uninstallSelected asks the system
 * to delete the first selected package. When the installed count has dropped below
 * AppInfoManager.installedCount, onActivityResult removes that app from both lists and the
 * database, refreshes the header and starts the next one. The chain ends when the selection is
 * empty or an uninstall leaves the count unchanged.
 */
package com.brilanor.supercleaner.module.appma;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.ProgressHelper;
import com.brilanor.supercleaner.base.util.StatusBarUtils;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.appma.appinfo.AppInfoManager;
import com.brilanor.supercleaner.module.share.entity.StorageInfo;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppManagerActivity extends BaseActivity {

    @BindView(R.id.title_app) CustomTitle mTitle;
    @BindView(R.id.tab_app) TabLayout mTabLayout;
    @BindView(R.id.rv_app) RecyclerView mRecyclerView;
    @BindView(R.id.tv_uninstall) TextView mUninstall;

    /**
     * The list given to the adapter at construction; sorts and removals are made on it directly,
     * each followed by notifyDataSetChanged.
     */
    private List<AppInfo> apps;
    /**
     * Checked apps in the order of apps, rebuilt from scratch by updateUninstallButton. Index 0 is
     * always the next one to uninstall.
     */
    private List<AppInfo> selectedApps;
    private AppAdapter adapter;
    RelativeLayout storageHeader;
    private PackageManager packageManager;

    /**
     * removedSize goes to the progress bar together with the current free and total space of
     * external storage. It is 0 for the first draw and the just-removed app's size after each
     * uninstall.
     */
    private void updateStorageStatus(long removedSize) {

        long free = Environment.getExternalStorageDirectory().getFreeSpace();
        long total = Environment.getExternalStorageDirectory().getTotalSpace();

        ((TextView) storageHeader.findViewById(R.id.tv_des)).setText(String.format(getString(R.string.storage_status), FileSizeUtil.formatSize(free), FileSizeUtil.formatSize(total)));

        ProgressBar pb = storageHeader.findViewById(R.id.pb_status);
        ProgressHelper.setProgress(pb, new StorageInfo(total, free, removedSize));
    }

    /**
     * Must run before initViews, which builds the adapter from apps.
     */
    private void initData() {
        packageManager = getPackageManager();
        selectedApps = new ArrayList<>();
        apps = AppInfoManager.loadAppInfos(this);
    }

    private void initViews() {

        mTitle.setTitle(getString(R.string.uninstall_app));
        mTitle.hideCb();
        mTitle.setOnBackClickListener(v -> {
            finish();
            reportCleanResult();
        });
        mTitle.setOnDoubleClickListener(v -> mRecyclerView.scrollToPosition(0));

        // The tags 1, 2 and 3 pick the sort in onTabSelected. The listener is registered after the
        // tabs are added, and the list already arrives oldest first from loadAppInfos, which
        // matches tab 1.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.install_time).setTag(1));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.app_size).setTag(2));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.app_app_name).setTag(3));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch ((int) tab.getTag()) {
                    case 1:
                        // Oldest first: install times 100, 300, 200 end up as 100, 200, 300.
                        Collections.sort(apps, (a, b) -> a.getInstallTime() > b.getInstallTime() ? 1 : (a.getInstallTime() == b.getInstallTime() ? 0 : -1));
                        break;
                    case 2:
                        // largest first
                        Collections.sort(apps, (a, b) -> Long.compare(b.getSize(), a.getSize()));
                        break;
                    case 3:
                        // Locale-aware collation, so names sort as the user's locale orders them
                        // rather than by character code.
                        Collections.sort(apps, (a, b) -> Collator.getInstance(Locale.getDefault()).compare(a.getName(), b.getName()));
                        break;
                }
                // Runs after any tab selection, even an unknown tag that sorted nothing, and jumps
                // back to the top.
                adapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(this));
        adapter = new AppAdapter(apps);
        adapter.bindToRecyclerView(mRecyclerView);
        // The header must exist before updateStorageStatus(0) at the end of this method, which
        // reads its views.
        storageHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.head_storage_status, mRecyclerView, false);
        adapter.addHeaderView(storageHeader);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Status 2 from the custom check box counts as checked; any other status clears the
            // flag. The selection and button state are then recomputed.
            apps.get(position).setChecked(((CustomCheckBox) view).getCheckStatus() == 2);
            updateUninstallButton();
            return true;
        });

        mUninstall.setOnClickListener(v -> uninstallSelected());

        updateStorageStatus(0);
    }

    /**
     * Disables the uninstall button when nothing is checked. It is also called at start so the
     * button matches the loaded flags.
     */
    private void updateUninstallButton() {
        selectedApps.clear();
        for (AppInfo app : apps) {
            if (app.isChecked()) {
                selectedApps.add(app);
            }
        }
        mUninstall.setEnabled(selectedApps.size() != 0);
    }

    /**
     * Sends the clean-result event with value 2 from both the title's back button and
     * isDoubleBackToExit.
     */
    private void reportCleanResult() {
        Map<String, Object> params = new HashMap<>();
        params.put("value", 2);
        Analytics.onEvent("sc_clean_result_show", params);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_manager);
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);

        initData();
        initViews();
        updateUninstallButton();
    }

    @Override
    protected boolean isDoubleBackToExit() {
        reportCleanResult();
        return false;
    }

    /**
     * Handles one package per call. The next one is started from onActivityResult, so only one
     * uninstall dialog is open at a time.
     */
    public void uninstallSelected() {
        if (selectedApps.size() != 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DELETE);
            Uri uri = Uri.parse("package:" + selectedApps.get(0).getPackageName());
            intent.setData(uri);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // fewer installed packages than before means the uninstall went through
            if (packageManager.getInstalledPackages(0).size() < AppInfoManager.installedCount) {
                // Index 0 is the package that uninstallSelected just sent to the uninstaller.
                AppInfo removed = selectedApps.remove(0);
                apps.remove(removed);
                AppInfoManager.deleteByPackage(removed.getPackageName(), this);
                AppInfoManager.installedCount--;
                CleanUtil.addCleanedSize(removed.getSize());
                adapter.notifyDataSetChanged();
                updateStorageStatus(removed.getSize());
                uninstallSelected();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
