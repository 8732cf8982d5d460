/*
 * Shows media files in four tabs, one ListFragment per category code 11 to 14, and deletes the
 * selected items of the current tab. initContent binds the views, shows the progress bar and asks
 * the presenter to load; the presenter calls setupFragments when loading ends. Fragments report
 * their check status and selected size, which are kept per fragment, and the title checkbox and
 * clean button mirror whichever tab is current. A clean shows a dialog and asks the presenter to
 * delete by the tab's type, and onDeleteFinished closes the dialog and refreshes that tab.
 */
package com.brilanor.supercleaner.module.picmanger;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.StatusBarUtils;
import com.brilanor.supercleaner.base.util.ToastUtil;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.detail.ListFragment;
import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicManagerActivity extends BaseActivity implements PicContract.View2, ListFragment.ListFragmentListener {

    @BindView(R.id.title_careful_detail)
    CustomTitle mTitle;
    @BindView(R.id.tab_careful_desc)
    TabLayout mTabLayout;
    @BindView(R.id.vp_careful_desc)
    ViewPager mViewPager;
    @BindView(R.id.tv_see_copy_detail)
    TextView mSeePosition;
    @BindView(R.id.tv_clean_copy_detail)
    TextView mClean;
    @BindView(R.id.pb_copy_detail)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_content_copy_detail)
    LinearLayout mContent;

    private AlertDialog deleteDialog;

    private PicContract.Presenter presenter;
    private String[] tabTitles;
    private List<ListFragment> fragments = new ArrayList<>();
    /**
     * Keyed by fragment so that switching tabs can restore each tab's own checkbox state and
     * selected size.
     */
    private Map<ListFragment, Integer> checkStatuses = new HashMap<>();
    private Map<ListFragment, Long> itemSizes = new HashMap<>();

    private int newUserFlag;
    /**
     * Category code requested by the caller, or -1 when the intent carries none; it only picks the
     * first tab shown.
     */
    private int type;

    private void initFields() {
        presenter = new PicPresenter(this);
        tabTitles = new String[]{
                getString(R.string.pic_shorts),
                getString(R.string.pic_camera),
                getString(R.string.pic_video),
                getString(R.string.pic_other)
        };
        // Example: an intent with type 13 opens the video tab once setupFragments has run.
        type = getIntent().getIntExtra("type", -1);
    }

    private void initViews() {
        mProgressBar.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.GONE);
        mTitle.setTitle(getString(R.string.pic_manager));
        mTitle.setOnBackClickListener((v) -> {
            reportResultShown();
            finish();
        });
        // Like the lookups below, this indexes fragments by the current page, so it assumes
        // setupFragments has already filled the list.
        mTitle.setOnDoubleClickListener((v) -> fragments.get(mViewPager.getCurrentItem()).scrollToTop());
        mClean.setOnClickListener(v -> {
            deleteDialog = DialogUtil.showCleanDialog(this);
            fragments.get(mViewPager.getCurrentItem()).stopScrolling();
            // The dialog is stored so that onDeleteFinished can dismiss it; the fragment's own
            // type picks which list the presenter cleans.
            presenter.cleanByType(fragments.get(mViewPager.getCurrentItem()).fragmentType);
        });
        mSeePosition.setVisibility(View.GONE);
        mTitle.setOnCheckBoxClickListener((v) -> {
            // selectAll receives true only when the title reports status 2, and false for any
            // other status.
            fragments.get(mViewPager.getCurrentItem()).selectAll(mTitle.getCheckStatus() == 2);
        });
    }

    private void loadNewUserFlag() {
        // newUserFlag is computed but never read.
        if (PrefUtil.getInt("start_count") == 1) {
            newUserFlag = 0;
        } else {
            newUserFlag = 1;
        }
    }

    private void reportResultShown() {
        Map<String, Object> eventValues = new HashMap<>();
        // Value 2 is sent on both exits, the title's back button and the system back handled in
        // isDoubleBackToExit.
        eventValues.put("value", 2);
        Analytics.onEvent("sc_clean_result_show", eventValues);
    }

    @Override
    protected void initContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_copy_detail);
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);
        initFields();
        initViews();
        loadNewUserFlag();
        presenter.loadItems();
    }

    @Override
    public void onCheckStatusChanged(ListFragment fragment, int checkStatus) {
        checkStatuses.put(fragment, checkStatus);
        updateCheckStatus();
    }

    @Override
    public void onDeleteFinished() {
        // Assumes a clean was started from mClean, since that is the only place deleteDialog is
        // assigned.
        deleteDialog.dismiss();
        ToastUtil.show(R.string.delete_success);
        fragments.get(mViewPager.getCurrentItem()).refresh();
    }

    @Override
    protected boolean isDoubleBackToExit() {
        reportResultShown();
        return false;
    }

    @Override
    public void onSelectedSizeChanged(ListFragment fragment, long selectedSize) {
        itemSizes.put(fragment, selectedSize);
        updateCleanEnabled();
    }

    @Override
    public void onTitleChanged(String title) {

    }

    public void updateCheckStatus() {
        Integer checkStatus = checkStatuses.get(fragments.get(mViewPager.getCurrentItem()));
        // A tab that has not reported yet leaves the title's checkbox as it was.
        if (checkStatus != null) {
            mTitle.setCheckStatus(checkStatus);
        }
    }

    public void updateCleanEnabled() {
        Long selectedSize = itemSizes.get(fragments.get(mViewPager.getCurrentItem()));
        if (selectedSize != null) {
            // A size of 0 disables cleaning; a tab with no reported size leaves the button
            // unchanged.
            mClean.setEnabled(selectedSize != 0);
        }
    }

    @Override
    public void setupFragments() {
        mContent.setVisibility(View.VISIBLE);
        // The second argument is the category code the presenter uses for filtering:
        // 11 screenshots, 12 camera, 13 video, 14 other.
        ListFragment picScreenshotFragment = ListFragment.newInstance(-2, 11);
        ListFragment picCameraFragment = ListFragment.newInstance(-2, 12);
        ListFragment picVideoFragment = ListFragment.newInstance(-2, 13);
        ListFragment picOtherFragment = ListFragment.newInstance(-2, 14);
        fragments.add(picScreenshotFragment);
        fragments.add(picCameraFragment);
        fragments.add(picVideoFragment);
        fragments.add(picOtherFragment);

        // A limit of 5 covers the other three pages, so all four fragments stay created while the
        // user switches tabs.
        mViewPager.setOffscreenPageLimit(5);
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
                // Each tab switch pulls that tab's stored state into the shared title checkbox and
                // clean button.
                updateCheckStatus();
                updateCleanEnabled();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Without a requested type, open the first tab that has data
        mViewPager.post(() -> {
            // The loop runs after the adapter is attached. With type -1 and no tab holding data,
            // or with a type outside 11 to 14, the first tab stays selected.
            for (int i = 0; i < fragments.size(); i++) {
                ListFragment fragment = fragments.get(i);
                if (type == -1) {
                    if (fragment.hasData) {
                        mViewPager.setCurrentItem(i, false);
                        break;
                    }
                } else {
                    if (type == fragment.fragmentType) {
                        // Fragment types are distinct, so at most one tab matches, even though
                        // there is no break.
                        mViewPager.setCurrentItem(i, false);
                    }
                }
            }
            // Hidden in every case, whichever tab was chosen.
            mProgressBar.setVisibility(View.GONE);
        });
    }

}
