/*
 * Reports rating-prompt and result-screen events to analytics, and clears scanned junk away from
 * the main thread. The constructor reads the start count once and sets a new-user flag that
 * reportCleanResult and reportCleanClick attach to their events. runClean clears every
 * JunkTypeItem in the scan result on an io thread, then calls the view's onCleanFinished on the
 * main thread.
 */
package com.brilanor.supercleaner.module.share;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.base.util.Analytics;
import com.brilanor.supercleaner.base.util.PrefUtil;
import com.brilanor.supercleaner.module.share.entity.JunkTypeItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Project: SuperCleaner
 */
public class SharePresenter implements ShareContract.Presenter {
    private final ShareContract.View2 view;
    /**
     * 0 when start_count is exactly 1, otherwise 1; a count of 3 gives 1.
     */
    private int newUserFlag;
    /**
     * Replaced on each runClean call.
     */
    private DisposableSubscriber<String> cleanSubscriber;

    public SharePresenter(ShareContract.View2 view) {
        this.view = view;
        initNewUserFlag();
    }

    private void initNewUserFlag() {
        int startCount = PrefUtil.getInt("start_count");
        if (startCount == 1) {
            //新用户
            newUserFlag = 0;
        } else {
            newUserFlag = 1;
        }
    }

    @Override
    public void onRateClicked() {
        Map<String, Object> map = new HashMap<>();
        // Rating events go straight to MobclickAgent with value 1; the other reports go through
        // Analytics.
        map.put("value", 1);
        MobclickAgent.onEventObject(App.getContext(), "sc_appear_rateus_clickrateus", map);
    }

    @Override
    public void reportCleanResult(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("new", newUserFlag);
        // Only types 1 and 2 send an event; any other type sends nothing.
        switch (type) {
            case 1:
                Analytics.onEvent("sc_cleanresult_oneclick_show", map);
                break;
            case 2:
                Analytics.onEvent("sc_cleanresult_oneclick_ok", map);
                break;
            default:
                break;
        }
    }

    @Override
    public void runClean(final List<MultiItemEntity> scanResult) {
        // Both completion and error call onCleanFinished, so the view moves on even if clearing
        // throws. Values passed to onNext are ignored.
        cleanSubscriber = new DisposableSubscriber<String>() {
            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {
                view.onCleanFinished();
            }

            @Override
            public void onComplete() {
                view.onCleanFinished();
            }
        };

        // The emitter never calls onNext and completes once every item is cleared. An exception
        // thrown by clearChildren inside create reaches onError instead.
        Flowable.<String>create(emitter -> {
            // Entries that are not JunkTypeItem are skipped and left as they are.
            for (Object e : scanResult) {
                if (e instanceof JunkTypeItem) {
                    ((JunkTypeItem) e).clearChildren();
                }
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cleanSubscriber);
    }

    @Override
    public void onRateDismissed() {
        Map<String, Object> map = new HashMap<>();
        map.put("value", 1);
        MobclickAgent.onEventObject(App.getContext(), "sc_appear_rateus_clickletmethink", map);
    }

    @Override
    public void reportCleanClick(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("new", newUserFlag);
        // type is sent as given, next to the new-user flag.
        map.put("type", type);
        Analytics.onEvent("sc_cleanresult_click", map);
    }

    @Override
    public void onRateShown() {
        Map<String, Object> map = new HashMap<>();
        map.put("value", 1);
        MobclickAgent.onEventObject(App.getContext(), "sc_appear_rateus", map);
    }

    @Override
    public void reportResultEvent() {
        HashMap<String, Object> params = new HashMap<>();
        // The value here is the string "4", where the other events put numbers.
        params.put("value", "4");
        Analytics.onEvent("liang_sc_result", params);
    }

    @Override
    public void reportResultShown() {
        Map<String, Object> map = new HashMap<>();
        // Sent with value 0 and without the new-user flag.
        map.put("value", 0);
        Analytics.onEvent("sc_clean_result_show", map);
    }

}
