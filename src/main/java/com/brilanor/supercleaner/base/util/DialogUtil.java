/*
 * Builds the app's dialogs from an Activity: a one-time warning tip, a non-cancelable cleaning
 * dialog whose animations run while it is open, and two single-button notices. The cleaning dialog
 * shares a static back-press timestamp with its key handler, so exiting needs two back presses
 * close together.
 */
package com.brilanor.supercleaner.base.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilanor.supercleaner.base.App;
import com.brilanor.supercleaner.widget.CleanAnimView;
import com.brilanor.supercleaner.widget.JunkView;
import com.calbevex.simpletools.memoryoptimize.R;

public class DialogUtil {
  /**
   * Shows the tip only while the stored value differs from 33000, then stores 33000 so later calls
   * skip it.
   */
  public static void showProfessionalWarning(Activity context) {
    if (PrefUtil.getInt("hasShowTip_version") != 33000) {
      View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_careful_tip, null);
      final AlertDialog alertDialog =
          new AlertDialog.Builder(context).setView(contentView).create();
      alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
      TextView tvDesc = contentView.findViewById(R.id.tv_des_dialog);
      tvDesc.setText(Html.fromHtml(context.getString(R.string.tip_select_cafeul)));

      contentView.findViewById(R.id.iv_close_dialog).setOnClickListener(v -> alertDialog.dismiss());

      alertDialog.show();

      // Stored right after show, so the tip counts as seen even if the user closes it at once.
      PrefUtil.putInt("hasShowTip_version", 33000);
    }
  }

  /**
   * Static and shared by every cleaning dialog; showCleanDialog resets it to 0 so the first back
   * press in a new dialog always shows the toast.
   */
  private static long lastBackTime = 0;
  public static AlertDialog showCleanDialog(Activity context) {
    lastBackTime = 0;
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_clean, null);
    final CleanAnimView cavView = contentView.findViewById(R.id.cav);
    final JunkView jvView = contentView.findViewById(R.id.jv);

    AlertDialog alertDialog =
    new AlertDialog.Builder(context)
        .setView(contentView)
        .setCancelable(false)
        .setOnDismissListener(dialog -> {
          // Runs on every dismissal path, including the double back press below and a caller
          // dismissing the returned dialog.
          cavView.stop();
          jvView.stop();
        })
        .setOnKeyListener((dialog, keyCode, event) -> {
          boolean ret = false;
          // Only the key-down event counts, so one press is counted once.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long nowT = System.currentTimeMillis();
            // Example: a press at 10000 ms against 0 shows the toast and stores about 10000. A
            // press at 11500 is 1500 ms later, so the dialog closes and all activities finish; a
            // press at 12500 would instead show the toast again.
            if (nowT - lastBackTime > 2000) {
              lastBackTime = System.currentTimeMillis();
              ToastUtil.show(context.getString(R.string.out_toast));
            }
            else {
              dialog.dismiss();
              ActivityHelper.finishAll();
            }
            // Back key-down is consumed in both branches; since the dialog is not cancelable, back
            // never closes it by itself.
            ret = true;
          }
          return ret;
        })
        .create();
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
    cavView.start();
    jvView.start();
    alertDialog.show();
    return alertDialog;
  }

  public static void showExportFailedDialog(Activity context) {
    new AlertDialog.Builder(context)
        .setCancelable(false)
        .setTitle(App.getContext().getString(R.string.warning))
        .setMessage(App.getContext().getString(R.string.export_fail))
        .setNegativeButton(App.getContext().getString(R.string.warning_yes),
            (dialog, which) -> {
              dialog.dismiss();
            })
        .show();
  }

  public static void showPositionDialog(Activity activity) {
    new AlertDialog.Builder(activity)
      .setCancelable(false)
      .setTitle(App.getContext().getString(R.string.export_position))
      .setMessage(App.getContext().getString(R.string.export_position_des))
      .setNegativeButton(App.getContext().getString(R.string.warning_yes), (dialog, which) -> dialog.dismiss())
      .show();
  }

}
