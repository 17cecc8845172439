/*
 * Fallback delivery of the loaded reward video ad, run 500 ms after the load event. It is skipped
 * if a cache-triggered delivery has already set the loaded flag.
 */
package com.ss.union.sdk.ads2;

import lightgame.common.base.log.core.LightGameLogger;

class RewardLoadRunnable implements Runnable {
  final RewardVideoLoadListener listener;

  RewardLoadRunnable(RewardVideoLoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {

    if (listener.loaded) {
      return;
    }
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() 广告加载完毕并且延时500准备回调");
    listener.loaded = true;
    listener.callback.onRewardLoaded(listener.rewardAd);
  }
}
