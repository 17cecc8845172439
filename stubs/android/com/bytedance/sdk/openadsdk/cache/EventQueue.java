// Stand-in for the ad SDK's event queue, part of the ad service.
package com.bytedance.sdk.openadsdk.cache;

public class EventQueue<T extends QueueItem> {
}
