/*
 * Runs the home screen of a cleaner: it starts a scan, shows the results as rows of a list that
 * grows while the scan runs, and cleans the selected rows when the bottom button is pressed.
 * initContent binds the views, then initAll sets up data, toolbar, list and button, and only then
 * starts the scan. The scanner calls back with addCategoryItem, addAppItem and addWechatItem,
 * which fill or insert rows of the shared list, and with the finish callbacks. onScanFinished
 * completes the screen only after both onMainScanFinished and onWechatScanFinished have run. Until
 * then the clean button acts as a stop button.
 */
package com.brilanor.supercleaner.module.home;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.util.AppUpdateUtil;
import com.brilanor.supercleaner.base.util.AdIds;
import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.base.util.DensityUtil;
import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.LogUtil;
import com.brilanor.supercleaner.base.util.NetworkUtil;
import com.brilanor.supercleaner.base.util.DisplayLauncher;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.ShareUtil;
import com.brilanor.supercleaner.base.util.MemoryGradients;
import com.brilanor.supercleaner.base.util.ToastUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.entity.CategoryEntity;
import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.data.entity.DividerEntity;
import com.brilanor.supercleaner.data.entity.ProfessionalEntity;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.detail.CarefulDetailActivity;
import com.brilanor.supercleaner.module.detail.DetailActivity;
import com.brilanor.supercleaner.module.export.CopyDetailActivity;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.brilanor.supercleaner.widget.CustomItemAnimator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.statistics.agent.StatisticsAgent;
import com.calbevex.simpletools.memoryoptimize.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Home screen that shows scan results as a list and drives the scan through the field named
 * presenter. It implements SweeperContract.View2 itself, so the scanner calls back into this
 * activity. The list is cleanManager.items, shared with the adapter, so every insert or change in
 * that list must be followed by a matching adapter notify call.
 */
public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, SweeperContract.View2 {

    @BindView(R.id.tv_home_size_suffix)
    TextView mTextViewSizeSuffix;
    @BindView(R.id.progressbar_home_title)
    ProgressBar mProgressBar;
    @BindView(R.id.collapsing_toolbar_layout_home)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.expand_title_app_name)
    TextView mTextViewTitle;
    @BindView(R.id.cl_home)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.toolbar_home)
    Toolbar mToolbarHome;
    @BindView(R.id.appbar_layout_home)
    AppBarLayout mAppBarLayoutHome;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.recyclerview_home_result)
    RecyclerView mRecyclerView;
    @BindView(R.id.bt_home_bottom_clean)
    Button mButtonClean;

    /**
     * Created in initData with this activity as its view. onDestroy stops the scan and sets it to
     * null.
     */
    private SweeperContract.Presenter presenter;
    private HomeAdapter adapter;
    /**
     * Files from addWechatItem that arrive before the main scan has finished. onScanFinished
     * places and clears them.
     */
    private List<CleanItem> pendingWechatFiles;
    /**
     * Set by onMainScanFinished. Row clicks and checkbox clicks are ignored until it is true, and
     * the clean button stops the scan while it or wechatScanDone is false.
     */
    private boolean mainScanDone;
    private boolean wechatScanDone;
    private CleanDataManager cleanManager;

    /**
     * Makes addSpecialItems run once, on the first addAppItem call, so the extra header and
     * divider are inserted only once.
     */
    private boolean specialItemsAdded;
    /**
     * Time of the last row redraw in addAppItem. It starts at 0, so the first file that joins a
     * group always redraws.
     */
    private long lastJunkUpdateTime;
    /**
     * Counts the calls to addAppItem that tried to start a new group, including ones where
     * AppGroup.create returned null. It is saved under "special_count" when the main scan ends.
     */
    private int specialCount;
    /**
     * Set by refreshHeader. updateTotalSize skips a header redraw if the last one was 10 ms ago or
     * less.
     */
    private long lastRefreshTime;
    private MenuItem versionMenuItem;
    private AlertDialog updateDialog;

    /**
     * Recomputed on each updateCleanButton call and reported by the clean click, so it holds the
     * total from the last recount.
     */
    private long selectedSize;

    private String newVersionTitle;


    /**
     * Recounts the selected bytes from every CategoryEntity row and every child of each AppGroup
     * row. ProfessionalEntity rows are not counted. For example, a category with 3 MB selected and
     * an app child with 2 MB selected give 5 MB, and the button shows that text enabled. A total
     * of 0 disables it.
     */
    private void updateCleanButton(boolean needPopUpDialog) {
        selectedSize = 0;
        for(MultiItemEntity i: cleanManager.items){
            if (i instanceof CategoryEntity){
                selectedSize += ((CategoryEntity) i).selectedSize();
            }
            if (i instanceof AppGroup){
                for (AppGroup2 j: ((AppGroup) i).children){
                    selectedSize += j.selectedSize();
                    // With needPopUpDialog set, the warning is shown once for each careful child
                    // whose select state is not 0, so two selected careful children show it twice.
                    if(needPopUpDialog) {
                        if (j.careful && j.selectState() != 0) {
                            DialogUtil.showProfessionalWarning(this);
                        }
                    }
                }
            }
        }

        mButtonClean.setEnabled(selectedSize != 0);
        mButtonClean.setText(String.format(getString(R.string.button_clean), FileSizeUtil.formatSize(selectedSize)));
    }

    /**
     * initData must run first, because initToolbar reads cleanManager.totalSize and
     * initRecyclerView hands cleanManager.items to the adapter. startPresenter runs last so that
     * scan callbacks find the adapter and rows in place.
     */
    private void initAll() {
        initData();
        initToolbar();
        initRecyclerView();
        initCleanButton();
        startPresenter();
    }

    private void initData() {
        // The presenter gets this activity as its View2, which is how scan results come back to
        // the callbacks below.
        presenter = new CleanPresenterImpl(this);
        pendingWechatFiles = new ArrayList<>();
        cleanManager = CleanDataManager.getInstance();
    }

    private void initToolbar() {
        // The toolbar must be the support action bar before the drawer toggle is attached to it.
        // syncState makes the toggle icon match the drawer's current state.
        setSupportActionBar(mToolbarHome);
        mAppBarLayoutHome.setBackground(MemoryGradients.createBackgroundGradient(cleanManager.totalSize));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                mDrawerLayout, mToolbarHome, R.string.open_drawer, R.string.close_drawer);
        toggle.syncState();
        mDrawerLayout.addDrawerListener(toggle);
        versionMenuItem = mNavigationView.getMenu().findItem(R.id.nav_version_name);
        versionMenuItem.setTitle("  V 3.3.0.0");
        // A null tint list keeps the menu icons in their own colours instead of a shared tint.
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(this);
        // The first child of the NavigationView is taken as its menu list, only to hide its scroll
        // bar. It is null-checked in case that child is absent.
        NavigationMenuView menuView = (NavigationMenuView) mNavigationView.getChildAt(0);
        if (menuView != null) {
            menuView.setVerticalScrollBarEnabled(false);
        }
        mTextViewSizeSuffix.post(this::initSuffixOffset); // delay offset
    }

    /**
     * Moves the size suffix to its expanded-state margins, then, on every app bar offset change,
     * places it between the expanded and collapsed margins in proportion to how far the bar has
     * collapsed. percent is 0 when the bar is fully expanded and 1 when it is fully collapsed.
     */
    private void initSuffixOffset() {
        Resources resources = getResources();
        float marginTop = resources.getDimension(R.dimen.toolbar_app_suffix_margit_top);
        float marginLeft = resources.getDimension(R.dimen.toolbar_app_suffix_margit_left);
        float collapsedMarginTop = resources.getDimension(R.dimen.toolbar_app_suffix_margit_top_collapse);
        float collapsedMarginLeft = resources.getDimension(R.dimen.toolbar_app_suffix_margit_left_collapse);
        mTextViewSizeSuffix.offsetLeftAndRight((int) marginLeft);
        mTextViewSizeSuffix.offsetTopAndBottom((int) marginTop);
        float offsetY = collapsedMarginTop - marginTop;
        float offsetX = collapsedMarginLeft - marginLeft;
        mAppBarLayoutHome.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            float percent = Math.abs((float) verticalOffset / mAppBarLayoutHome.getTotalScrollRange());
            // The title fades three times as fast as the bar collapses. It reaches alpha 0 at one
            // third collapsed, for example percent 0.2 gives alpha 0.4.
            mTextViewTitle.setAlpha(1.0F - (percent * 3));
            // The offset calls are relative, so the current position is subtracted to move the
            // view to an absolute target. For example, with marginLeft=20 and offsetX=10 at percent 0.5,
            // the target is 25.
            mTextViewSizeSuffix.offsetLeftAndRight((int) ((marginLeft + percent * offsetX) - mTextViewSizeSuffix.getLeft()));
            mTextViewSizeSuffix.offsetTopAndBottom((int) ((marginTop + percent * offsetY) - mTextViewSizeSuffix.getTop()));
        });

        // The platform status_bar_height dimension is looked up by name. If it is not found the id
        // is 0 and no padding is added. The top padding keeps the app bar's content below the
        // status bar.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        mAppBarLayoutHome.measure(0, 0);
        mAppBarLayoutHome.setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * The default rows are loaded before the adapter is built over the same list, so the first
     * layout already shows the header, the four categories and the divider. Change animations are
     * turned off, so the frequent notifyItemChanged calls during a scan redraw the row in place.
     */
    private void initRecyclerView() {
        loadDefaultItems();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        CustomItemAnimator customItemAnimator = new CustomItemAnimator();
        customItemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(customItemAnimator);
        adapter = new HomeAdapter(cleanManager.items);
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            if (!mainScanDone) {
                return;
            }
            presenter.reportItemClick(position);
            // The casts show the view types used here: 2 is a CategoryEntity, 3 an AppGroup and 4
            // an AppGroup2 child. A category opens its detail screen only if it found something. A
            // careful child opens CarefulDetailActivity, and any other child opens DetailActivity.
            switch (adapter.getItemViewType(position)) {
                case 2: {
                    CategoryEntity group = (CategoryEntity) adapter.getItem(position);
                    if (group.totalSize() > 0) {
                        DetailActivity.start(this, position);
                    }
                    break;
                }
                case 3: {
                    AppGroup group = (AppGroup) adapter.getItem(position);
                    // The arrow is set to the state the group is about to enter, so it is flipped
                    // before the expand or collapse.
                    view.findViewById(R.id.iv_expanded).setSelected(!group.isExpanded());
                    if (group.isExpanded()) {
                        view.findViewById(R.id.iv_grey_expanded).setVisibility(View.GONE);
                        adapter.collapse(position, false);
                    } else {
                        view.findViewById(R.id.iv_grey_expanded).setVisibility(View.VISIBLE);
                        adapter.expand(position);
                    }
                    break;
                }
                case 4: {
                    AppGroup2 item = (AppGroup2) adapter.getItem(position);
                    if (item.careful) {
                        CarefulDetailActivity.start(this, position);
                    } else {
                        DetailActivity.start(this, position);
                    }
                    break;
                }
            }
        });

        // Checkbox clicks copy the checkbox state into the row's entity, redraw the rows that
        // depend on it, then redraw every ProfessionalEntity row and recount the button. The click
        // is always reported as handled.
        adapter.setOnItemChildClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            if (!mainScanDone) {
                return true;
            }
            presenter.reportCheckboxClick(position, ((CustomCheckBox) view).getCheckStatus());
            MultiItemEntity group = cleanManager.items.get(position);
            switch (group.getItemType()) {
                case 1:
                    ((ProfessionalEntity) group).setSelectState(((CustomCheckBox) view).getCheckStatus());
                    // A header change redraws the whole list.
                    adapter.notifyDataSetChanged();
                    break;

                case 2:
                    ((CategoryEntity) group).setSelectState(((CustomCheckBox) view).getCheckStatus());
                    break;

                case 3:
                    ((AppGroup) group).setSelectState(((CustomCheckBox) view).getCheckStatus());
                    if (((AppGroup) group).isExpanded()) {
                        // An expanded app group redraws its child rows, which follow it directly.
                        // A collapsed group has no child rows shown to redraw.
                        adapter.notifyItemRangeChanged(position + 1, ((AppGroup) group).getSubItems().size());
                    }
                    break;

                case 4:
                    ((AppGroup2) group).setSelectState(((CustomCheckBox) view).getCheckStatus());
                    // The row redrawn for a child's change is two rows back for a careful child
                    // and one row back otherwise.
                    if(((AppGroup2) group).careful){
                        adapter.notifyItemChanged(position - 2);
                    }else{
                        adapter.notifyItemChanged(position - 1);
                    }
                    break;
            }
            refreshChangedItems();
            // true here lets updateCleanButton warn about selected careful items after a user
            // click. Scan-end and resume recounts pass false.
            updateCleanButton(true);
            return true;
        });

        adapter.bindToRecyclerView(mRecyclerView);
        View view = new View(this);
        // A blank 70 dp footer row adds empty space after the last item.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(70.0F)));
        adapter.addFooterView(view);
    }

    /**
     * Redraws each ProfessionalEntity row. After addSpecialItems there are two, one at row 0 and
     * the original one two rows further down.
     */
    private void refreshChangedItems() {
        for(int i = 0; i < adapter.getData().size(); i++){
            if (adapter.getData().get(i) instanceof ProfessionalEntity){
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Resets the shared list to a fixed layout: a professional header, then four categories in a
     * set order, then a placeholder. The group indexes used by addCategoryItem and onCategoryScanFinished (2 and
     * 3) depend on this order.
     */
    private void loadDefaultItems() {
        // The list is cleared first, so the rows always start from this fixed set of six.
        cleanManager.clearAll();
        cleanManager.items.add(new ProfessionalEntity(1));
        cleanManager.items.add(new CategoryEntity(getString(R.string.system_cache), getResources().getDrawable(R.mipmap.other_item_cache)));
        cleanManager.items.add(new CategoryEntity(getString(R.string.unloading), getResources().getDrawable(R.mipmap.other_item_unloading)));
        cleanManager.items.add(new CategoryEntity(getString(R.string.garbage_pack), getResources().getDrawable(R.mipmap.other_item_app)));
        cleanManager.items.add(new CategoryEntity(getString(R.string.clean_memory), getResources().getDrawable(R.mipmap.other_item_memory)));
        cleanManager.items.add(new DividerEntity());
    }

    /**
     * Puts a second header and a divider above all current rows, which shifts every row down by
     * two. Each insert is notified separately to keep the adapter in step. The scroll to row 0
     * brings the new header into view.
     */
    private void addSpecialItems() {
        specialItemsAdded = true;
        cleanManager.items.add(0, new ProfessionalEntity(2));
        cleanManager.items.add(1, new DividerEntity());
        adapter.notifyItemInserted(0);
        adapter.notifyItemInserted(1);
        mRecyclerView.scrollToPosition(0);
    }

    private void initCleanButton() {
        // Until both scans have finished, the button stops the scan and reports stop reason 2,
        // while back reports 1. After both have finished, it disables itself so a second tap
        // cannot start another clean, clears the ad listener, cleans the selection and opens
        // SweeperActivity.
        mButtonClean.setOnClickListener(v -> {
            if (!mainScanDone || !wechatScanDone) {
                presenter.stopScan(true);
                presenter.reportScanStop(2);
            } else {
                mButtonClean.setEnabled(false);
                AdIds.setListener(null);
                presenter.cleanSelected();
                presenter.reportCleanClick(selectedSize);
                startActivity(new Intent(this, SweeperActivity.class));
            }
        });
    }

    private void startPresenter() {
        // CleanUtil.init is called before the scan starts.
        CleanUtil.init();
        presenter.startScan();
    }

    /**
     * Shows the number part of the total size as the collapsing title and its unit in the suffix
     * view. The background gradient is rebuilt from the same total.
     */
    private void refreshHeader() {
        lastRefreshTime = System.currentTimeMillis();
        FileSizeUtil.FormattedSize info = FileSizeUtil.formatSizeParts(cleanManager.totalSize);
        mCollapsingToolbarLayout.setTitle(info.value);
        mTextViewSizeSuffix.setText(info.unit);
        mAppBarLayoutHome.setBackground(MemoryGradients.createBackgroundGradient(cleanManager.totalSize));
    }

    /**
     * Does nothing until both scans have reported. It then places the held WeChat files as
     * addWechatItem does, marks rows 0 and 1 as finished, and refreshes the button and header.
     */
    private void onScanFinished() {
        // Returning early here makes the second of the two finish callbacks the one that completes
        // the screen, in either order.
        if (!mainScanDone || !wechatScanDone) {
            return;
        }
        LogUtil.log("mWxJunkFiles:" + pendingWechatFiles.size());
        for (CleanItem junk : pendingWechatFiles) {
            // Joins the com.tencent.mm group at row 1, or starts one there after another app's.
            addWechatItem(junk);
        }
        pendingWechatFiles.clear();
        LogUtil.log("mWxJunkFiles:" + pendingWechatFiles.size());
        presenter.reportScanResult();
        // Only the newest app group at row 1 is marked here. Older groups were marked when a newer
        // one took row 1.
        MultiItemEntity group = cleanManager.items.get(1);
        if (group instanceof AppGroup) {
            ((AppGroup) group).scanFinished = true;
            adapter.notifyItemChanged(1);
        }
        group = cleanManager.items.get(0);
        if (group instanceof ProfessionalEntity) {
            ((ProfessionalEntity) group).scanFinished = true;
            adapter.notifyItemChanged(0);
        }
        // The button is recounted without the careful warning, since no user choice is involved.
        updateCleanButton(false);
        mProgressBar.setVisibility(View.GONE);
        mRecyclerView.scrollToPosition(0);
        refreshHeader();
    }

    @Override
    public void onCategoryScanFinished(int groupIndex) {
        MultiItemEntity group = cleanManager.items.get(groupIndex);
        if (group instanceof CategoryEntity) {
            ((CategoryEntity) group).scanFinished = true;
            if (groupIndex == 3) {
                Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(((CategoryEntity) group).apps, (CategoryItem o1, CategoryItem o2) ->
                        collator.compare(o1.label, o2.label));
            }
        }
        adapter.notifyItemChanged(groupIndex);
    }

    @Override
    public void updateTotalSize(long totalSize) {
        cleanManager.totalSize += totalSize;
        if (System.currentTimeMillis() - lastRefreshTime > 10) {
            refreshHeader();
        }
    }

    @Override
    protected void initContent(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        initAll();
    }

    @Override
    public void addCategoryItem(CategoryItem item) {
        cleanManager.selectedSize += item.totalSize;
        int groupIndex = item.actionType;
        MultiItemEntity group = cleanManager.items.get(groupIndex);
        if (group instanceof CategoryEntity) {
            // Group 2 goes through addApp. The other groups append directly to their item list.
            if (groupIndex == 2) { // 未加载的 group 特殊处理
                ((CategoryEntity) group).addApp(item);
            } else {
                ((CategoryEntity) group).apps.add(item);
            }
        }
        adapter.notifyItemChanged(groupIndex);
        adapter.notifyItemChanged(0);
    }

    @Override
    public void showUpdateDialog(String versionString, String updateLog, String downloadLink, boolean force) {
        newVersionTitle = getString(R.string.new_version) + versionString;
        if (versionMenuItem != null) {
            versionMenuItem.setTitle(newVersionTitle);
        }

        boolean noLongerShow = PrefUtil.getBoolean("no_longer_show_update_dialog");
        if (force || !noLongerShow) {
            newVersionTitle = getString(R.string.new_version) + versionString;
            if (updateDialog == null || !updateDialog.isShowing()) {
                View dialogView = View.inflate(this, R.layout.update_dialog, null);
                TextView textViewDialog = dialogView.findViewById(R.id.title_dialog_update);
                LinearLayout layoutDialog = dialogView.findViewById(R.id.ll_dialog_update);
                CheckBox checkBoxDialog = dialogView.findViewById(R.id.checkbox_dialog_update);
                // Tapping anywhere on the checkbox row toggles the checkbox, and every toggle
                // writes the preference at once.
                layoutDialog.setOnClickListener(view -> checkBoxDialog.performClick());
                checkBoxDialog.setOnCheckedChangeListener((buttonView, isChecked) ->
                        PrefUtil.putBoolean("no_longer_show_update_dialog", isChecked));
                // A literal backslash-n in the log is turned into a real line break.
                textViewDialog.setText(updateLog.replace("\\n", "\n"));
                updateDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.new_version) + versionString)
                        .setView(dialogView)
                        .setPositiveButton(R.string.update, (dialog, which) -> {
                            // An empty or null link falls back to the app market.
                            if (!TextUtils.isEmpty(downloadLink)) {
                                AppUpdateUtil.openUrl(this, downloadLink);
                            } else {
                                AppUpdateUtil.openMarket();
                            }
                            dialog.dismiss();
                        }).setNegativeButton(R.string.ignore, (dialog, which) -> dialog.cancel()).create();
                updateDialog.show();
            }
        }
    }

    @Override
    public boolean addAppItem(CleanItem cache) {
        if (!specialItemsAdded) {
            addSpecialItems();
        }
        MultiItemEntity group = cleanManager.items.get(1);
        if (group instanceof AppGroup) {
            if (TextUtils.equals(((AppGroup) group).packageName, cache.packageName)) {
                ((AppGroup) group).addFile(cache);
                // While files stream into one group, rows 0 and 1 are redrawn at most about once
                // every 10 ms. The file itself is always added.
                if (System.currentTimeMillis() - lastJunkUpdateTime > 10) {
                    lastJunkUpdateTime = System.currentTimeMillis();
                    adapter.notifyItemChanged(1);
                    adapter.notifyItemChanged(0);
                }
                return true;
            }
            ((AppGroup) group).scanFinished = true;
            adapter.notifyItemChanged(1);
        }
        specialCount++;
        AppGroup newGroup = AppGroup.create(cache);
        // If AppGroup.create gives no group the file is dropped, but specialCount has already been
        // counted.
        if (newGroup == null) {
            return false;
        }
        cleanManager.items.add(1, newGroup);
        adapter.notifyItemInserted(1);
        adapter.notifyItemChanged(0);
        return false;
    }

    @Override
    public void onOtherScanFinished() {
        MultiItemEntity group = cleanManager.items.get(0);
        if (group instanceof ProfessionalEntity) {
            ((ProfessionalEntity) group).scanFinished = true;
            adapter.notifyItemChanged(0);
        }
        presenter.startSpecialScan();
    }

    @Override
    public void addWechatItem(CleanItem item) {
        if (mainScanDone) {
            MultiItemEntity group = cleanManager.items.get(1);
            if (group instanceof AppGroup) {
                if (((AppGroup) group).packageName.equals("com.tencent.mm")) {
                    ((AppGroup) group).addFile(item);
                    updateTotalSize(item.size);
                    adapter.notifyItemChanged(0);
                    adapter.notifyItemChanged(1);
                } else {
                    // The other app's group is done, as in addAppItem.
                    ((AppGroup) group).scanFinished = true;
                    adapter.notifyItemChanged(1);
                    AppGroup newGroup = AppGroup.create(item);
                    if (newGroup != null) {
                        updateTotalSize(item.size);
                        cleanManager.items.add(1, newGroup);
                        adapter.notifyItemInserted(1);
                        adapter.notifyItemChanged(0);
                    }
                }
            }
        } else {
            pendingWechatFiles.add(item);
        }
    }

    @Override
    public void onMainScanFinished() {
        // specialCount is saved before onScanFinished, which may run the held files through
        // addWechatItem.
        mainScanDone = true;
        PrefUtil.putInt("special_count", specialCount);
        onScanFinished();

    }

    @Override
    public void onWechatScanFinished() {
        wechatScanDone = true;
        onScanFinished();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stopScan(false);
            presenter = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back reports stop reason 1, then the normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.reportScanStop(1);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = -1;
        switch (item.getItemId()) {
            case R.id.nav_contact_us:
                id = 101;
                break;
            case R.id.nav_version_name:
                int versionCode = PrefUtil.getInt("version_code");
                if (33000 < versionCode) {
                    String versionStr = PrefUtil.getString("version_name");
                    String updateLog = PrefUtil.getString("update_log");
                    String downloadLink = PrefUtil.getString("download_link");
                    item.setTitle(getString(R.string.new_version) + versionStr);
                    showUpdateDialog(versionStr, updateLog, downloadLink, true);
                } else {
                    Toast.makeText(this, R.string.latest_version, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nav_update:
                if (NetworkUtil.isAvailable()) {
                    AppUpdateUtil.openMarket();
                } else {
                    ToastUtil.show(R.string.network_unavailable);
                }
                break;
            case R.id.nav_export:
                CopyDetailActivity.start(this, -1);
                break;
            case R.id.nav_rate:
                AppUpdateUtil.openMarket();
                AppUpdateUtil.setRated(true);
                break;
            case R.id.nav_share:
                ShareUtil.share(this, 3);
                break;
            case R.id.nav_about:
                id = 100;
                break;
            case R.id.nav_terms_and_privacy_policy:
                id = 102;
                break;
            case R.id.ux_improvement:
                id = 103;
                break;
            default:
                id = 100;
                break;
        }
        // This runs for every entry. Entries that do not set an id pass -1 to DisplayLauncher.startDisplayActivity.
        DisplayLauncher.startDisplayActivity(this, id);
        StatisticsAgent.onEvent(getClass().getName());
        mDrawerLayout.closeDrawers();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The home button toggles the drawer on the start side.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } else if (item.getItemId() == R.id.menu_share) {
            ShareUtil.share(this, 1);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (mainScanDone && wechatScanDone) {
            updateCleanButton(false);
        }
        if (cleanManager == null) {
            cleanManager = CleanDataManager.getInstance();
        }
        refreshHeader();
        presenter.reportHomeShown();
    }

}
