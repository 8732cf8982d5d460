/*
 * Binds DetailActivity's view fields: the constructor looks up each required view by id in the
 * source view and assigns it, and unbind clears every field so the activity no longer holds them.
 */
package com.brilanor.supercleaner.module.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

public class DetailActivity_ViewBinding implements Unbinder {
  private DetailActivity target;

  @UiThread
  public DetailActivity_ViewBinding(DetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_detail, "field 'mTitle'", CustomTitle.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.content_detail, "field 'mFrameLayout'", FrameLayout.class);
    target.mButtonBottom = Utils.findRequiredViewAsType(source, R.id.bt_desc_bottom, "field 'mButtonBottom'", Button.class);
    // mBottomNavigation is declared as a plain View, so no type cast is requested.
    target.mBottomNavigation = Utils.findRequiredView(source, R.id.bottom_navigation, "field 'mBottomNavigation'");
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm_bottom_navigation, "field 'mConfirm'", TextView.class);
    target.mCopyDetail = Utils.findRequiredViewAsType(source, R.id.tv_view_bottom_navigation, "field 'mCopyDetail'", TextView.class);
    target.mCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy_bottom_navigation, "field 'mCopy'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailActivity target = this.target;
    // target is cleared before the fields, so a second unbind hits this null check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mFrameLayout = null;
    target.mButtonBottom = null;
    target.mBottomNavigation = null;
    target.mConfirm = null;
    target.mCopyDetail = null;
    target.mCopy = null;
  }
}
