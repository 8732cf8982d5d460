/*
 * Looks up each of CopyDetailActivity's seven bound views by id in the given root view and assigns
 * it to the matching field; unbind sets those fields back to null.
 */
package com.brilanor.supercleaner.module.export;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

public class CopyDetailActivity_ViewBinding implements Unbinder {
  private CopyDetailActivity target;

  @UiThread
  public CopyDetailActivity_ViewBinding(CopyDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type, so the layout and the field types must agree.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_careful_detail, "field 'mTitle'", CustomTitle.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_copy_detail, "field 'mProgressBar'", ProgressBar.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.ll_content_copy_detail, "field 'mContent'", LinearLayout.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_careful_desc, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_careful_desc, "field 'mViewPager'", ViewPager.class);
    target.mSeePosition = Utils.findRequiredViewAsType(source, R.id.tv_see_copy_detail, "field 'mSeePosition'", TextView.class);
    target.mClean = Utils.findRequiredViewAsType(source, R.id.tv_clean_copy_detail, "field 'mClean'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CopyDetailActivity target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mProgressBar = null;
    target.mContent = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mSeePosition = null;
    target.mClean = null;
  }
}
