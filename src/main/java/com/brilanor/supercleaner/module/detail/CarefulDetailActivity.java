/*
 * Shows the files of one careful app group, picked by its index in CleanDataManager.items, in four
 * swipeable tabs: video, picture, file and audio. initData sorts the group's files by category
 * into the manager's media lists and sums their sizes. initViews builds one ListFragment per tab,
 * and each fragment reports its check status and selected size back through the listener callbacks
 * into two maps keyed by fragment. The title check box, the copy button and the confirm label are
 * refreshed from those maps, and an export runs through a DeletePresenter whose progress fills a
 * shared dialog. Back, confirm and the double-back path all send analytics before the screen
 * closes.
 */
package com.brilanor.supercleaner.module.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.StatusBarUtils;
import com.brilanor.supercleaner.base.util.ToastUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.export.CopyDetailActivity;
import com.brilanor.supercleaner.module.export.DeletePresenter;
import com.brilanor.supercleaner.module.export.ExportContract;
import com.brilanor.supercleaner.widget.CustomTitle;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarefulDetailActivity extends BaseActivity implements ListFragment.ListFragmentListener, ExportContract.ExportView {

    /**
     * Tab order: entry i is the page the ViewPager shows at position i under tabTitles[i], and
     * reportStats reads entries 0 to 3 by index.
     */
    private List<ListFragment> fragments = new ArrayList<>();
    /**
     * Holds the latest selected byte count each fragment reported through onSelectedSizeChanged; a
     * fragment has no entry until its first report, and updateTotals sums whatever entries exist.
     */
    private Map<ListFragment, Long> sizeByFragment = new HashMap<>();
    /**
     * Holds the latest check status each fragment reported; the title check box copies only the
     * current tab's entry.
     */
    private Map<ListFragment, Integer> checkStatusByFragment = new HashMap<>();
    private String[] tabTitles;
    private String groupName;
    /**
     * 0 when the stored start_count is exactly 1 and 1 for any other value; sent as "new" in
     * reportStats.
     */
    private int isNew;
    /**
     * Total size of the group's category 1 files, summed once in initData; selectedSize2 to
     * selectedSize4 hold categories 2 to 4 in the same way, and none of the four changes after
     * initData.
     */
    private long selectedSize1;
    private ProgressDialog progressDialog;
    /**
     * Set in initData only for a group that is shown; the copy button and the progress dialog's
     * button both call it.
     */
    private ExportContract.ExportPresenter exporter;

    @BindView(R.id.title_careful_detail)
    CustomTitle mTitle;
    @BindView(R.id.tab_careful_desc)
    TabLayout mTabLayout;
    @BindView(R.id.vp_careful_desc)
    ViewPager mViewPager;
    @BindView(R.id.tv_confirm_bottom_navigation)
    TextView mConfirm;
    @BindView(R.id.tv_view_bottom_navigation)
    TextView mCopyDetail;
    @BindView(R.id.tv_copy_bottom_navigation)
    TextView mCopy;
    private long selectedSize2;
    private long selectedSize3;
    private long selectedSize4;

    /**
     * The position indexes CleanDataManager.items. When the extra is missing, initData
     * reads -1 and calls finish().
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, CarefulDetailActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Sends the per-tab sizes in tab order (size1 video, size2 picture, size3 file, size4 audio)
     * and the fixed category totals from initData, each passed through
     * FileSizeUtil.toKilobyteString, along with isNew and the group title.
     */
    private void reportStats(String event) {
        Map<String, Object> params = new HashMap<>();
        params.put("new", isNew);
        params.put("size1", FileSizeUtil.toKilobyteString(sizeByFragment.get(fragments.get(0))));
        params.put("size2", FileSizeUtil.toKilobyteString(sizeByFragment.get(fragments.get(1))));
        params.put("size3", FileSizeUtil.toKilobyteString(sizeByFragment.get(fragments.get(2))));
        params.put("size4", FileSizeUtil.toKilobyteString(sizeByFragment.get(fragments.get(3))));
        params.put("select_size1", FileSizeUtil.toKilobyteString(selectedSize1));
        params.put("select_size2", FileSizeUtil.toKilobyteString(selectedSize2));
        params.put("select_size3", FileSizeUtil.toKilobyteString(selectedSize3));
        params.put("select_size4", FileSizeUtil.toKilobyteString(selectedSize4));
        params.put("name", groupName);
        Analytics.onEvent(event, params);
    }

    private void initData() {
        int position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            finish();
            return;
        }
        isNew = PrefUtil.getInt("start_count") == 1 ? 0 : 1;
        CleanDataManager manager = CleanDataManager.getInstance();
        // Runs before the loop below adds this group's files to the manager's image, audio, video
        // and document lists.
        manager.clearMediaFiles();
        MultiItemEntity groupItem = manager.items.get(position);
        // Only an AppGroup2 flagged careful is shown. Anything else closes the screen.
        if (!(groupItem instanceof AppGroup2) || !((AppGroup2) groupItem).careful) {
            finish();
        } else {
            this.groupName = ((AppGroup2) groupItem).title;
            tabTitles = new String[]{getString(R.string.video),
                    getString(R.string.picture),
                    getString(R.string.file),
                    getString(R.string.audio)};
            for (CleanItem item : ((AppGroup2) groupItem).files) {
                // Each file goes to one list by its category, and its size joins that category's
                // total; for example, a category 3 file of 2048 bytes goes to videoFiles and adds
                // 2048 to selectedSize3. Categories other than 1 to 4 are skipped and counted
                // nowhere.
                switch (item.category) {
                    case 1:
                        manager.imageFiles.add(item);
                        selectedSize1 += item.size;
                        break;
                    case 2:
                        manager.audioFiles.add(item);
                        selectedSize2 += item.size;
                        break;
                    case 3:
                        manager.videoFiles.add(item);
                        selectedSize3 += item.size;
                        break;
                    case 4:
                        manager.documentFiles.add(item);
                        selectedSize4 += item.size;
                        break;
                }
            }
            exporter = new DeletePresenter(this);
        }
    }

    private void initViews() {
        // The second argument matches the category numbers initData sorted by (3 video, 1 picture,
        // 4 file, 2 audio), and the add order below must follow tabTitles so each tab's title fits
        // its content.
        ListFragment videoFragment = ListFragment.newInstance(-1, 3);
        ListFragment picFragment = ListFragment.newInstance(-1, 1);
        ListFragment fileFragment = ListFragment.newInstance(-1, 4);
        ListFragment audioFragment = ListFragment.newInstance(-1, 2);

        fragments.add(videoFragment);
        fragments.add(picFragment);
        fragments.add(fileFragment);
        fragments.add(audioFragment);

        // A limit of 4 covers the three neighbours any of the four pages can have, so no page is
        // torn down while another tab is shown.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-reads both maps for the newly shown tab, so the title check box and the copy
                // button follow the tab and not the one just left.
                updateCheckStatus();
                updateTotals();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Back from the title sends the stats event and the result event before the screen closes.
        mTitle.setOnBackClickListener(v -> {
            reportStats("sc_pro_advdet_backbutton");
            reportResult();
            finish();
        });
        mTitle.setOnDoubleClickListener(v -> {
            // Scrolls only the current tab's list.
            fragments.get(mViewPager.getCurrentItem()).scrollToTop();
        });
        mConfirm.setOnClickListener(v -> {
            reportStats("sc_pro_adv_confirm");
            reportResult();
            finish();
        });


        mTitle.setTitle(getString(R.string.professional_careful));
        mTitle.setOnCheckBoxClickListener(v -> {
            // Passes true only when the title check box reads status 2 and false for any other
            // status, and acts on the current tab alone.
            fragments.get(mViewPager.getCurrentItem()).selectAll(mTitle.getCheckStatus() == 2);
        });
        mCopy.setOnClickListener(v -> {
            // Passes the current tab's whole adapter data, not a filtered selection, to
            // exporter.exportItems.
            List items = fragments.get(mViewPager.getCurrentItem()).adapter.getData();
            showExportProgress();
            exporter.exportItems(items);
        });
        mCopyDetail.setOnClickListener(v -> {
            // Opens the copy detail screen for the current tab's fragmentType.
            CopyDetailActivity.start(this, fragments.get(mViewPager.getCurrentItem()).fragmentType);
        });

        // Posted so it runs after this setup pass; it jumps without animation to the first tab
        // whose fragment has data, and the pager stays on the first tab when none has.
        mViewPager.post(() -> {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i).hasData) {
                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }

        });
    }

    private void showExportProgress() {
        // Built once and reused for later exports; because it is not cancelable, back and outside
        // taps leave it open, and its single button, which calls exporter.cancel(), is how an
        // export is stopped.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.exporting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setButton(getString(R.string.warning_no), (dialog, which) -> exporter.cancel());
        }
        progressDialog.show();
    }

    @Override
    public void onProgress(int progress, int max) {
        // progressDialog is created by showExportProgress, which the copy button runs before
        // exportItems, so it exists by the time the export reports progress.
        progressDialog.setProgress(progress);
        progressDialog.setMax(max);
    }

    @Override
    protected void initContent(@Nullable Bundle bundle) {
        setContentView(R.layout.activity_careful_desc);
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);
        // initData must run before initViews, because the views read tabTitles and use exporter;
        // a screen that initData closed has neither.
        initData();
        if (isFinishing())
            return;
        initViews();
    }

    @Override
    public void onCheckStatusChanged(ListFragment fragment, int checkStatus) {
        // A status from a fragment whose tab is not showing is stored too and appears once that
        // tab is selected.
        checkStatusByFragment.put(fragment, checkStatus);
        updateCheckStatus();
    }

    @Override
    public void onSelectedSizeChanged(ListFragment fragment, long selectedSize) {
        // Replaces the fragment's earlier value rather than adding to it.
        sizeByFragment.put(fragment, selectedSize);
        updateTotals();
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    protected boolean isDoubleBackToExit() {
        // Sends the same two analytics events as the back button, then returns false.
        reportStats("sc_pro_advdet_dp_back");
        reportResult();
        return false;
    }

    public void updateCheckStatus() {
        // Leaves the title check box unchanged while the current tab has not reported a status.
        Integer checkStatus = checkStatusByFragment.get(fragments.get(mViewPager.getCurrentItem()));
        if (checkStatus != null) {
            mTitle.setCheckStatus(checkStatus);
        }
    }

    public void updateTotals() {
        long selectedSize = 0;
        // The copy button follows only the current tab: it is enabled for a non-zero report and
        // left as it is when that tab has not reported yet.
        Long currentSelectedSize = sizeByFragment.get(fragments.get(mViewPager.getCurrentItem()));
        if (currentSelectedSize != null) {
            mCopy.setEnabled(currentSelectedSize != 0);
        }

        // The confirm label shows the sum over every tab that has reported; for example, reports
        // of 1000, 0 and 500 bytes give 1500, formatted by FileSizeUtil.formatSize.
        for (Long size : sizeByFragment.values()) {
            selectedSize += size;
        }
        mConfirm.setText(String.format(getString(R.string.confirm), FileSizeUtil.formatSize(selectedSize)));
    }

    @Override
    public void onComplete() {
        // Dismisses only while the dialog is still showing, because pressing its button may
        // already have closed it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ToastUtil.show(R.string.export_success);
    }

    @Override
    public void onError() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        DialogUtil.showExportFailedDialog(this);
    }

    public void reportResult() {
        HashMap<String, Object> params = new HashMap<>();
        // The value here is the string "3".
        params.put("value", "3");
        Analytics.onEvent("liang_sc_result", params);
    }
}
