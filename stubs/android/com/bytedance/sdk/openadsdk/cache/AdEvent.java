// Stand-in for the ad SDK's ad event: one queued event with its JSON payload.
package com.bytedance.sdk.openadsdk.cache;

import org.json.JSONObject;

public class AdEvent implements QueueItem {
    private final JSONObject payload;

    public AdEvent(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
