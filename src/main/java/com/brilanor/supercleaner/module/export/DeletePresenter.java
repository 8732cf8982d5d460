/*
 * Sends the selected files of a list, including those under app groups, to
 * ExportHelper.exportFiles and relays its progress, completion and errors to the view. cancel
 * disposes the running subscriber, after which the view gets no further callbacks from this
 * export.
 */
package com.brilanor.supercleaner.module.export;

import io.reactivex.subscribers.DisposableSubscriber;

import com.brilanor.supercleaner.data.export.ExportHelper;
import com.brilanor.supercleaner.data.entity.AppGroupItem;
import com.brilanor.supercleaner.data.entity.CleanItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashSet;
import java.util.List;

public class DeletePresenter implements ExportContract.ExportPresenter {

    private final ExportContract.ExportView view;
    private DisposableSubscriber<Integer> subscriber;


    public DeletePresenter(ExportContract.ExportView view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        if (subscriber != null && !subscriber.isDisposed()) {
            subscriber.dispose();
        }
    }

    @Override
    public void exportItems(List items) {
        // A set, so a child found both as a row of its own and among its group's sub-items is
        // exported only once.
        final HashSet<CleanItem> selected = new HashSet<>();
        long totalSize = 0;
        for (Object item : items) {
            if (item instanceof CleanItem && ((CleanItem) item).selected) {
                selected.add((CleanItem) item);
                totalSize += ((CleanItem) item).size;
            }
            if (item instanceof AppGroupItem) {
                for (CleanItem cleanItem : ((AppGroupItem) item).getSubItems()) {
                    if (cleanItem.selected) {
                        selected.add(cleanItem);
                        totalSize += cleanItem.size;
                    }
                }
            }
        }
        // With nothing selected the view completes at once and no export starts; otherwise the
        // view first gets progress 0 out of the selected count.
        if (selected.size() == 0) {
            view.onComplete();
            return;
        } else {
            view.onProgress(0, selected.size());
        }

        subscriber = new DisposableSubscriber() {
            public void onNextProgress(Integer value) {
                // Each emitted value is reported against the selected count as the maximum, for
                // example 3 of 10.
                view.onProgress(value, selected.size());
            }

            @Override
            public void onError(Throwable e) {
                view.onError();
                dispose();
            }

            @Override
            public void onComplete() {
                view.onComplete();
                dispose();
            }

            @Override
            public void onNext(Object o) {
                onNextProgress((Integer) o);
            }
        };
        ExportHelper.exportFiles(selected)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
