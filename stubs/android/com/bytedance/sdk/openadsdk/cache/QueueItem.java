// Stand-in for the ad SDK's marker of an item its event queues carry.
package com.bytedance.sdk.openadsdk.cache;

public interface QueueItem {
}
