/*
 * Runs runtime permission requests for an Activity or framework Fragment, keeping one pending
 * listener and request code in static fields. requestPermissions calls onGranted at once when
 * nothing is missing; otherwise it asks the system for the denied permissions. The host must pass
 * its own onRequestPermissionsResult through to this class's method, which matches the stored code
 * and calls onGranted or onDenied. A separate dialog sends the user to the app's system settings,
 * with optional listeners for that and for the back key.
 */
package com.brilanor.supercleaner.base.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.calbevex.simpletools.memoryoptimize.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 辅助类-权限处理
 */
public class PermissionUtil {

  private static PermissionListener permissionListener;
  private static SettingsListener settingsListener;
  private static BackKeyListener keyListener;
  /**
   * -1 means no system request is pending, and onRequestPermissionsResult then ignores every
   * result.
   */
  private static int requestCode = -1;

  public interface SettingsListener {
    void onReturnFromSettings();
  }

  public interface PermissionListener {
    void onGranted();

    void onDenied();
  }

  public interface BackKeyListener {
    void onKeyBack(DialogInterface dialog);
  }

  /**
   * Clears the two listeners but leaves keyListener and the stored request code as they are.
   */
  public static void release() {
    permissionListener = null;
    settingsListener = null;
  }

  public static void setOnGoSettingListener(SettingsListener listener) {
    // Null is ignored, so the current listener stays; release is what removes it.
    if (listener != null) settingsListener = listener;
  }

  /**
   * Null is likewise ignored, and release leaves this listener set, so it lasts until replaced.
   */
  public static void setOnCancelListener(BackKeyListener listener){
    if (listener != null) keyListener = listener;
  }

  public static void requestPermissions(Activity caller, int requestCode,
      String[] permissions, PermissionListener l) {
    requestPermissionsFor(caller, requestCode, permissions, l);
  }

  /**
   * Below API 23 the check below returns true without asking, so onGranted runs and the method
   * returns before reaching the request calls.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private static void requestPermissionsFor(Object caller, int requestCode, String[] permissions,
      PermissionListener l) {
    checkCaller(caller);

    // Replaces any listener from an earlier request, so only the latest caller hears the result.
    permissionListener = l;

    // This resolves to the private varargs overload that checks the given permissions, not the
    // public one with its fixed set of three.
    if (hasAllPermissions(getContext(caller),permissions)) {
      if (permissionListener !=null)
        permissionListener.onGranted();
      return;
    }

    // Only missing permissions are requested; for example, with storage granted and phone state
    // denied, just phone state goes to the system.
    List<String> notGranted = getDeniedPermissions(getContext(caller),permissions);
    if (notGranted.size() > 0) {
      PermissionUtil.requestCode = requestCode;
      if (caller instanceof Activity) {
        ((Activity) caller).requestPermissions(
            notGranted.toArray(new String[notGranted.size()]), requestCode);
      } else if (caller instanceof Fragment) {
        ((Fragment) caller).requestPermissions(notGranted.toArray(
            new String[notGranted.size()]), requestCode);
      } else {
        PermissionUtil.requestCode = -1;
      }
    }
  }

  /**
   * Only android.app.Fragment passes; a support-library Fragment is neither type and is rejected.
   */
  private static void checkCaller(Object caller){
    if (caller == null) throw new NullPointerException("Activity or Fragment should not be null");

    boolean isActivity = caller instanceof Activity;
    boolean isFragment = caller instanceof Fragment;
    if (!isActivity && !isFragment) {
      throw new IllegalArgumentException("Caller must be an Activity or a Fragment");
    }
  }

  private static Context getContext(Object caller){
    return caller instanceof Fragment ? ((Fragment) caller).getActivity() : (Activity) caller;
  }

  /**
   * Example: with 100 stored, a result for 101 is dropped, and a result for 100 with one grant and
   * one denial calls onDenied. The stored code is not reset, so it keeps filtering later results.
   */
  public static void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {

    if (PermissionUtil.requestCode != -1) {
      if (requestCode != PermissionUtil.requestCode) {
        return;
      } else if (allGranted(grantResults)) {
        if (permissionListener !=null)
          permissionListener.onGranted();
      } else {
        if (permissionListener !=null)
          permissionListener.onDenied();
      }
    }
  }

  public static void showGoSettingDialog(Context context) {
    new AlertDialog.Builder(context).setTitle(R.string.permission_dialog_title)
        .setMessage(R.string.permission_dialog_content)
        .setPositiveButton(R.string.to_settings, (dialog, which) -> openAppSettings(context))
        .setCancelable(false)
        .setOnKeyListener((dialog, keyCode, event) -> {
          boolean ret = false;
          // Back is consumed only when keyListener is set; otherwise the non-cancelable dialog
          // stays open on back.
          if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && keyListener != null) {
            keyListener.onKeyBack(dialog);
            ret = true;
          }
          return ret;
        })
        .show();
  }

  public static boolean supportsRuntimePermissions() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * An empty array returns true.
   */
  private static boolean allGranted(int[] grantResults) {
    for (int grantResult : grantResults)
      if (grantResult != PackageManager.PERMISSION_GRANTED) return false;
    return true;
  }

  /**
   * 是否已同时拥有存储权限和读取电话状态权限
   */
  public static boolean hasAllPermissions(Context context){
    return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
  }

  /**
   * Below API 23 this returns true without checking.
   */
  private static boolean hasAllPermissions(Context context, String... permissions) {
    if (supportsRuntimePermissions()) {
      for (String permission : permissions)
        if (ContextCompat.checkSelfPermission(context, permission)
            == PackageManager.PERMISSION_DENIED) return false;
    }
    return true;
  }

  private static List<String> getDeniedPermissions(Context context, String... permissions) {
    List<String> result = new ArrayList<>();
    for (String permission : permissions)
      if (ContextCompat.checkSelfPermission(context, permission)
          == PackageManager.PERMISSION_DENIED) result.add(permission);
    return result;
  }

  private static void openAppSettings(Context context) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.parse("package:" + context.getPackageName());
    intent.setData(uri);
    context.startActivity(intent);
    // startActivity returns before the user reaches the settings screen, so this listener runs
    // right after the launch, not when the user comes back.
    if (settingsListener != null) {
      settingsListener.onReturnFromSettings();
    }
  }
}
