// Stand-in for the Umeng image share media: holds the image bytes or the drawable id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final byte[] data;
    private final int resId;

    public UMImage(Context context, byte[] data) {
        this.data = data;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.data = null;
        this.resId = resId;
    }

    @Override
    public String toString() {
        return data != null ? "UMImage{" + data.length + " bytes}" : "UMImage{res=0x" + Integer.toHexString(resId) + "}";
    }
}
