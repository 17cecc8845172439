package com.ss.union.sdk.drawable;

/**
 * 说明：图片标记接口<br>
 */
public interface BitmapMarker {
}
