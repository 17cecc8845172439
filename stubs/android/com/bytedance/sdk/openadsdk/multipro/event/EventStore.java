// Stand-in for the ad SDK's cross-process event store, part of the ad service: it keeps nothing.
package com.bytedance.sdk.openadsdk.multipro.event;

import org.json.JSONObject;

public final class EventStore {
    private EventStore() {
    }

    public static void init() {
    }

    public static void insert(JSONObject event) {
    }
}
