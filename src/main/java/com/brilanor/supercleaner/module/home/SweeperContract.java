package com.brilanor.supercleaner.module.home;

import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;

/**
 * Pairs the presenter and view roles for the sweeper screen.
 */
public interface SweeperContract {

    interface Presenter {

        void clearItems();

        void addGroup(CategoryItem group);

        /**
         * isExpander is passed with each item; how it is used is left to the implementing
         * presenter.
         */
        void addItem(String name, String path, String packageName, boolean isExpander);

        void updateTotalSize(long size);

        void onScanComplete();

        void onGroupChanged(int position);

        boolean isItemSelected(CleanItem sweeperItem);

        void refresh();

        void removeItem(CleanItem item);
    }

    interface View2 {
        void setItemCount(int count);

        void updateProgress(int progress);

        void setProgressWithTotal(int total, int progress);

        void updateSize(long size);

        /**
         * prepared reports whether the scan has finished and the results are ready.
         */
        void setScanFinished(boolean prepared);

        void onCleanFinish();

        void onCleanStart();

        void showEmpty();

        void hideLoading();

        void onCleanError();
    }
}
