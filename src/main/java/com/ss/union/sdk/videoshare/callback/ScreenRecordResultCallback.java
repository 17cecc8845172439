/*
 * Reports how a screen recording ended, with a ScreenRecordError for both success and failure.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.error.ScreenRecordError;

/**
 * 录屏结果回调
 *
 */
public interface ScreenRecordResultCallback {
    void onSuccess(ScreenRecordError error);

    void onFailure(ScreenRecordError error);
}
