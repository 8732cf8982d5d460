/*
 * Fills the activity's five view fields from the inflated layout and clears them again afterwards.
 * The constructor looks up each view by id in source and casts it to the field's type, and unbind
 * nulls the same fields once.
 */
package com.brilanor.supercleaner.module.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

public class DeepDescActivity_ViewBinding implements Unbinder {
    private DeepDescActivity target;

    @UiThread
    public DeepDescActivity_ViewBinding(DeepDescActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when a view is absent or has another type, and the quoted
        // text names the field in that error.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_deep_detail, "field 'mTitle'", CustomTitle.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_deep_desc, "field 'mRecyclerView'", RecyclerView.class);
        target.mButton = Utils.findRequiredViewAsType(source, R.id.tv_confirm_bottom_navigation, "field 'mButton'", TextView.class);
        target.mCopyDetail = Utils.findRequiredViewAsType(source, R.id.tv_view_bottom_navigation, "field 'mCopyDetail'", TextView.class);
        target.mCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy_bottom_navigation, "field 'mCopy'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeepDescActivity target = this.target;
        // Clearing target before the fields makes a second unbind throw instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mRecyclerView = null;
        target.mButton = null;
        target.mCopyDetail = null;
        target.mCopy = null;
    }
}
