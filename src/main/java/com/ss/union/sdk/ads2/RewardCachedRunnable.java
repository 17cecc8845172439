/*
 * Delivers the loaded reward video ad as soon as caching has finished, unless the delayed delivery
 * already ran. It then removes everything still queued on the listener's own handler, including
 * that delayed delivery.
 */
package com.ss.union.sdk.ads2;

import lightgame.common.base.log.core.LightGameLogger;

class RewardCachedRunnable implements Runnable {
  final RewardVideoLoadListener listener;

  RewardCachedRunnable(RewardVideoLoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 缓存完毕 准备回调");
    if (listener.loaded) {
      return;
    }
    listener.loaded = true;
    listener.callback.onRewardLoaded(listener.rewardAd);
    listener.handler.removeCallbacksAndMessages(null);
  }
}
