package com.ss.union.login.sdk.event;

import android.content.Context;

import com.ss.union.applog.AppLog;
import com.ss.union.core.util.LogUtils;
import com.ss.union.game.sdk.GameSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's analytics facade. Every method records one event through AppLog: into the SDK store
 * (PlayCountStore), from where LogReaper uploads it and then deletes it, or in test mode straight
 * to the debug log. An event is a JSON object with the keys: category, tag, label, sub_label (a
 * second label such as "manual"/"auto" or "success"/"fail"), value (an int, usually an error
 * code), ext_value (a long, usually a stage), extra (a text such as error details), params (an
 * object) and local_time_ms; keys without a value are left out.
 * <p>
 * The callers use several names for the same shapes (log, logEvent, onEvent); they all end in
 * {@link #record}.
 */
public class EventLogger {
    private static final String TAG = "LGAppLog";

    /**
     * Labels of the share result codes that the video-sharing app returns.
     */
    public static class ErrorCodes {
        /**
         * Filled once when ErrorCodes loads; keys are the share result codes, values the labels,
         * for example -2 gives douyin_error_cancel.
         */
        public static final Map<Integer, String> codeMessages = new HashMap<>();

        static {
            codeMessages.put(-1, "douyin_error_publish_failed");
            codeMessages.put(-2, "douyin_error_cancel");
            codeMessages.put(-3, "douyin_error_upload_failed");
            codeMessages.put(-4, "douyin_error_no_permission");
            codeMessages.put(-5, "douyin_error_content_not_allowed");
        }
    }

    public static void log(String category, String tag, Map params) {
        // A null map leaves params out of the event.
        record(category, tag, null, null, 0, 0L, null, params == null ? null : new JSONObject(params));
    }

    public static void log(String category, String tag, String label) {
        record(category, tag, label, null, 0, 0L, null, null);
    }

    public static void log(String category, String tag, String label, String subLabel) {
        record(category, tag, label, subLabel, 0, 0L, null, null);
    }

    public static void log(String category, String tag, String label, int value) {
        record(category, tag, label, null, value, 0L, null, null);
    }

    public static void log(String category, String tag, String label, String subLabel, int value) {
        record(category, tag, label, subLabel, value, 0L, null, null);
    }

    public static void log(String category, String tag, String label, String subLabel, int value, long extValue) {
        record(category, tag, label, subLabel, value, extValue, null, null);
    }

    public static void log(String category, String tag, String label, String subLabel, int value, long extValue,
                           String extra) {
        record(category, tag, label, subLabel, value, extValue, extra, null);
    }

    /** The last value is how long the request took, in milliseconds; it goes into the params. */
    public static void log(String category, String tag, String label, String subLabel, int value, long extValue,
                           long duration) {
        // The duration becomes the params, for example a 350 ms request gives params
        // {"duration":350}; extra stays out.
        record(category, tag, label, subLabel, value, extValue, null,
                new JSONObject(Collections.singletonMap("duration", duration)));
    }

    public static void logEvent(String category, String tag, String label) {
        log(category, tag, label);
    }

    public static void logEvent(String category, String tag, String label, String subLabel) {
        log(category, tag, label, subLabel);
    }

    public static void logEvent(String category, String tag, String label, int value, long extValue) {
        record(category, tag, label, null, value, extValue, null, null);
    }

    public static void logEvent(String category, String tag, String label, String subLabel, int value, long extValue) {
        log(category, tag, label, subLabel, value, extValue);
    }

    public static void logEvent(String category, String tag, String label, String subLabel, int value, long extValue,
                                String extra) {
        log(category, tag, label, subLabel, value, extValue, extra);
    }

    /**
     * An ad event: event is init_code_id, ad_load, ad_load_callback, ad_show, ad_show_callback or
     * ad_close; adType "full" or "reward"; result 1 ok, 0 failed, -1 not applicable. codeId may be
     * null.
     */
    public static void logEvent(String event, String codeId, String adType, int result) {
        // Every ad event uses category Light_GAME with the event as tag and adType as label; for
        // example a failed full-screen load gives tag ad_load, label full, value 0 and params
        // {"code_id": codeId}.
        record("Light_GAME", event, adType, null, result, 0L, null,
                new JSONObject(Collections.singletonMap("code_id", codeId)));
    }

    public static void reportAdEvent(String event, String codeId, String adType, int result) {
        logEvent(event, codeId, adType, result);
    }

    public static void logEventWithValue(String category, String tag, String label, int value) {
        log(category, tag, label, value);
    }

    public static void logEventWithParams(String category, String tag, Map params) {
        log(category, tag, params);
    }

    public static void onEvent(String category, String tag, Map params) {
        log(category, tag, params);
    }

    public static void onEvent(Context context, String category, String tag) {
        // The context is not used; the event takes the same path as the others.
        record(category, tag, null, null, 0, 0L, null, null);
    }

    public static void onEvent(String category, String tag, String label) {
        log(category, tag, label);
    }

    public static void onEvent(String category, String tag, String label, int value) {
        log(category, tag, label, value);
    }

    public static void onEvent(String category, String tag, String label, int value, long extValue, Map params) {
        record(category, tag, label, null, value, extValue, null, params == null ? null : new JSONObject(params));
    }

    /**
     * Builds the event and hands it to AppLog. Analytics never break the caller: a failure
     * (including a call before the SDK's init) is only logged.
     */
    public static void record(String category, String tag, String label, String subLabel, int value,
                              long extValue, String extra, JSONObject params) {
        try {
            JSONObject event = new JSONObject();
            event.put("category", category);
            event.put("tag", tag);
            // JSONObject.put with a null value removes the key, which is how keys without a value
            // are left out; value and ext_value are primitives, so they are always written, as 0
            // when unset.
            event.put("label", label);
            event.put("sub_label", subLabel);
            event.put("value", value);
            event.put("ext_value", extValue);
            event.put("extra", extra);
            event.put("params", params);
            // Device clock at the time of recording, in milliseconds since the epoch.
            event.put("local_time_ms", System.currentTimeMillis());
            LogUtils.debug(TAG, "event: " + event);
            // The flag is the inverse of GameSdk's isEventEnabled, so it is true exactly when
            // events are disabled there.
            AppLog.onEvent(event, !GameSdk.getInstance().isEventEnabled());
        } catch (Exception e) {
            LogUtils.error(TAG, "record event failed: " + e);
        }
    }
}
