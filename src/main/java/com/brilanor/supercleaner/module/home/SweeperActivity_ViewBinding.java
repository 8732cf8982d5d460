/*
 * Connects SweeperActivity's two view fields to views found by id, failing if either view is
 * missing or has the wrong type. unbind clears those fields and the stored target, so it may be
 * called only once.
 */
package com.brilanor.supercleaner.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.calbevex.simpletools.memoryoptimize.R;

public class SweeperActivity_ViewBinding implements Unbinder {

    private SweeperActivity target;


    @UiThread
    public SweeperActivity_ViewBinding(SweeperActivity target, View source) {
        this.target = target;
        target.mTvNumberSize = Utils.findRequiredViewAsType(source, R.id.tv_cleaning_anim_size, "field 'mTvNumberSize'", TextView.class);
        target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.lottie_clean_anim, "field 'mAnimationView'", LottieAnimationView.class);
    }


    @Override
    @CallSuper
    public void unbind() {
        SweeperActivity target = this.target;
        if (target == null) {
            // A second unbind finds the target already cleared and throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvNumberSize = null;
        target.mAnimationView = null;
    }
}
