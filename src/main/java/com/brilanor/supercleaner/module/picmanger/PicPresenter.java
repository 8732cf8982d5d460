package com.brilanor.supercleaner.module.picmanger;

import a.a.c_2;
import a.a.h.a_2;

import com.brilanor.supercleaner.base.util.CleanUtil;
import com.brilanor.supercleaner.data.CleanDataManager;
import com.brilanor.supercleaner.data.DataLoader;
import com.brilanor.supercleaner.data.model.CleanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads pictures into the shared category lists in CleanDataManager and deletes the checked
 * entries from them.
 */
public class PicPresenter implements PicContract.Presenter {

    private final PicContract.View2 view;
    private a_2<CleanItem> subscriber;

    public PicPresenter(PicContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadItems() {
        CleanDataManager dataManager = CleanDataManager.getInstance();
        // The lists are cleared first so that a reload does not duplicate items.
        dataManager.clearPictureLists();

        subscriber = new a_2<CleanItem>() {
            @Override
            public void a(Throwable e) {
                // An error ends loading the same way as completion
                a();
                a_();
            }

            @Override
            public void a_() {
                a();
                view.setupFragments();
            }

            @Override
            public void a_(Object o) {
                CleanItem item = (CleanItem) o;
                switch (item.type) {
                    case 12:
                        dataManager.picCameraList.add(item);
                        break;
                    case 14:
                        dataManager.picOtherList.add(item);
                        break;
                    case 11:
                        dataManager.picShortsList.add(item);
                        break;
                    case 13:
                        dataManager.picVideoList.add(item);
                        break;
                }
            }
        };
        DataLoader.getInstance().loadPictures(a.a.a.b.a_2.a())
                .a(subscriber);
    }

    @Override
    public void loadItemsByType(int type) {
        c_2 observable = c_2.a(emitter -> {
            List<CleanItem> picList = new ArrayList<>();
            List<CleanItem> deletePicList = new ArrayList<>();
            // An unknown type leaves picList empty, so nothing is deleted but completion is still
            // reported.
            switch (type) {
                case 12:
                    picList = CleanDataManager.getInstance().picCameraList;
                    break;
                case 14:
                    picList = CleanDataManager.getInstance().picOtherList;
                    break;
                case 11:
                    picList = CleanDataManager.getInstance().picShortsList;
                    break;
                case 13:
                    picList = CleanDataManager.getInstance().picVideoList;
                    break;
            }

            // Iterating backwards keeps the remaining indices valid while items are removed.
            for (int i = picList.size() - 1; i >= 0; i--) {
                if (picList.get(i).checked) {
                    deletePicList.add(picList.remove(i));
                }
            }
            long totalSize = 0L;
            for(CleanItem item : deletePicList){
                totalSize += item.size;
                item.delete();
            }
            // The total is summed from item sizes before deleting, whether or not each delete
            // succeeds.
            CleanUtil.addCleanedSize(totalSize);
            emitter.a("");
        }, a.a.a_2.BUFFER);
        // The delete work runs off the main thread, and the result is delivered back on it.
        observable.b(a.a.g.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a((a.a.d.d<Object>) o -> {
                    view.onDeleteFinished();
                });
    }

}
