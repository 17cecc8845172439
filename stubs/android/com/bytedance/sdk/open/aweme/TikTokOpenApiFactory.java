// Stand-in for the Douyin open SDK's entry: init with the client key, then create the API.
package com.bytedance.sdk.open.aweme;

import android.content.Context;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public final class TikTokOpenApiFactory {
    private static volatile String clientKey;

    private TikTokOpenApiFactory() {
    }

    /**
     * Requests are only sent once this has run with the app's client key.
     */
    public static boolean init(TikTokOpenConfig config) {
        if (config == null || config.clientKey == null || config.clientKey.isEmpty()) {
            return false;
        }
        clientKey = config.clientKey;
        return true;
    }

    /**
     * @param target 1 = Douyin, the only target the project uses
     */
    public static TiktokOpenApi create(Context context, int target) {
        return new TiktokOpenApi(context, clientKey);
    }
}
