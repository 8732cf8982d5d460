/*
 * Assigns each @BindView field of HomeActivity from the inflated view tree, and clears those
 * fields again on unbind. HomeActivity calls ButterKnife.bind(this), which builds this object with
 * the activity's content view as source. The object keeps the activity until unbind, which can run
 * only once.
 */
package com.brilanor.supercleaner.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbevex.simpletools.memoryoptimize.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.mTextViewSizeSuffix = Utils.findRequiredViewAsType(source, R.id.tv_home_size_suffix, "field 'mTextViewSizeSuffix'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_home_title, "field 'mProgressBar'", ProgressBar.class);
    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout_home, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mTextViewTitle = Utils.findRequiredViewAsType(source, R.id.expand_title_app_name, "field 'mTextViewTitle'", TextView.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.cl_home, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mToolbarHome = Utils.findRequiredViewAsType(source, R.id.toolbar_home, "field 'mToolbarHome'", Toolbar.class);
    target.mAppBarLayoutHome = Utils.findRequiredViewAsType(source, R.id.appbar_layout_home, "field 'mAppBarLayoutHome'", AppBarLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_home_result, "field 'mRecyclerView'", RecyclerView.class);
    target.mButtonClean = Utils.findRequiredViewAsType(source, R.id.bt_home_bottom_clean, "field 'mButtonClean'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields, so a second unbind call hits the null check and throws
    // instead of clearing twice.
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextViewSizeSuffix = null;
    target.mProgressBar = null;
    target.mCollapsingToolbarLayout = null;
    target.mTextViewTitle = null;
    target.mCoordinatorLayout = null;
    target.mToolbarHome = null;
    target.mAppBarLayoutHome = null;
    target.mNavigationView = null;
    target.mDrawerLayout = null;
    target.mRecyclerView = null;
    target.mButtonClean = null;
  }
}
