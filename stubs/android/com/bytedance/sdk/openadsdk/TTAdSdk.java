// Stand-in for the ad SDK entry: init with an app id, then the ad manager serves local stand-in ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * Loads fail with an error until this has run with a non-empty app id.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        if (config != null && !TextUtils.isEmpty(config.appId)) {
            MANAGER.appId = config.appId;
        }
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
