package com.ss.union.sdk.videoshare.callback;

/**
 * 录制屏幕的回调，用来设置 录制失败、开始录制 的监听
 *
 */
public interface ScreenRecordCallback {
    /**
     * 录制视频开始
     */
    void onStart();

    /**
     * 录制屏幕异常回调
     */
    void onError(int code, String message);
}
