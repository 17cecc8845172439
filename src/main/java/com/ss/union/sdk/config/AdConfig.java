/*
 * Holds the settings for one ad request as public mutable fields. Deep-link support is on by
 * default, orientation is vertical and the ad count is two; subclasses preset the ad type and
 * image size.
 */
package com.ss.union.sdk.config;

import android.content.Context;

public class AdConfig {

    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 2;
    public Context context;
    public AdType adType;
    public String codeId;
    public ImageSize imageSize;
    public boolean supportDeepLink = true;
    public int orientation = ORIENTATION_VERTICAL;
    public int adCount = 2;


    /**
     * Each type carries a fixed integer code, read through getTypeCode.
     */
    public enum AdType {
        TYPE_BANNER(1), TYPE_SPLASH(3), TYPE_FULL_SCREEN_VIDEO(8), TYPE_REWARD_VIDEO(7);
        int typeCode;

        AdType(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getTypeCode() {
            return typeCode;
        }
    }

    /**
     * Width and height pair, set by the constructor but publicly writable.
     */
    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
