/*
 * Connects ShareActivity's ten bound fields to views found by id in the given source view, and
 * sets them back to null in unbind. Every lookup uses findRequiredViewAsType, so a missing id or a
 * view of the wrong class fails at bind time with the field name in the error message.
 */
package com.brilanor.supercleaner.module.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbevex.simpletools.memoryoptimize.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    // Each id here must match the @BindView annotation on the activity's field. Changing one
    // without the other breaks binding or points the field at the wrong view.
    target.mImageViewBack = Utils.findRequiredViewAsType(source, R.id.iv_share_back, "field 'mImageViewBack'", ImageView.class);
    target.mTip = Utils.findRequiredViewAsType(source, R.id.tv_tip_share, "field 'mTip'", TextView.class);
    target.mSize = Utils.findRequiredViewAsType(source, R.id.tv_size_share, "field 'mSize'", TextView.class);
    target.mSizeTitle = Utils.findRequiredViewAsType(source, R.id.tv_size_title, "field 'mSizeTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_deep, "field 'mRecyclerView'", RecyclerView.class);
    target.mCleanAll = Utils.findRequiredViewAsType(source, R.id.tv_deep_clean_all, "field 'mCleanAll'", TextView.class);
    target.mTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'mTop'", LinearLayout.class);
    target.adRoot = Utils.findRequiredViewAsType(source, R.id.cv_ad, "field 'adRoot'", CardView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.fragment_ad, "field 'container'", FrameLayout.class);
    target.hot = Utils.findRequiredViewAsType(source, R.id.iv_hot, "field 'hot'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageViewBack = null;
    target.mTip = null;
    target.mSize = null;
    target.mSizeTitle = null;
    target.mRecyclerView = null;
    target.mCleanAll = null;
    target.mTop = null;
    target.adRoot = null;
    target.container = null;
    target.hot = null;
  }
}
