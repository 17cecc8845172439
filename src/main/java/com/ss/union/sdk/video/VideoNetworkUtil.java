package com.ss.union.sdk.video;

import android.content.Context;

import com.ss.union.core.util.NetUtils;

/**
 * Network check of the video share flows.
 */
public class VideoNetworkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // This passes straight to NetUtils, so both checks always give the same answer.
        return NetUtils.isNetworkAvailable(context);
    }
}
