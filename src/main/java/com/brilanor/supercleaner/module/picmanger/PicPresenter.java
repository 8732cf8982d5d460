/*
 * Loads media files into the four picture lists of CleanDataManager and deletes the selected items
 * of one list on request. loadItems empties the lists, receives items on the main thread, files
 * each one by its category, and calls setupFragments when the stream ends, even if it ends in an
 * error. cleanByType removes the selected items from the chosen list, deletes them, adds their
 * total size to the cleaned total and then calls onDeleteFinished.
 */
package com.brilanor.supercleaner.module.picmanger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.DataLoader;
import com.brilanor.supercleaner.data.entity.CleanItem;

import java.util.ArrayList;
import java.util.List;

public class PicPresenter implements PicContract.Presenter {

    private final PicContract.View2 view;
    private DisposableSubscriber<CleanItem> subscriber;

    public PicPresenter(PicContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadItems() {
        CleanDataManager dataManager = CleanDataManager.getInstance();
        // The lists are emptied before loading, so a reload does not add duplicates of earlier
        // items.
        dataManager.clearPicLists();

        // A raw DisposableSubscriber, which is why onNext receives Object and casts it.
        subscriber = new DisposableSubscriber() {
            @Override
            public void onError(Throwable e) {
                // An error ends loading the same way as completion
                dispose();
                onComplete();
            }

            @Override
            public void onComplete() {
                dispose();
                // Called with whatever was collected before the stream ended, including after an
                // error.
                view.setupFragments();
            }

            @Override
            public void onNext(Object o) {
                CleanItem item = (CleanItem) o;
                // The codes match the category codes used by the tabs; items with any other
                // category are dropped.
                switch (item.category) {
                    case 12:
                        dataManager.picCamera.add(item);
                        break;
                    case 14:
                        dataManager.picOther.add(item);
                        break;
                    case 11:
                        dataManager.picScreenshots.add(item);
                        break;
                    case 13:
                        dataManager.picVideos.add(item);
                        break;
                }
            }
        };
        DataLoader.loadMediaFiles().observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void cleanByType(int type) {
        Flowable<String> observable = Flowable.<String>create(emitter -> {
            List<CleanItem> picList = new ArrayList<>();
            List<CleanItem> deletePicList = new ArrayList<>();
            // An unknown type leaves the list empty, so nothing is deleted, 0 is added and
            // onDeleteFinished is still called.
            switch (type) {
                case 12:
                    picList = CleanDataManager.getInstance().picCamera;
                    break;
                case 14:
                    picList = CleanDataManager.getInstance().picOther;
                    break;
                case 11:
                    picList = CleanDataManager.getInstance().picScreenshots;
                    break;
                case 13:
                    picList = CleanDataManager.getInstance().picVideos;
                    break;
            }

            // Walks backwards so that a removal does not shift items not yet visited. Example: for
            // [a selected, b, c selected], c is removed at 2, b is kept at 1 and a is removed at
            // 0, giving [c, a].
            for (int i = picList.size() - 1; i >= 0; i--) {
                if (picList.get(i).selected) {
                    deletePicList.add(picList.remove(i));
                }
            }
            // The total is summed from each item's size before its delete call, whether or not the
            // file removal succeeds.
            long totalSize = 0L;
            for(CleanItem item : deletePicList){
                totalSize += item.size;
                item.delete();
            }
            CleanUtil.addCleanedSize(totalSize);
            // A single value is emitted, and it is what triggers onDeleteFinished.
            emitter.onNext("");
        }, BackpressureStrategy.BUFFER);
        // The delete work runs on the main thread, since it removes rows from the list a tab
        // shows, and the result is delivered there too.
        observable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    view.onDeleteFinished();
                });
    }

}
