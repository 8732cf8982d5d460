package com.brilanor.supercleaner.module.export;

import java.util.List;

public interface ExportContract {

    /**
     * Deletes the checked items from a list and can stop a deletion that is still running.
     */
    interface ExportPresenter {
        void deleteItems(List items);

        void cancel();
    }

    interface ExportView {
        void onProgress(int currentProgress, int maxProgress);

        void onError();

        void onComplete();
    }

}
