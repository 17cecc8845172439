/*
 * Preset config for full-screen video ads, with a 1080 by 1920 image size.
 */
package com.ss.union.sdk.config;

public class FullScreenVideoConfig extends AdConfig {
    public FullScreenVideoConfig() {
        this.imageSize = new ImageSize(1080, 1920);//全屏
        this.adType = AdType.TYPE_FULL_SCREEN_VIDEO;
    }
}
