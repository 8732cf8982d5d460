/*
 * Binds LauncherActivity's six annotated view fields to views inside a given root, and unbind
 * clears them again.
 */
package com.brilanor.supercleaner.module.launcher;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbevex.simpletools.memoryoptimize.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; afterwards null marks this binding as used up.
     */
    private LauncherActivity target;

    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception that names the field given in the quoted string when the
        // id is missing or the view has another type. A layout without one of these ids therefore
        // fails at bind time.
        target.mButtonStart = Utils.findRequiredViewAsType(source, R.id.bt_start, "field 'mButtonStart'", Button.class);
        target.mTextViewPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_start_agreement, "field 'mTextViewPrivacy'", TextView.class);
        target.mRelativeLayoutAnimRoot = Utils.findRequiredViewAsType(source, R.id.rl_start_anim_root, "field 'mRelativeLayoutAnimRoot'", RelativeLayout.class);
        target.mImageViewStar1 = Utils.findRequiredViewAsType(source, R.id.start_star_1, "field 'mImageViewStar1'", ImageView.class);
        target.mImageViewStar2 = Utils.findRequiredViewAsType(source, R.id.start_star_2, "field 'mImageViewStar2'", ImageView.class);
        target.mImageViewStar3 = Utils.findRequiredViewAsType(source, R.id.start_star_3, "field 'mImageViewStar3'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LauncherActivity target = this.target;
        // A second unbind throws instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field so the activity keeps no view references after unbind.
        target.mButtonStart = null;
        target.mTextViewPrivacy = null;
        target.mRelativeLayoutAnimRoot = null;
        target.mImageViewStar1 = null;
        target.mImageViewStar2 = null;
        target.mImageViewStar3 = null;
    }
}
