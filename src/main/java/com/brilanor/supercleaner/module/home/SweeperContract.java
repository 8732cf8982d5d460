package com.brilanor.supercleaner.module.home;

import com.brilanor.supercleaner.data.entity.CategoryItem;
import com.brilanor.supercleaner.data.entity.CleanItem;

/**
 * Pairs the presenter and view roles for the sweeper screen.
 */
public interface SweeperContract {

    interface View2 {

        void onMainScanFinished();

        void addCategoryItem(CategoryItem item);

        /**
         * force shows the dialog even when the user has ticked "don't show again".
         */
        void showUpdateDialog(String versionName, String updateLog, String downloadLink, boolean force);

        void updateTotalSize(long size);

        void onWechatScanFinished();

        void onCategoryScanFinished(int groupIndex);

        boolean addAppItem(CleanItem item);

        void onOtherScanFinished();

        void addWechatItem(CleanItem item);
    }

    interface Presenter {
        void reportItemClick(int position);

        void reportScanStop(int source);

        void reportCheckboxClick(int position, int checkStatus);

        void reportCleanClick(long selectedSize);

        /**
         * needOnCompleteCall runs the completion steps of each scan that is still running.
         */
        void stopScan(boolean needOnCompleteCall);

        void startSpecialScan();

        void startScan();

        void cleanSelected();

        void reportScanResult();

        void reportHomeShown();
    }
}
