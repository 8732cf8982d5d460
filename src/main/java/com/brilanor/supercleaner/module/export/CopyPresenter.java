package com.brilanor.supercleaner.module.export;

import a.a.h.a_2;

import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.export.ExportHelper;
import com.brilanor.supercleaner.data.model.CleanItem;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the CleanDataManager lists by type and deletes checked items from them.
 */
public class CopyPresenter implements CleanContract.CleanPresenter {
    private final CleanContract.CleanView view;
    private a_2<CleanItem> subscriber;

    public CopyPresenter(CleanContract.CleanView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        CleanDataManager dataManager = CleanDataManager.getInstance();

        // Clears earlier results so a reload does not add duplicate items.
        dataManager.reset();
        subscriber = new a_2() {
            public void onNextItem(CleanItem item) {
                // Items with a type outside 1 to 5 are dropped.
                switch (item.type) {
                    case 1: {
                        dataManager.type1Items.add(item);
                        break;
                    }
                    case 2: {
                        dataManager.type2Items.add(item);
                        break;
                    }
                    case 3: {
                        dataManager.type3Items.add(item);
                        break;
                    }
                    case 4: {
                        dataManager.type4Items.add(item);
                        break;
                    }
                    case 5: {
                        dataManager.type5Items.add(item);
                        break;
                    }
                }
            }

            @Override
            public void a_() {
                a();
                view.onLoadComplete();
            }

            @Override
            public void a(Throwable e) {
                // An error is handled like completion, so the screen still shows whatever was
                // loaded before the failure.
                a();
                this.a_();
            }

            @Override
            public void a_(Object o) {
                onNextItem((CleanItem) o);
            }
        };
        ExportHelper.getCategorizedFiles()
                .a(AndroidSchedulers.mainThread())
                .a(subscriber);
    }

    @Override
    public void cleanByType(int type) {
        // Runs on a background scheduler, and the result is delivered on the main thread.
        Flowable.create(emitter -> {
            List<CleanItem> srcList = new ArrayList<>();
            List<CleanItem> targetList = new ArrayList<>();
            // An unknown type leaves srcList empty, so nothing is deleted, but completion is still
            // reported.
            switch (type) {
                case 1:
                    srcList = CleanDataManager.getInstance().type1Items;
                    break;
                case 2:
                    srcList = CleanDataManager.getInstance().type2Items;
                    break;
                case 3:
                    srcList = CleanDataManager.getInstance().type3Items;
                    break;
                case 4:
                    srcList = CleanDataManager.getInstance().type4Items;
                    break;
                case 5:
                    srcList = CleanDataManager.getInstance().type5Items;
                    break;
            }
            //倒序移除源list里选中的项目
            for (int i = srcList.size() - 1; i >= 0; i--) {
                if (srcList.get(i).checked) {
                    targetList.add(srcList.remove(i));
                }
            }
            long totalSize = 0;
            for (CleanItem item : targetList) {
                totalSize += item.size;
                // The size is counted whether or not the delete succeeds.
                item.delete();
            }
            CleanUtil.addCleanedSize(totalSize);
            // A single dummy event is emitted as the signal that deletion is done.
            emitter.onNext("");
        }, BackpressureStrategy.BUFFER)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a((Consumer<Object>) o -> view.onDeleteComplete());
    }

}
