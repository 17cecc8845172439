// Stand-in for the ad SDK's cross-process event store: here one process, so an in-memory list.
package com.bytedance.sdk.openadsdk.multipro.event;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class EventStore {
    private static List<JSONObject> events;

    private EventStore() {
    }

    public static synchronized void init() {
        if (events == null) {
            events = new ArrayList<>();
        }
    }

    /** Dropped when init() has not run, as the store is not open then. */
    public static synchronized void insert(JSONObject event) {
        if (events != null) {
            events.add(event);
        }
    }
}
