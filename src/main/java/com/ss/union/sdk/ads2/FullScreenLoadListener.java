/*
 * Receives the ad SDK's full-screen video load events, logs them, and hands the wrapped ad to the
 * caller's feed callback at most once. A load event posts a delivery 500 ms later on the main
 * thread. A cache event that comes after the load posts an immediate delivery, which also clears
 * the delayed one. Both runnables share this object's loaded flag, handler and wrapped ad, and
 * check the flag on the main thread, so whichever runs first delivers.
 */
package com.ss.union.sdk.ads2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.ads.AdProvider;
import lightgame.common.base.log.core.LightGameLogger;

class FullScreenLoadListener implements TTAdNative.FullScreenVideoAdListener {
  final TtAdManager adManager;
  final AdProvider.FeedAdCallback callback;
  final String codeId;
  TtFullScreenAd fullScreenAd;
  /**
   * Read here in onFullScreenVideoCached and written by the posted runnables on the main thread.
   * Volatile makes each write visible to whichever thread reads it.
   */
  volatile boolean loaded;
  /**
   * Each listener has its own main-looper handler, so clearing its queue removes only this load's
   * posts.
   */
  Handler handler;

  FullScreenLoadListener(TtAdManager adManager, AdProvider.FeedAdCallback callback, String codeId) {
    this.adManager = adManager;
    this.callback = callback;
    this.codeId = codeId;
    this.loaded = false;
    this.handler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void onError(int code, String message) {
    callback.onError(code, message);
    // Errors reach the callback at once and are logged with 0, while a load is logged with 1.
    EventLogger.logEvent("ad_load_callback", codeId, "full", 0);
  }

  @Override
  public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() AdLoaded");
    EventLogger.logEvent("ad_load_callback", codeId, "full", 1);
    fullScreenAd = new TtFullScreenAd(ad);
    handler.postDelayed(new FullScreenLoadRunnable(this), 500);
  }

  @Override
  public void onFullScreenVideoCached() {
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() Cached");
    // Ignored before the load event, when there is no ad yet, and after delivery. Example: load at
    // 0 ms and cache at 200 ms deliver at about 200 ms.
    if (fullScreenAd != null && !loaded) {
      handler.post(new FullScreenCachedRunnable(this));
    }
  }
}
