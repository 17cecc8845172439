package sdk.common.stats.core.event.store;

import com.ss.union.login.sdk.event.EventLogger;

import org.json.JSONObject;

/**
 * Records events that carry JSON params into the SDK's event queue (see EventLogger for the
 * event's keys).
 */
public class EventTracker {
    public static void track(String category, String event, JSONObject params) {
        EventLogger.record(category, event, null, null, 0, 0L, null, params);
    }

    /**
     * count goes into the event's value.
     */
    public static void trackCount(String category, String event, int count, JSONObject params) {
        EventLogger.record(category, event, null, null, count, 0L, null, params);
    }
}
