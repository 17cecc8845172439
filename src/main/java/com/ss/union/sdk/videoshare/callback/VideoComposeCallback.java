package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.error.VideoComposeError;

/**
 * 视频合成回调
 *
 */
public interface VideoComposeCallback {
    /**
     * 合成成功
     */
    void onSuccess(VideoComposeError error);

    /**
     * 合成失败
     */
    void onFailure(VideoComposeError error);

    /**
     * 合成进度
     */
    void onProgress(int progress);
}
