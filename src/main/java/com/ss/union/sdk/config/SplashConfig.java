/*
 * Preset config for splash ads; it sets only the type and leaves imageSize null.
 */
package com.ss.union.sdk.config;

public class SplashConfig extends AdConfig {

    public SplashConfig() {
        this.adType = AdType.TYPE_SPLASH;
    }
}
