/*
 * Shows a splash ad as its own full-screen window on the caller's activity, then attaches the
 * listener that later removes that window on skip or time-over. The ad manager posts it to the
 * main thread and passes in the handler that the removal will use.
 */
package com.ss.union.sdk.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashViewRunnable implements Runnable {
  final TtAdManager adManager;
  final TTSplashAd ad;
  final Activity activity;
  final TTSplashAd.AdInteractionListener listener;
  final Handler handler;

  SplashViewRunnable(TtAdManager adManager, TTSplashAd ad, Activity activity,
      TTSplashAd.AdInteractionListener listener, Handler handler) {
    this.adManager = adManager;
    this.ad = ad;
    this.activity = activity;
    this.listener = listener;
    this.handler = handler;
  }

  @Override
  public void run() {
    // The same view object is added here and later handed to the interaction listener, which
    // removes exactly this view.
    final View splashView = ad.getSplashView();
    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    // Without a window manager the view is not added and no interaction listener is attached, so
    // the caller's listener receives no events from the ad.
    if (windowManager != null) {
      windowManager.addView(splashView, lp);
      ad.setSplashInteractionListener(new SplashInteractionListener(this, windowManager, splashView));
    }
  }
}
