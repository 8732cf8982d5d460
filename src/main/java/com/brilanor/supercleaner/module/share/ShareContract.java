/*
 * Declares the view callback fired once cleaning ends, and the presenter calls a result screen
 * makes: rating-prompt and result analytics, plus the run that clears scanned junk.
 */
package com.brilanor.supercleaner.module.share;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Project: SuperCleaner
 */
public interface ShareContract {

    interface View2 {
        void onCleanFinished();
    }

    interface Presenter {
        void onRateClicked();

        void reportCleanResult(int type);

        void runClean(List<MultiItemEntity> scanResult);

        void onRateDismissed();

        void reportCleanClick(int type);

        void onRateShown();

        void reportResultEvent();

        void reportResultShown();
    }
}
