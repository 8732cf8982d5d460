/*
 * Fills the activity's six view fields from the inflated layout and clears them again afterwards.
 * The constructor looks up each view by id in source and casts it to the field's type, and unbind
 * nulls the same six fields once.
 */
package com.brilanor.supercleaner.module.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

public class CarefulDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind.
     */
    private CarefulDetailActivity target;

    @UiThread
    public CarefulDetailActivity_ViewBinding(CarefulDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when a view is absent or has another type, and the quoted
        // text names the field in that error.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_careful_detail, "field 'mTitle'", CustomTitle.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_careful_desc, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_careful_desc, "field 'mViewPager'", ViewPager.class);
        target.mConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm_bottom_navigation, "field 'mConfirm'", TextView.class);
        target.mCopyDetail = Utils.findRequiredViewAsType(source, R.id.tv_view_bottom_navigation, "field 'mCopyDetail'", TextView.class);
        target.mCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy_bottom_navigation, "field 'mCopy'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CarefulDetailActivity target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mConfirm = null;
        target.mCopyDetail = null;
        target.mCopy = null;
    }
}
