package com.ss.union.sdk.antiaddiction.tracker;

import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;

import light.game.sdk.impl.account.manager.AccountManager;

/**
 * Analytics of the real-name form (its type is the real_name_type it was opened with) and of the
 * session's real-name state.
 */
public class RealNameTracker {
    /**
     * Shared by every real-name event, so they group under one category.
     */
    private static final String CATEGORY = "Light_GAME";
    private static final String LABEL = "real_name";

    public static void trackShow(int type) {
        EventLogger.logEventWithValue(CATEGORY, "real_name_show", LABEL, type);
    }

    public static void trackClose(int type) {
        EventLogger.logEventWithValue(CATEGORY, "real_name_close", LABEL, type);
    }

    public static void trackSubmit(int type) {
        EventLogger.logEventWithValue(CATEGORY, "real_name_submit", LABEL, type);
    }

    /**
     * @param code the server's error code; 0 on success
     */
    public static void trackResult(boolean ok, int type, int code) {
        // ok becomes the "success" or "fail" string, followed by the code and the form type.
        EventLogger.logEvent(CATEGORY, "real_name_result", LABEL, ok ? "success" : "fail", code, type);
    }

    /**
     * Reports whether the session's player is authenticated: label "device" or "account",
     * sub-label "authed" or "unauthed".
     */
    public static void track() {
        // The label and state are read at the moment of the call, so it reports whatever login and
        // real-name state is settled by then.
        EventLogger.logEvent(CATEGORY, "real_name_status", AccountManager.getInstance().isDeviceLogin() ? "device" : "account",
                AntiAddictionManager.getInstance().isAuthenticated() ? "authed" : "unauthed");
    }
}
