/*
 * Pairs a presenter that loads data and cleans one category with the view it tells when each step
 * finishes.
 */
package com.brilanor.supercleaner.module.export;

public interface CleanContract {

    interface CleanPresenter {
        void loadData();

        void cleanByType(int type);
    }

    interface CleanView {
        void onLoadComplete();

        void onDeleteComplete();
    }
}
