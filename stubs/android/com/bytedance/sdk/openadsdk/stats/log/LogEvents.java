// Stand-in for the ad SDK's log events: an entry is one log event in a dispatch queue.
package com.bytedance.sdk.openadsdk.stats.log;

import com.bytedance.sdk.openadsdk.cache.QueueItem;

public final class LogEvents {
    private LogEvents() {
    }

    public static class Entry implements QueueItem {
    }
}
