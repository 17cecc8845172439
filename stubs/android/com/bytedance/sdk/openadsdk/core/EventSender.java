// Stand-in for the ad SDK's event uploader used by the dispatch worker.
package com.bytedance.sdk.openadsdk.core;

import java.util.List;

public interface EventSender<T> {
    /** Returns true when the items were delivered, so the queue may drop them. */
    boolean send(List<T> items);
}
