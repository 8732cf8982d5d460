package com.brilanor.supercleaner.module.export;

import java.util.List;

public interface ExportContract {

    /**
     * Exports the checked items of a list and can stop an export that is still running.
     */
    interface ExportPresenter {
        void exportItems(List items);

        void cancel();
    }

    interface ExportView {
        void onProgress(int currentProgress, int maxProgress);

        void onError();

        void onComplete();
    }

}
