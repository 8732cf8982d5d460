/*
 * Shows the exported files in five tabs (video, picture, file, audio, other), each a ListFragment
 * for one category, and deletes the selected files of the visible tab. Loading starts in
 * initContent through CopyPresenter. The tabs are built only in onLoadComplete, while a progress
 * bar covers the hidden content. Each fragment reports its check state and selected size through
 * the listener callbacks. The activity keeps the latest values for each fragment and mirrors the
 * visible tab's into the title checkbox and the clean button.
 */
package com.brilanor.supercleaner.module.export;

import android.content.Context;
import android.content.Intent;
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

import com.brilanor.supercleaner.base.util.DialogUtil;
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

/**
 * 清理复制文件详情
 **/
public class CopyDetailActivity extends BaseActivity implements ListFragment.ListFragmentListener,
        CleanContract.CleanView {

    @BindView(R.id.title_careful_detail)
    CustomTitle mTitle;
    @BindView(R.id.pb_copy_detail)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_content_copy_detail)
    LinearLayout mContent;
    @BindView(R.id.tab_careful_desc)
    TabLayout mTabLayout;
    @BindView(R.id.vp_careful_desc)
    ViewPager mViewPager;
    @BindView(R.id.tv_see_copy_detail)
    TextView mSeePosition;
    @BindView(R.id.tv_clean_copy_detail)
    TextView mClean;

    /**
     * Category to open first, taken from the start intent; -1 when none was given, which means the
     * first tab that has data.
     */
    private int initialType;
    private String[] tabTitles;
    private List<ListFragment> fragments = new ArrayList<>();
    /**
     * Latest check status and selected size each fragment reported, keyed by fragment so a tab
     * switch can restore the title checkbox and clean button from stored values.
     */
    private Map<ListFragment, Integer> checkStatusMap = new HashMap<>();
    private Map<ListFragment, Long> sizeMap = new HashMap<>();
    /**
     * Dialog shown while a clean runs; onDeleteComplete dismisses it.
     */
    private AlertDialog dialog;
    private CleanContract.CleanPresenter presenter;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, CopyDetailActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void initData() {
        // Runs before initViews and loadData in initContent, since the clean listener and the load
        // both use this presenter.
        presenter = new CopyPresenter(this);
        tabTitles = new String[]{
                getString(R.string.video),
                getString(R.string.picture),
                getString(R.string.file),
                getString(R.string.audio),
                getString(R.string.other)
        };
        initialType = getIntent().getIntExtra("type", -1);
    }

    private void initViews() {
        mProgressBar.setVisibility(View.VISIBLE);
        //设置父布局不可见，在子布局都初始化完成后再显示
        mContent.setVisibility(View.GONE);
        mTitle.setTitle(getString(R.string.export_title));
        mTitle.setOnBackClickListener(view -> finish());
        // A double tap on the title scrolls the visible tab back to the top. There are no tabs
        // until loading completes.
        mTitle.setOnDoubleClickListener(view -> {
            if (fragments.isEmpty())
                return;
            ListFragment fragment = fragments.get(mViewPager.getCurrentItem());
            fragment.scrollToTop();
        });
        mClean.setOnClickListener(view -> {
            // Shows the dialog and stops the list's scrolling before deleting, then passes the
            // tab's category, which cleanByType uses to pick the matching exported list.
            dialog = DialogUtil.showCleanDialog(CopyDetailActivity.this);
            fragments.get(mViewPager.getCurrentItem()).stopScrolling();
            presenter.cleanByType(fragments.get(mViewPager.getCurrentItem()).fragmentType);
        });
        mSeePosition.setOnClickListener(view -> DialogUtil.showPositionDialog(CopyDetailActivity.this));
        mTitle.setOnCheckBoxClickListener(view -> {
            if (fragments.isEmpty())
                return;
            ListFragment fragment = fragments.get(mViewPager.getCurrentItem());
            // selectAll receives true only when the title's checkbox status is 2 at the moment of
            // the click.
            fragment.selectAll(mTitle.getCheckStatus() == 2);
        });
    }


    @Override
    protected void initContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_copy_detail);
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);
        initData();
        initViews();
        presenter.loadData();
    }


    @Override
    public void onCheckStatusChanged(ListFragment fragment, int checkStatus) {
        checkStatusMap.put(fragment, checkStatus);
        updateCheckStatus();
    }

    @Override
    public void onSelectedSizeChanged(ListFragment fragment, long selectedSize) {
        sizeMap.put(fragment, selectedSize);
        updateCleanEnabled();
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    protected boolean isDoubleBackToExit() {
        return false;
    }

    public void updateCheckStatus() {
        // Only a status the current tab has already reported is applied; until then the title
        // checkbox keeps its previous state.
        Integer checkStatus = checkStatusMap.get(fragments.get(mViewPager.getCurrentItem()));
        if (checkStatus != null) {
            mTitle.setCheckStatus(checkStatus);
        }
    }

    public void updateCleanEnabled() {
        Long selectedSize = sizeMap.get(fragments.get(mViewPager.getCurrentItem()));
        if (selectedSize != null) {
            // Cleaning is enabled only when the current tab reports a nonzero selected size; a
            // report of 0 bytes disables the button.
            mClean.setEnabled(selectedSize != 0);
        }
    }

    @Override
    public void onLoadComplete() {
        mContent.setVisibility(View.VISIBLE);

        // The second argument is the category each tab lists, using the same numbers CopyPresenter
        // sorts by: 3 videos, 1 pictures, 4 documents, 2 audios, 5 others. The add order below has
        // to match tabTitles.
        ListFragment videoFragment = ListFragment.newInstance(-2, 3);
        ListFragment picFragment = ListFragment.newInstance(-2, 1);
        ListFragment fileFragment = ListFragment.newInstance(-2, 4);
        ListFragment audioFragment = ListFragment.newInstance(-2, 2);
        ListFragment otherFragment = ListFragment.newInstance(-2, 5);

        fragments.add(videoFragment);
        fragments.add(picFragment);
        fragments.add(fileFragment);
        fragments.add(audioFragment);
        fragments.add(otherFragment);

        // A limit of 5 with five pages keeps every fragment alive, so each one holds its selection
        // and can report its state while off screen.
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
                // Switching tabs refreshes the title checkbox and the clean button from the new
                // tab's stored values.
                updateCheckStatus();
                updateCleanEnabled();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posted so it runs only after the pager has taken its adapter; the progress bar is hidden
        // once the starting tab is chosen.
        mViewPager.post(() -> {
            for (int i = 0; i < fragments.size(); i++) {
                ListFragment fragment = fragments.get(i);
                // With no requested type the first tab with data is picked; otherwise it is the
                // tab whose type matches. For example, start(context, 4) opens index 2, the file
                // tab, and if nothing matches the pager stays on index 0.
                if (initialType == -1) {
                    if (fragment.hasData) {
                        mViewPager.setCurrentItem(i, false);
                        break;
                    }
                } else {
                    if (initialType == fragment.fragmentType) {
                        mViewPager.setCurrentItem(i, false);
                    }
                }
            }
            mProgressBar.setVisibility(View.GONE);
        });
    }

    @Override
    public void onDeleteComplete() {
        // Dismisses the dialog opened by the clean button, then reloads the visible tab, from
        // whose category cleanByType has removed the selected items.
        dialog.dismiss();
        ToastUtil.show(R.string.delete_success);
        fragments.get(mViewPager.getCurrentItem()).refresh();
    }
}
