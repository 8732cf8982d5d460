/*
 * Shows one cleanup group from CleanDataManager.items, chosen by the position extra, by hosting a
 * ListFragment that draws the group's rows and reports selection changes back through
 * ListFragmentListener. The activity mirrors those reports in the title checkbox and the confirm
 * labels, and passes title-checkbox taps back down as selectAll. Category groups get a single
 * confirm button. Other groups get a bottom bar with confirm, a view link and a copy action, which
 * hands the list to a DeletePresenter and follows its progress through the ExportView callbacks.
 * Every exit path logs an analytics event and the result value.
 */
package com.brilanor.supercleaner.module.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.StatusBarUtils;
import com.brilanor.supercleaner.base.util.ToastUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroup2;
import com.brilanor.supercleaner.data.entity.CategoryEntity;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.export.CopyDetailActivity;
import com.brilanor.supercleaner.module.export.DeletePresenter;
import com.brilanor.supercleaner.module.export.ExportContract;
import com.brilanor.supercleaner.widget.CustomTitle;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类页面二级界面
 */
public class DetailActivity extends BaseActivity implements ListFragment.ListFragmentListener, ExportContract.ExportView {

    @BindView(R.id.title_detail)
    CustomTitle mTitle;
    @BindView(R.id.content_detail)
    FrameLayout mFrameLayout;

    @BindView(R.id.bt_desc_bottom)
    Button mButtonBottom;

    //底部导航
    @BindView(R.id.bottom_navigation)
    View mBottomNavigation;
    @BindView(R.id.tv_confirm_bottom_navigation)
    TextView mConfirm;
    @BindView(R.id.tv_view_bottom_navigation)
    TextView mCopyDetail;
    @BindView(R.id.tv_copy_bottom_navigation)
    TextView mCopy;

    private ListFragment listFragment;

    /**
     * 0 when the stored start_count is exactly 1, otherwise 1; sent as the "new" analytics value.
     */
    private int newFlag;
    /**
     * Last selected total reported by the fragment; it decides whether copy is enabled and is sent
     * as the "size2" value.
     */
    private long selectedSize;
    /**
     * Built on the first export and reused for later ones.
     */
    private ProgressDialog progressDialog;
    private ExportContract.ExportPresenter exporter;
    private int position;

    /**
     * position indexes CleanDataManager.items; a missing extra reads back as -1 and closes the
     * screen in initState.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Sends the event with the group's total size and name only when the entry is a CategoryEntity
     * or an AppGroup2; for any other entry type nothing is sent. For an AppGroup2 the name is
     * packageName and title joined with no separator.
     */
    private void trackEvent(String event) {
        Map<String, Object> values = new HashMap<>();
        values.put("new", newFlag);
        values.put("size2", FileSizeUtil.toKilobyteString(selectedSize));

        MultiItemEntity entity = CleanDataManager.getInstance().items.get(position);
        if (entity instanceof CategoryEntity) {
            values.put("size1", FileSizeUtil.toKilobyteString(((CategoryEntity) entity).totalSize()));
            values.put("name", ((CategoryEntity) entity).title);
            Analytics.onEvent(event, values);
        }

        if (entity instanceof AppGroup2) {
            values.put("size1", FileSizeUtil.toKilobyteString(((AppGroup2) entity).computeTotalSize()));
            values.put("name", ((AppGroup2) entity).packageName + ((AppGroup2) entity).title);
            Analytics.onEvent(event, values);
        }
    }

    @Override
    protected boolean isDoubleBackToExit() {
        trackEvent("sc_sc_other_detail_dp_back");
        reportResult();
        return false;
    }

    private void initState() {
        position = getIntent().getIntExtra("position", -1);

        if (position == -1) {
            finish();
        }

        if (PrefUtil.getInt("start_count") == 1) {
            newFlag = 0;
        } else {
            newFlag = 1;
        }

        // Created here so that the copy action and the dialog button set up later have a presenter
        // to call.
        exporter = new DeletePresenter(this);
    }

    private void setupViews() {
        // The title back arrow, the bottom button and the confirm text each log, report the result
        // and close; only the logged event differs.
        mTitle.setOnBackClickListener(view -> {
            trackEvent("sc_sc_other_detail_backbutton");
            reportResult();
            finish();
        });

        // Guarded because listFragment is only assigned further down in this method.
        mTitle.setOnDoubleClickListener(view -> {
            if (listFragment != null) listFragment.scrollToTop();
        });

        mButtonBottom.setOnClickListener(view -> {
            trackEvent("sc_sc_other_detail_confirm");
            reportResult();
            finish();
        });

        mConfirm.setOnClickListener(v -> {
            trackEvent("sc_sc_other_detail_confirm");
            reportResult();
            finish();
        });

        // The dialog is shown before the export starts so onProgress finds a dialog to update;
        // every row in the adapter is passed to the presenter.
        mCopy.setOnClickListener(v -> {
            List items = listFragment.adapter.getData();
            showExportDialog();
            exporter.exportItems(items);
        });

        // Opens CopyDetailActivity with the value 5.
        mCopyDetail.setOnClickListener(v -> CopyDetailActivity.start(this, 5));

        // A status of 2 after the tap checks every row; 0 or 1 clears every row.
        mTitle.setOnCheckBoxClickListener(view -> {
            if (listFragment != null) {
                listFragment.selectAll(mTitle.getCheckStatus() == 2);
            }
        });

        // A CategoryEntity gets the single bottom button; an AppGroup2 or any other entry gets the
        // navigation bar.
        MultiItemEntity multiItemEntity = CleanDataManager.getInstance().items.get(position);
        if (multiItemEntity instanceof CategoryEntity) {
            mBottomNavigation.setVisibility(View.GONE);
            mButtonBottom.setVisibility(View.VISIBLE);
        } else {
            mBottomNavigation.setVisibility(View.VISIBLE);
            mButtonBottom.setVisibility(View.GONE);
        }

        // With a position of 0 or more the fragment reads items.get(position), so the type
        // argument -1 is not used on that path.
        listFragment = ListFragment.newInstance(position, -1);
        getSupportFragmentManager().beginTransaction().add(R.id.content_detail, listFragment).commit();
    }

    private void showExportDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(App.getContext().getString(R.string.exporting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog can't be dismissed by back or an outside touch, so this button is the way
            // to stop the export from the UI.
            progressDialog.setButton(getString(R.string.warning_no), (dialog, which) -> {
                exporter.cancel();
            });
        }
        progressDialog.show();
    }

    /**
     * Called by the presenter; progressDialog is set here only because showExportDialog runs
     * before exportItems starts.
     */
    @Override
    public void onProgress(int progress, int max) {
        progressDialog.setProgress(progress);
        progressDialog.setMax(max);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Views must be bound before setupViews runs, and initState must run first because
        // setupViews reads position and exporter.
        setContentView(R.layout.activity_detail);
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);
        initState();
        setupViews();
    }

    @Override
    public void onCheckStatusChanged(ListFragment fragment, int checkStatus) {
        mTitle.setCheckStatus(checkStatus);
    }

    @Override
    public void onSelectedSizeChanged(ListFragment fragment, long size) {
        selectedSize = size;
        // Both confirm labels get the same formatted size, so whichever bar is visible stays
        // current.
        mButtonBottom.setText(String.format(getString(R.string.confirm), FileSizeUtil.formatSize(size)));
        mConfirm.setText(String.format(getString(R.string.confirm), FileSizeUtil.formatSize(size)));
        // Copy is enabled only while the selected total is non-zero; a selection made only of
        // zero-size rows also leaves it disabled.
        mCopy.setEnabled(selectedSize != 0);
    }

    @Override
    public void onTitleChanged(String title) {
        mTitle.setTitle(title);
    }

    /**
     * 上报结果值 3
     */
    public void reportResult() {
        // Called on every exit path: back press, title back, and both confirm controls.
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("value", "3");
        Analytics.onEvent("liang_sc_result", values);
    }

    @Override
    public void onComplete() {
        // The dialog may already be closed, so it is dismissed only while it is showing.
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

        // On failure the progress dialog closes and the failure dialog is shown in place of the
        // success toast.
        DialogUtil.showExportFailedDialog(this);
    }
}
