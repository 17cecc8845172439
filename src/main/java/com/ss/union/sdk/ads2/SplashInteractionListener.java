/*
 * Interaction listener attached to a shown splash ad. Click and show events go straight to the
 * caller's listener. Skip and time-over first queue the splash view's removal from the window,
 * then notify the caller. It reaches the caller's listener, the ad manager and the handler through
 * the runnable that attached it.
 */
package com.ss.union.sdk.ads2;

import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashInteractionListener implements TTSplashAd.AdInteractionListener {
  final SplashViewRunnable runnable;
  final WindowManager windowManager;
  final View splashView;

  SplashInteractionListener(SplashViewRunnable runnable, WindowManager windowManager, View splashView) {
    this.runnable = runnable;
    this.windowManager = windowManager;
    this.splashView = splashView;
  }

  @Override
  public void onAdClicked(View view, int type) {
    runnable.listener.onAdClicked(view, type);
  }

  @Override
  public void onAdShow(View view, int type) {
    runnable.listener.onAdShow(view, type);
  }

  @Override
  public void onAdSkip() {
    // The removal is only posted, so the caller's onAdSkip runs before the view actually leaves
    // the window.
    runnable.adManager.removeViewDelayed(runnable.handler, windowManager, splashView);
    runnable.listener.onAdSkip();
  }

  @Override
  public void onAdTimeOver() {
    runnable.adManager.removeViewDelayed(runnable.handler, windowManager, splashView);
    runnable.listener.onAdTimeOver();
  }
}
