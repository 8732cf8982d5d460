/*
 * Links DisplayActivity's view fields to the views in an inflated hierarchy and later clears them.
 * The constructor looks up each id under the given source view and assigns the result to the
 * matching field. If a view is missing or has the wrong type, the message names that field. unbind
 * nulls those same fields and can succeed only once per binding.
 */
package com.brilanor.supercleaner.module.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calbevex.simpletools.memoryoptimize.R;
import android.support.percent.PercentRelativeLayout;

public class DisplayActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; null afterwards marks the binding as cleared.
   */
  private DisplayActivity target;

  @UiThread
  public DisplayActivity_ViewBinding(DisplayActivity target, View source) {
    this.target = target;

    target.mRelativeLayoutBack = Utils.findRequiredViewAsType(source, R.id.rl_header_back, "field 'mRelativeLayoutBack'", RelativeLayout.class);
    target.mTextViewContent = Utils.findRequiredViewAsType(source, R.id.tv_display_content, "field 'mTextViewContent'", TextView.class);
    target.mTextViewHeader = Utils.findRequiredViewAsType(source, R.id.tv_display_header, "field 'mTextViewHeader'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch_display_title, "field 'mSwitch'", SwitchCompat.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview_display_content_root, "field 'mScrollView'", ScrollView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_display_content, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_display_webview, "field 'mProgressBar'", ProgressBar.class);
    target.mPercentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.display_prl_about, "field 'mPercentRelativeLayout'", PercentRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DisplayActivity target = this.target;
    // A second unbind fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the state check.
    this.target = null;

    // Drops every view reference. After this, the progress callback's null check in
    // DisplayActivity skips its updates.
    target.mRelativeLayoutBack = null;
    target.mTextViewContent = null;
    target.mTextViewHeader = null;
    target.mSwitch = null;
    target.mScrollView = null;
    target.mWebView = null;
    target.mProgressBar = null;
    target.mPercentRelativeLayout = null;
  }
}
