/*
 * Reports whether an active network exists and is marked available; having no active network,
 * returned as null, gives false.
 */
package com.brilanor.supercleaner.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilanor.supercleaner.base.App;

/**
 * 功能: 网络工具类
 */
public class NetworkUtil {
  public static boolean isAvailable() {
    ConnectivityManager manager =
        (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isAvailable();
  }
}
