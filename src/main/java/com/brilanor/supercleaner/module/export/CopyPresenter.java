/*
 * Loads the categorized exported files into CleanDataManager's five exported lists and deletes the
 * selected items of one list. loadData empties the lists, then sorts each item that ExportHelper
 * emits into a list by its category, on the main thread, and tells the view when the stream ends.
 * cleanByType removes the selected items from one list, deletes them, adds their total size to the
 * cleaned total and then tells the view.
 */
package com.brilanor.supercleaner.module.export;

import io.reactivex.subscribers.DisposableSubscriber;

import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.export.ExportHelper;
import com.brilanor.supercleaner.data.entity.CleanItem;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class CopyPresenter implements CleanContract.CleanPresenter {
    private final CleanContract.CleanView view;
    private DisposableSubscriber<CleanItem> subscriber;

    public CopyPresenter(CleanContract.CleanView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        CleanDataManager dataManager = CleanDataManager.getInstance();

        // Emptying the lists first keeps a second load from appending duplicates to the lists the
        // tabs show.
        dataManager.clearExportedFiles();
        subscriber = new DisposableSubscriber() {
            public void onNextItem(CleanItem item) {
                // Categories outside 1 to 5 fall through the switch and are not stored.
                switch (item.category) {
                    case 1: {
                        dataManager.exportedPictures.add(item);
                        break;
                    }
                    case 2: {
                        dataManager.exportedAudios.add(item);
                        break;
                    }
                    case 3: {
                        dataManager.exportedVideos.add(item);
                        break;
                    }
                    case 4: {
                        dataManager.exportedDocuments.add(item);
                        break;
                    }
                    case 5: {
                        dataManager.exportedOthers.add(item);
                        break;
                    }
                }
            }

            @Override
            public void onComplete() {
                dispose();
                view.onLoadComplete();
            }

            @Override
            public void onError(Throwable e) {
                dispose();
                // An error is handled like completion: the view still gets onLoadComplete and
                // shows whatever items arrived before the failure.
                this.onComplete();
            }

            @Override
            public void onNext(Object o) {
                onNextItem((CleanItem) o);
            }
        };
        ExportHelper.getCategorizedFiles()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void cleanByType(int type) {
        // Runs on the main thread, since it removes rows from the list a tab shows, and the result
        // is delivered there too.
        Flowable.create(emitter -> {
            List<CleanItem> srcList = new ArrayList<>();
            List<CleanItem> targetList = new ArrayList<>();
            // An unknown type leaves srcList as the empty list above, so nothing is deleted, but
            // the view still receives onDeleteComplete.
            switch (type) {
                case 1:
                    srcList = CleanDataManager.getInstance().exportedPictures;
                    break;
                case 2:
                    srcList = CleanDataManager.getInstance().exportedAudios;
                    break;
                case 3:
                    srcList = CleanDataManager.getInstance().exportedVideos;
                    break;
                case 4:
                    srcList = CleanDataManager.getInstance().exportedDocuments;
                    break;
                case 5:
                    srcList = CleanDataManager.getInstance().exportedOthers;
                    break;
            }
            //倒序移除源list里选中的项目
            for (int i = srcList.size() - 1; i >= 0; i--) {
                if (srcList.get(i).selected) {
                    // Walking from the end means a removal never shifts an index not yet visited.
                    // For [a, b, c] with a and c selected, i=2 takes c, i=1 keeps b and i=0 takes
                    // a, leaving [b] and a targetList of [c, a].
                    targetList.add(srcList.remove(i));
                }
            }
            long totalSize = 0;
            for (CleanItem item : targetList) {
                totalSize += item.size;
                item.delete();
            }
            // Adds the summed size of every removed item; for example, items of 2 MB and 3 MB add
            // 5 MB to the cleaned size.
            CleanUtil.addCleanedSize(totalSize);
            // A single item is emitted and the stream never completes, so the subscriber's only
            // job is to forward that one item to onDeleteComplete.
            emitter.onNext("");
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> view.onDeleteComplete());
    }

}
