// Stand-in for the ad SDK's event queue: items waiting to be sent, in arrival order.
package com.bytedance.sdk.openadsdk.cache;

import java.util.ArrayList;
import java.util.List;

public class EventQueue<T extends QueueItem> {
    private final List<T> items = new ArrayList<>();

    synchronized void add(T item) {
        items.add(item);
    }

    synchronized List<T> snapshot() {
        return new ArrayList<>(items);
    }

    synchronized void removeAll(List<T> sent) {
        items.removeAll(sent);
    }
}
