/*
 * Stores ad events through EventStore instead of a worker thread: the first start() runs
 * EventStore.init() once, and enqueue() inserts each item's payload only after that.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.multipro.event.EventStore;

import java.util.concurrent.atomic.AtomicBoolean;

public class MultiProcessDispatcher extends AsyncDispatcher<AdEvent> {
  
  private AtomicBoolean started = new AtomicBoolean(false);
  
  @Override
  public void start() {
    if (!started.getAndSet(true)) {
      EventStore.init();
    }
  }

  @Override
  public void enqueue(@NonNull AdEvent item) {
    if (!started.get()) {
      return;
    }
    EventStore.insert(item.getPayload());
  }

  /**
   * Leaves started set, so enqueue() keeps storing events after stop().
   */
  @Override
  public void stop() {
  }
}
