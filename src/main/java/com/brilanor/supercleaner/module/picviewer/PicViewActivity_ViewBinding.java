/*
 * Connects PicViewActivity's pager, back button and index label to their views by id, and clears
 * those fields again on unbind. Each lookup is required, so a layout missing one of the ids fails
 * at bind time with the field name in the message.
 */
package com.brilanor.supercleaner.module.picviewer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbevex.simpletools.memoryoptimize.R;

public class PicViewActivity_ViewBinding implements Unbinder {
  private PicViewActivity target;

  @UiThread
  public PicViewActivity_ViewBinding(PicViewActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_pic_view, "field 'mViewPager'", ViewPager.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back_pic_view, "field 'ivBack'", ImageView.class);
    target.tvIndex = Utils.findRequiredViewAsType(source, R.id.index_pic_view, "field 'tvIndex'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PicViewActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.ivBack = null;
    target.tvIndex = null;
  }
}
