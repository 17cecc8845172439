/*
 * Wraps an SDK TTImage, which may be null, and exposes its size, URL and validity. A null image
 * reads as 0 by 0, with an empty URL, and is invalid, instead of failing.
 */
package com.ss.union.sdk.model;

import com.bytedance.sdk.openadsdk.TTImage;

public class ImageInfo {
    private TTImage image;

    public ImageInfo(TTImage image) {
        this.image = image;
    }

    public int getHeight() {
        if (image == null) {
            return 0;
        }
        return image.getHeight();
    }

    public int getWidth() {
        if (image == null) {
            return 0;
        }
        return image.getWidth();
    }

    public String getImageUrl() {
        if (image == null) {
            return "";
        }
        return image.getImageUrl();
    }

    public boolean isValid() {
        if (image == null) {
            return false;
        }
        return image.isValid();
    }
}
