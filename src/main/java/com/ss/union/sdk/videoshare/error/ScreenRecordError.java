/*
 * Maps screen-recording result codes to user-facing messages through the messages map inherited
 * from ApiResult. The initializer below fills that map for each instance with the codes -2001 to
 * -2010 defined here, 0 for a finished recording, and the inherited cancelled code.
 */
package com.ss.union.sdk.videoshare.error;

import com.ss.union.sdk.result.ApiResult;

public class ScreenRecordError extends ApiResult {

    public static final int CODE_UNSUPPORTED = -2001;
    public static final int CODE_UNSUPPORTED_SYSTEM = -2002;
    public static final int CODE_STORAGE_PERMISSION = -2003;
    public static final int CODE_MAX_DURATION = -2005;
    public static final int CODE_STORAGE_FULL = -2006;
    public static final int CODE_RECORD_SYSTEM_ERROR = -2007; //"系统错误，请稍后再试"
    public static final int CODE_TOO_SHORT = -2008; // 您好，由于录制的视频过短，无法分享
    public static final int CODE_INTERRUPTED = -2009; // 中间离开过游戏，录制视频失败
    public static final int CODE_RECORD_DENIED = -2010; // 您好，您已拒绝授权录制屏幕

    {
        // The initializer runs for every new instance, so each ScreenRecordError starts with this
        // full table; code 0 gives the completed text.
        messages.put(0, "您好，屏幕录制已完成");
        // CODE_CANCELLED (-1004) also equals ShareError.CODE_CONTENT_ERROR_RETRY; the two maps
        // are separate, so they do not clash.
        messages.put(CODE_CANCELLED, "您好，您已取消屏幕录制");
        // Both unsupported codes share one message, so callers that need to tell them apart must
        // check the code.
        messages.put(CODE_UNSUPPORTED, "您好，您的系统暂不支持录屏服务");
        messages.put(CODE_UNSUPPORTED_SYSTEM, "您好，您的系统暂不支持录屏服务");
        messages.put(CODE_STORAGE_PERMISSION, "您好，录屏服务需要访问外部存储权限，请授权后重试");
        messages.put(CODE_MAX_DURATION, "您好，您已超过最大屏幕录制时长，已为您自动结束屏幕录制");
        messages.put(CODE_STORAGE_FULL, "您好，本地存储空间不足，无法继续录制，请清理空间后再继续录屏");
        messages.put(CODE_RECORD_SYSTEM_ERROR, "系统错误，请稍后再试");
        messages.put(CODE_TOO_SHORT, "您好，由于录制的视频过短，无法分享");
        messages.put(CODE_INTERRUPTED, "中间离开过游戏，录制视频失败");
        messages.put(CODE_RECORD_DENIED, "您好，您已拒绝授权录制屏幕");

    }


    /**
     * The recorded file, set when a recording succeeds.
     */
    public String recordFilePath;
    /**
     * These constants repeat the map texts so a message can be used without building an instance;
     * changing a text means changing it in both places.
     */
    public static final String MSG_TOO_SHORT = "您好，由于录制的视频过短，无法分享";
    public static final String MSG_RECORD_COMPLETED="您好，屏幕录制已完成";
    public static final String MSG_RECORD_CANCELLED="您好，您已取消屏幕录制";
    public static final String MSG_UNSUPPORTED="您好，您的系统暂不支持录屏服务";
    public static final String MSG_UNSUPPORTED_SYSTEM="您好，您的系统暂不支持录屏服务";
    public static final String MSG_STORAGE_PERMISSION="您好，录屏服务需要访问外部存储权限，请授权后重试";
    public static final String MSG_MAX_DURATION="您好，您已超过最大屏幕录制时长，已为您自动结束屏幕录制";
    public static final String MSG_STORAGE_FULL="您好，本地存储空间不足，无法继续录制，请清理空间后再继续录屏";
    public static final String MSG_SYSTEM_ERROR="系统错误，请稍后再试";
    public static final String MSG_INTERRUPTED="中间离开过游戏，录制视频失败";
    public static final String MSG_RECORD_DENIED="您好，您已拒绝授权录制屏幕";


}
