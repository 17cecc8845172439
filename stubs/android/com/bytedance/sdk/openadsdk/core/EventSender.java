// Stand-in for the ad SDK's event uploader, part of the ad service.
package com.bytedance.sdk.openadsdk.core;

public interface EventSender<T> {
}
