/*
 * Opens DisplayActivity with the given display type passed as the "display_type" extra; a type of
 * -1 launches nothing.
 */
package com.brilanor.supercleaner.base.util;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.brilanor.supercleaner.module.home.DisplayActivity;

/**
 * 功能: 辅助类-显示界面的启动
 */
public class DisplayLauncher {

  public static void startDisplayActivity(AppCompatActivity activity, int display_type) {
    if (display_type != -1) {
      Intent i = new Intent(activity, DisplayActivity.class);
      i.putExtra("display_type", display_type);
      activity.startActivity(i);
    }
  }
}
