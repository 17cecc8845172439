package com.ss.union.sdk.image;

/**
 * description:Drawable标识接口<br>
 */
public interface DrawableMarker {
}
