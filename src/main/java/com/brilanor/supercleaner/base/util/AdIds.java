/*
 * Loads native express ads from two position IDs and keeps at most one loaded ad view in static
 * state shared by the whole process. loadAds installs the caller's listener and creates the two
 * loaders on its first call. It then either requests one ad from each loader or hands back the
 * cached view at once. Every loader callback goes to whichever listener is current when it fires.
 * onADLoaded decides which result becomes the cached view, and destroyCachedAd empties the cache
 * so the next loadAds requests again.
 */
package com.brilanor.supercleaner.base.util;

import android.view.ViewGroup;

import com.brilanor.supercleaner.base.App;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class AdIds {

  public static String appId = "YOUR_AD_APP_ID";
  public static String firstPosId = "YOUR_AD_POS_ID_1";
  public static String secondPosId = "YOUR_AD_POS_ID_2";
  public static String thirdPosId = "YOUR_AD_POS_ID_3";
  public static String fourthPosId = "YOUR_AD_POS_ID_4";

  /**
   * Records which path last filled the cache: "1" for the third position, "2" for any other. It
   * starts as "1" before any load.
   */
  public static String adSource;

  private static NativeExpressADView cachedAdView;

  /**
   * Read at callback time rather than captured, so results arriving after a replacement go to the
   * newest listener.
   */
  private static NativeExpressAD.NativeExpressADListener listener;

  /**
   * Holds the two loaders, created once and reused by every later loadAds call.
   */
  private static List<NativeExpressAD> adList = new ArrayList<>();

  static {
    String flavor = "portal";
    if ("huawei".equals(flavor)) {
      firstPosId = "YOUR_HUAWEI_AD_POS_ID_1";
      secondPosId = "YOUR_HUAWEI_AD_POS_ID_2";
      thirdPosId = "YOUR_HUAWEI_AD_POS_ID_3";
      fourthPosId = "YOUR_HUAWEI_AD_POS_ID_4";
    }

    adSource = "1";
  }

  /**
   * The position ID is captured so onADLoaded can tell which loader produced a result; the
   * requested size fills the parent's width and wraps its content's height.
   */
  private static NativeExpressAD createAd(final String posId) {
    return new NativeExpressAD(App.getContext(), new ADSize(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT), appId, posId, new NativeExpressAD.NativeExpressADListener() {
      @Override
      public void onADClicked(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onADClicked(nativeExpressADView);
        }
      }

      @Override
      public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onADCloseOverlay(nativeExpressADView);
        }
      }

      @Override
      public void onADClosed(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onADClosed(nativeExpressADView);
        }
      }

      @Override
      public void onADExposure(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onADExposure(nativeExpressADView);
        }
      }

      @Override
      public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onADLeftApplication(nativeExpressADView);
        }
      }

      @Override
      public void onADLoaded(List<NativeExpressADView> list) {
        // A third-position result always replaces the cache and so takes priority; the view it
        // replaces is destroyed. Any other position fills the cache only when it is empty;
        // otherwise its result is destroyed and the listener is not called.
        if (posId.equals(thirdPosId)) {
          if (cachedAdView != null) {
            cachedAdView.destroy();
          }
          // Only the first view of the result is kept, so the list is expected to be non-empty.
          cachedAdView = list.get(0);
          adSource = "1";
          if (listener != null) {
            listener.onADLoaded(list);
          }
        } else {
          if (cachedAdView == null) {
            cachedAdView = list.get(0);
            adSource = "2";
            if (listener != null) {
              listener.onADLoaded(list);
            }
          } else {
            list.get(0).destroy();
          }
        }
      }

      @Override
      public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onADOpenOverlay(nativeExpressADView);
        }
      }

      @Override
      public void onNoAD(AdError adError) {
        if (listener != null){
          listener.onNoAD(adError);
        }
      }

      @Override
      public void onRenderFail(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onRenderFail(nativeExpressADView);
        }
      }

      @Override
      public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        if (listener != null){
          listener.onRenderSuccess(nativeExpressADView);
        }
      }
    });
  }

  /**
   * Replaces the listener that ad events are forwarded to; null stops forwarding.
   */
  public static void setListener(NativeExpressAD.NativeExpressADListener l) {
    listener = l;
  }

  /**
   * Leaves the loaders in place, so the next loadAds only issues new requests.
   */
  public static void destroyCachedAd() {
    if (cachedAdView != null) {
      cachedAdView.destroy();
      cachedAdView = null;
    }
  }

  public static void loadAds(NativeExpressAD.NativeExpressADListener l){
    listener = l;
    if (adList.size() == 0) {
      adList.add(createAd(thirdPosId));
      adList.add(createAd(fourthPosId));
    }
    if (cachedAdView == null) {
      // Both loaders are asked for one ad at once, so the listener may see onADLoaded twice. If
      // the fourth position answers first, it fills the cache with source "2"; the third
      // position's result then destroys that view, replaces it with source "1" and reports again.
      for (NativeExpressAD ad : adList) {
        ad.loadAD(1);
      }
    } else {
      // A cached view is delivered synchronously in a new one-element list without a network
      // request, and adSource keeps the value from when the cache was filled.
      if (listener != null) {
        List<NativeExpressADView> cachedAdViewList = new ArrayList<>();
        cachedAdViewList.add(cachedAdView);
        listener.onADLoaded(cachedAdViewList);
      }
    }
  }
}
