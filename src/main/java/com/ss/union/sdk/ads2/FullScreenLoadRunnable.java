/*
 * Delivers the loaded full-screen ad once the 500 ms delay has passed. It sets the flag first, so
 * a later cache-triggered delivery does nothing.
 */
package com.ss.union.sdk.ads2;

class FullScreenLoadRunnable implements Runnable {
  final FullScreenLoadListener listener;

  FullScreenLoadRunnable(FullScreenLoadListener listener) {
    this.listener = listener;
  }

  public void run() {
    if (this.listener.loaded) {
      return;
    }
    this.listener.loaded = true;
    this.listener.callback.onFeedLoaded(listener.fullScreenAd);
  }
}
