package com.ss.union.core.util;

import android.util.Log;

/**
 * android.util.Log wrapper. Nothing is logged until the SDK's init turns the flag on with
 * {@link #setDebug(boolean)} (from SdkConfig.isShowLog()).
 */
public class LogUtils {
    /**
     * volatile so a flag set on the init thread is seen by logging calls on other threads. It
     * starts false, so nothing is logged before init.
     */
    private static volatile boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (debug) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
