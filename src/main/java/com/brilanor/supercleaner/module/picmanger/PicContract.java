/*
 * Pairs the picture manager screen with its presenter: the presenter loads and deletes media
 * items, and the view builds its tabs when loading ends and reacts when a delete completes.
 */
package com.brilanor.supercleaner.module.picmanger;

public interface PicContract {

    interface View2 {

        void setupFragments();

        void onDeleteFinished();

    }

    interface Presenter {

        void loadItems();

        void cleanByType(int type);

    }

}
