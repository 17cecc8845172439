// Stand-in for the Douyin open SDK's settings: the client key the app is registered under.
package com.bytedance.sdk.open.aweme;

public class TikTokOpenConfig {
    final String clientKey;

    public TikTokOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
