/*
 * Preset config for banner ads, with a 600 by 257 image size.
 */
package com.ss.union.sdk.config;

public class BannerConfig extends AdConfig {
    public BannerConfig() {
        this.imageSize = new ImageSize(600, 257);
        this.adType = AdType.TYPE_BANNER;
    }
}
