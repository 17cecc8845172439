/*
 * Delivers a loaded full-screen ad once caching has finished, unless it was already delivered,
 * then clears this listener's pending delayed delivery.
 */
package com.ss.union.sdk.ads2;

class FullScreenCachedRunnable implements Runnable {
  final FullScreenLoadListener listener;

  FullScreenCachedRunnable(FullScreenLoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    if (listener.loaded) {
      return;
    }
    listener.callback.onFeedLoaded(listener.fullScreenAd);
    listener.loaded = true;
    listener.handler.removeCallbacksAndMessages(null);
  }
}
