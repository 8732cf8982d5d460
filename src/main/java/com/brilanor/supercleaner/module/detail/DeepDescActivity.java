/*
 * Lists one media kind, picked by the type extra (1 picture, 2 audio, 3 video, 4 file), from
 * CleanDataManager's grouped lists, with group header rows above their files. Pictures and videos
 * use a three-column grid in which headers span the whole row, while audio and files use a
 * vertical list with an animated adapter. Checks on headers, on files or on the title check box
 * lead to updateCheckStatus or updateSelectedSize, which recompute the selected size shown on the
 * clean and copy buttons. The clean button walks the adapter's rows on the main thread, removing
 * them, then closes the screen; the copy button exports every row through a DeletePresenter with a
 * progress dialog.
 */
package com.brilanor.supercleaner.module.detail;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilanor.supercleaner.base.util.AudioUtil;
import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.DialogUtil;
import com.brilanor.supercleaner.base.util.FileSizeUtil;
import com.brilanor.supercleaner.base.util.FileUtil;
import com.brilanor.supercleaner.base.util.LogUtil;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.base.util.StatusBarUtils;
import com.brilanor.supercleaner.base.util.ToastUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.brilanor.supercleaner.data.entity.CleanItem;
import com.brilanor.supercleaner.module.BaseActivity;
import com.brilanor.supercleaner.module.export.CopyDetailActivity;
import com.brilanor.supercleaner.module.export.DeletePresenter;
import com.brilanor.supercleaner.module.export.ExportContract;
import com.brilanor.supercleaner.module.picviewer.PicViewActivity;
import com.brilanor.supercleaner.widget.CustomCheckBox;
import com.brilanor.supercleaner.widget.CustomTitle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbevex.simpletools.memoryoptimize.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepDescActivity extends BaseActivity implements ExportContract.ExportView {
    /**
     * Created by loadData through one of the two setup methods; the listener lambdas read it at
     * click time, so they see it even though bindListeners runs first.
     */
    private BaseQuickAdapter adapter;
    /**
     * The type extra; also passed on to CopyDetailActivity.
     */
    private int type;
    /**
     * Shown when cleaning starts and dismissed by the cleaning subscriber's onComplete.
     */
    private AlertDialog confirmDialog;
    /**
     * Observer used by startCleaning. onDestroy disposes it while it is not yet disposed.
     */
    private DisposableSubscriber<String> disposable;
    /**
     * Sum of selectedSize() over all group rows, recomputed by updateSelectedSize and
     * updateCheckStatus; the clean button does nothing while it is 0.
     */
    private long selectedSize;
    private ProgressDialog progressDialog;
    private ExportContract.ExportPresenter exporter;
    private int newUserFlag;

    @BindView(R.id.title_deep_detail)
    CustomTitle mTitle;
    @BindView(R.id.rv_deep_desc)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_confirm_bottom_navigation)
    TextView mButton;
    @BindView(R.id.tv_copy_bottom_navigation)
    TextView mCopy;
    @BindView(R.id.tv_view_bottom_navigation)
    TextView mCopyDetail;

    /**
     * loadData builds a list only for a type from 1 to 4.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, DeepDescActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void setupListAdapter(List<MultiItemEntity> list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new DeepDetailAnimAdapter(list);
        setupAdapterListeners();
    }

    /**
     * For a type outside 1 to 4, no adapter is created and the title is left unset.
     */
    private void loadData() {
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        }
        exporter = new DeletePresenter(this);
        switch (type) {
            case 1:
                mTitle.setTitle(getString(R.string.picture));
                setupGridAdapter(CleanDataManager.getInstance().pictureGroups);
                break;
            case 2:
                mTitle.setTitle(getString(R.string.audio));
                setupListAdapter(CleanDataManager.getInstance().audioGroups);

                break;
            case 3:
                mTitle.setTitle(getString(R.string.video));
                setupGridAdapter(CleanDataManager.getInstance().videoGroups);
                break;
            case 4:
                mTitle.setTitle(getString(R.string.file));
                setupListAdapter(CleanDataManager.getInstance().documentGroups);
                break;
        }
    }

    private void setupGridAdapter(List<MultiItemEntity> list) {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new DeepDetailAdapter(list);
        // Header rows take all 3 columns and file rows take 1, so a header followed by 5 pictures
        // lays out as a header row, a row of 3 and a row of 2.
        adapter.setSpanSizeLookup((gridLayoutManager, position) -> {
            if (list.get(position) instanceof AppGroupItem)
                return 3;
            return 1;
        });
        setupAdapterListeners();
    }

    private void bindListeners() {
        mTitle.setOnBackClickListener(v -> {
            reportResult();
            finish();
        });
        mTitle.setOnDoubleClickListener(v -> {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
        });
        // Applies the title check box's status to every group row, then redraws the list and
        // refreshes the totals through updateSelectedSize.
        mTitle.setOnCheckBoxClickListener(v -> {
            if (adapter != null) {
                List<MultiItemEntity> list = adapter.getData();
                for (Object item : list) {
                    if (item instanceof AppGroupItem) {
                        ((AppGroupItem) item).setSelectState(mTitle.getCheckStatus());
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectedSize();
                }

            }
        });
        mButton.setOnClickListener(v -> {
            if (selectedSize != 0) {
                showConfirmDialog();
                // The dialog opened just above is dismissed in onComplete() below, after the removal ends
                // or fails.
                startCleaning();
            }
        });
        // Exports the adapter's whole data list, header rows included, after the progress dialog
        // is shown.
        mCopy.setOnClickListener(v -> {
            showExportProgress();
            exporter.exportItems(adapter.getData());
        });
        mCopyDetail.setOnClickListener(v -> CopyDetailActivity.start(this, type));

        // Reads start_count into newUserFlag: 0 when it equals 1, and 1 otherwise.
        loadNewUserFlag();
    }

    private void showConfirmDialog() {
        confirmDialog = DialogUtil.showCleanDialog(this);
    }

    private void startCleaning() {

        // onError prints the stack trace and then falls through to onComplete, so the dialog is
        // dismissed, the list redrawn and the screen closed whether the walk ends normally or
        // fails.
        disposable = new DisposableSubscriber<String>() {
            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                onComplete();
            }

            @Override
            public void onComplete() {
                confirmDialog.dismiss();
                adapter.notifyDataSetChanged();
                finish();
            }
        };

        Flowable.<String>create(emitter -> {
            // Walks from the last index down, so removing entry i leaves the indexes still to
            // visit unchanged. It stops as soon as emitter.isCancelled() returns true.
            for (int i = adapter.getData().size() - 1; i >= 0; i--) {
                if (emitter.isCancelled())
                    return;
                LogUtil.log(i + "");
                Object item = adapter.getData().get(i);
                // A group row is collapsed first if it is expanded, then dropped only when
                // deleteSelected() returns true; any other row is dropped unconditionally. Since
                // rows after i were visited first, an expanded group's file rows are already gone
                // by the time its header is reached.
                if (item instanceof AppGroupItem) {
                    if (((AppGroupItem) item).isExpanded()) {
                        adapter.collapse(i, false, false);
                    }
                    if (((AppGroupItem) item).deleteSelected()) {
                        adapter.getData().remove(i);
                    }
                } else {
                    adapter.getData().remove(i);
                }
            }
            // Reached only when the walk was not cancelled, and it triggers the subscriber's
            // onComplete.
            emitter.onComplete();

        }, BackpressureStrategy.BUFFER)
                // The loop collapses and removes the adapter's own rows, so it runs on the main
                // thread that the list is drawn on.
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposable);
    }

    private void updateSelectedSize() {
        // Computes the same sum as updateCheckStatus but leaves the title check box alone; for
        // example, groups selecting 300 and 200 bytes give 500, the clean label shows it
        // formatted, and copy is enabled.
        selectedSize = 0;
        for (Object o : adapter.getData()) {
            if (o instanceof AppGroupItem) {
                selectedSize += ((AppGroupItem) o).selectedSize();
            }
        }
        mButton.setText(String.format(getString(R.string.button_clean), FileSizeUtil.formatSize(selectedSize)));
        mCopy.setEnabled(selectedSize != 0);
    }

    private void updateCheckStatus() {
        selectedSize = 0;
        int total = 0;
        int amount = 0;
        // The title takes status 1 as soon as any group reports 1. Otherwise the code counts
        // groups at 0: all of them gives 0, none gives 2, and a mix gives 1. For example, states
        // 0, 2 and 2 give amount 1 of total 3, so the title shows 1. With no group rows, amount
        // equals total at 0, so the title shows 0.
        int checkStatus = -1;
        for (Object o : adapter.getData()) {
            if (o instanceof AppGroupItem) {
                total++;
                selectedSize += ((AppGroupItem) o).selectedSize();
                if (((AppGroupItem) o).selectState() == 0) {
                    amount++;
                }
                if (((AppGroupItem) o).selectState() == 1) {
                    checkStatus = 1;
                }
            }
        }
        mButton.setText(String.format(getString(R.string.button_clean), FileSizeUtil.formatSize(selectedSize)));
        mCopy.setEnabled(selectedSize != 0);
        if (checkStatus != -1) {
            mTitle.setCheckStatus(checkStatus);
        } else {
            if (amount == total) {
                mTitle.setCheckStatus(0);
            } else if (amount == 0) {
                mTitle.setCheckStatus(2);
            } else {
                mTitle.setCheckStatus(1);
            }
        }
    }

    private void setupAdapterListeners() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Only file rows react to a tap: category 2 plays audio through FileUtil.playAudio,
            // category 1 opens the picture viewer, and any other category opens the file by its
            // path.
            if (adapter.getItem(position) instanceof CleanItem) {
                CleanItem item = (CleanItem) adapter.getItem(position);
                if (item.category == 2) {
                    FileUtil.playAudio(this.adapter, item, position);
                } else if (item.category == 1) {//点击图片群组中的子项时，需要知道图片的分组信息，即分组索引和组内索引
                    // Walks up to the nearest header; the index inside that group is position - i
                    // - 1, so a header at 4 and a tap at 7 give index 2 in that group's files.
                    for (int i = position; i >= 0; i--) {
                        Object o = adapter.getData().get(i);
                        if (o instanceof AppGroupItem) {
                            PicViewActivity.start(this, position - i - 1, ((AppGroupItem) o).files);
                            return;
                        }
                    }
                } else {
                    FileUtil.openFile(item.path, this);
                }
            }
        });
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view instanceof CustomCheckBox) {
                Object o = adapter.getItem(position);
                if (o instanceof AppGroupItem) {
                    ((AppGroupItem) o).setSelectState(((CustomCheckBox) view).getCheckStatus());
                    if (((AppGroupItem) o).isExpanded()) {
                        this.adapter.notifyItemRangeChanged(position + 1, ((AppGroupItem) o).getSubItems().size());
                    }
                }
                if (o instanceof CleanItem) {
                    ((CleanItem) o).selected = ((CustomCheckBox) view).getCheckStatus() == 2;
                    // Redraws every header row from this position up to the top of the list, which
                    // includes this file's own group header.
                    int index = position;
                    while (true) {
                        if (index >= 0) {
                            if (this.adapter.getData().get(index) instanceof AppGroupItem) {
                                this.adapter.notifyItemChanged(index);
                            }
                            index--;
                        } else
                            break;
                    }
                }
                updateCheckStatus();
            }
            // Returns true for every child click.
            return true;
        });
        mRecyclerView.setAdapter(adapter);
        // Runs once after the adapter is attached, so the title and the buttons show the initial
        // selection.
        updateCheckStatus();
    }


    private void showExportProgress() {
        // Built once and reused; it is not cancelable, so its single button, which calls
        // exporter.cancel(), is how an export is stopped.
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
        // The copy button shows the dialog before exportItems starts, so progressDialog exists by
        // the time progress arrives.
        progressDialog.setProgress(progress);
        progressDialog.setMax(max);
    }

    private void loadNewUserFlag() {
        newUserFlag = PrefUtil.getInt("start_count") == 1 ? 0 : 1;
    }

    private void reportResult() {
        Map<String, Object> map = new HashMap<>();
        // The value here is the integer 2.
        map.put("value", 2);
        Analytics.onEvent("sc_clean_result_show", map);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_deep_desc);
        StatusBarUtils.setStatusBar(this);
        ButterKnife.bind(this);

        // bindListeners runs before loadData creates the adapter; its listeners read adapter only
        // when they are clicked.
        bindListeners();
        loadData();
    }

    @Override
    protected boolean isDoubleBackToExit() {
        // Sends the result event, as the title's back button does, then returns false.
        reportResult();
        return false;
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

    @Override
    protected void onDestroy() {
        // Disposes it only while it is not yet disposed, then logs it.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            LogUtil.log("dispose");
        }
        // The static stopAnimators call runs whichever of the two adapter types this screen used.
        DeepDetailAnimAdapter.stopAnimators();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the shared AudioUtil instance each time the screen stops, after the superclass
        // call.
        AudioUtil.getInstance().release();
    }
}
