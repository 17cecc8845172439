/*
 * Receives the ad SDK's reward video load events, logs them, and hands the wrapped ad to the
 * caller's reward callback at most once. A load event schedules a delivery 500 ms later on the
 * main thread. A cache event after the load schedules an immediate one. The two runnables share
 * this object's loaded flag, wrapped ad and handler, and whichever runs first delivers.
 */
package com.ss.union.sdk.ads2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.ads.AdProvider;
import lightgame.common.base.log.core.LightGameLogger;

class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {
  final TtAdManager adManager;
  final AdProvider.RewardAdCallback callback;
  final String codeId;
  RewardVideoAdWrapper rewardAd;
  /**
   * Written by the runnables on the main thread and read in onRewardVideoCached; volatile keeps
   * the latest value visible there.
   */
  volatile boolean loaded;
  Handler handler;

  RewardVideoLoadListener(TtAdManager adManager, AdProvider.RewardAdCallback callback, String codeId) {
    this.adManager = adManager;
    this.callback = callback;
    this.codeId = codeId;
    this.loaded = false;
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void onError(int code, String message) {
    callback.onError(code, message);
    EventLogger.logEvent("ad_load_callback", codeId, "reward", 0);
  }

  public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() AdLoaded");
    // The wrapper is stored before the delayed delivery is posted, so both runnables find it set.
    rewardAd = new RewardVideoAdWrapper(ttRewardVideoAd);
    EventLogger.logEvent("ad_load_callback", codeId, "reward", 1);
    handler.postDelayed(new RewardLoadRunnable(this), 500);
  }

  public void onRewardVideoCached() {
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() Cached");
    // A cache event before the load event is ignored, and delivery then waits for the 500 ms
    // runnable. Example: load at 0 ms and cache at 700 ms finds loaded already set.
    if (rewardAd != null && !loaded) {
      handler.post(new RewardCachedRunnable(this));
    }
  }
}
