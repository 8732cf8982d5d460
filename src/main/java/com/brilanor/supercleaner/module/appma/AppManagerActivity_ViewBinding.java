/*
 * Connects AppManagerActivity's four @BindView fields to their views in a layout, and clears them
 * again. The constructor looks up each id in source and assigns the view cast to the field's type.
 * Utils.findRequiredViewAsType throws when a view is absent or of another type, naming the field
 * in its message. unbind nulls the fields and the held activity, and a second call throws
 * IllegalStateException.
 */
package com.brilanor.supercleaner.module.appma;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilanor.supercleaner.widget.CustomTitle;
import com.calbevex.simpletools.memoryoptimize.R;

public class AppManagerActivity_ViewBinding implements Unbinder {
  private AppManagerActivity target;

  @UiThread
  public AppManagerActivity_ViewBinding(AppManagerActivity target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_app, "field 'mTitle'", CustomTitle.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_app, "field 'mTabLayout'", TabLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_app, "field 'mRecyclerView'", RecyclerView.class);
    target.mUninstall = Utils.findRequiredViewAsType(source, R.id.tv_uninstall, "field 'mUninstall'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTabLayout = null;
    target.mRecyclerView = null;
    target.mUninstall = null;
  }
}
