/*
 * Maps video-compose result codes to messages through the inherited messages map, which is filled
 * for each instance. It also carries the edited output path and a shared flag for callers.
 */
package com.ss.union.sdk.videoshare.error;

import com.ss.union.sdk.result.ApiResult;

public class VideoComposeError extends ApiResult {
    public static final int CODE_VIDEO_TOO_SHORT = -3001;// 您好，由于视频过短，无法进行智能编辑
    public static final int CODE_FILE_FETCH_FAILED = -3002;// 您好，视频文件获取失败，请稍后重试
    public static final int CODE_COMPOSE_SYSTEM_ERROR = -3003;// 您好，系统错误，请稍后重试
    public static final int CODE_COMPOSE_FAILED = -3004;// 您好，视频合成失败，请稍后重试
    public static final int CODE_PERMISSION_DENIED = -3005;// 您好，请授权外部存储访问权限后重试
    public static final int CODE_UNSUPPORTED = -3006;// 您好，您的系统暂不支持智能视频编辑

    public static final String MSG_COMPLETED = "视频合成已完成";
    public static final String MSG_VIDEO_TOO_SHORT = "您好，由于视频过短，无法进行智能编辑";
    public static final String MSG_FILE_FETCH_FAILED = "您好，视频文件获取失败，请稍后重试";
    public static final String MSG_SYSTEM_ERROR = "您好，系统错误，请稍后重试";
    public static final String MSG_COMPOSE_FAILED = "您好，视频合成失败，请稍后重试";
    public static final String MSG_PERMISSION_DENIED = "您好，请授权外部存储访问权限后重试";
    public static final String MSG_UNSUPPORTED = "您好，您的系统暂不支持智能视频编辑";


    {
        // Each code from -3001 to -3006 is mapped, plus 0 for a finished compose; the comments
        // beside the codes repeat these same texts.
        messages.put(0, MSG_COMPLETED);
        messages.put(CODE_VIDEO_TOO_SHORT, MSG_VIDEO_TOO_SHORT);
        messages.put(CODE_FILE_FETCH_FAILED, MSG_FILE_FETCH_FAILED);
        // The compose system error uses its own code and text, not the system error code inherited
        // from ApiResult.
        messages.put(CODE_COMPOSE_SYSTEM_ERROR, MSG_SYSTEM_ERROR);
        messages.put(CODE_COMPOSE_FAILED, MSG_COMPOSE_FAILED);
        messages.put(CODE_PERMISSION_DENIED, MSG_PERMISSION_DENIED);
        messages.put(CODE_UNSUPPORTED, MSG_UNSUPPORTED);
    }


    public boolean hasShared;
    public String editedVideoPath;

}
