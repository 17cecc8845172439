/*
 * Maps share result codes to the messages that TikTokShareEntryActivity shows in a toast. The
 * activity passes in the SDK's raw error code and treats 0 as success. Local codes run from -1001
 * to -1005 and the SDK-side codes from -1 to -5, while the system error code comes from ApiResult.
 */
package com.ss.union.sdk.videoshare.error;

import com.ss.union.sdk.result.ApiResult;

public class ShareError extends ApiResult {
    public boolean hasShared;

    {
        // CODE_SYSTEM_ERROR is inherited and is the code onErrorIntent sets; its text is the same
        // as MSG_VIDEO_CAUGHT.
        messages.put(CODE_SYSTEM_ERROR, "视频被UFO抓走了(>﹏<)");
        messages.put(CODE_NO_APP, "您还没有抖音哦，请下载最新版本后进行分享");
        messages.put(CODE_VERSION_LOW, "您的抖音版本或系统版本过低，请升级后再进行尝试");
        messages.put(CODE_CONTENT_ERROR, "您好，您发布的内容有误，请稍后重试");
        messages.put(CODE_CONTENT_ERROR_RETRY, "您好，您发布的内容有误，请稍后重试");
        messages.put(CODE_STORAGE_PERMISSION, "您好，分享功能需要访问外部存储权限，请授权后重试");

        // These entries read MSG constants declared further down, which works because they are
        // static compile-time constants, set before any instance initializer runs.
        messages.put(CODE_PUBLISH_FAILED, MSG_PUBLISH_FAILED);
        messages.put(CODE_SHARE_CANCELLED, MSG_CANCELLED);
        messages.put(CODE_PUBLISH_ERROR, MSG_UPLOAD_FAILED);
        messages.put(CODE_NO_PERMISSION, MSG_NO_PERMISSION);
        messages.put(CODE_CONTENT_NOT_ALLOWED, MSG_CONTENT_NOT_ALLOWED);
        // Code 0 must stay mapped, since the success toast in TikTokShareEntryActivity shows this
        // text.
        messages.put(0, MSG_PUBLISH_SUCCESS);

    }

    public static final String MSG_VIDEO_CAUGHT = "视频被UFO抓走了(>﹏<)";

    public static final String MSG_CANCELLED = "您已取消分享";

    public static final String MSG_PUBLISH_SUCCESS = "内容发布成功";
    public static final String MSG_PUBLISH_FAILED = "内容发布失败";
    public static final String MSG_UPLOAD_FAILED = "内容发布失败";
    public static final String MSG_NO_PERMISSION = "没有分享权限";
    public static final String MSG_CONTENT_NOT_ALLOWED = "内容不符合发布要求";

    /**
     * -1003 and -1004 both map to the same content-error text.
     */
    public static final int CODE_NO_APP = -1001; //您还没有抖音哦，请下载最新版本后进行分享
    public static final int CODE_VERSION_LOW = -1002; // 您的抖音版本或系统版本过低，请升级后再进行尝试
    public static final int CODE_CONTENT_ERROR = -1003; // 您好，您发布的内容有误，请稍后重试
    public static final int CODE_CONTENT_ERROR_RETRY = -1004; // 您好，您发布的内容有误，请稍后重试
    public static final int CODE_STORAGE_PERMISSION = -1005; //您好，分享功能需要访问外部存储权限，请授权后重试
    /**
     * These five codes line up with the error codes the activity takes from the SDK response and
     * passes straight to setCode.
     */
    public static final int CODE_PUBLISH_FAILED = -1;
    public static final int CODE_SHARE_CANCELLED = -2;
    public static final int CODE_PUBLISH_ERROR = -3;
    public static final int CODE_NO_PERMISSION = -4;
    public static final int CODE_CONTENT_NOT_ALLOWED = -5;

    public static final String MSG_DOUYIN_NOT_INSTALLED = "您还没有抖音哦，请下载最新版本后进行分享";
    public static final String MSG_CONTENT_ERROR = "您好，您发布的内容有误，请稍后重试";
    public static final String MSG_CONTENT_ERROR_RETRY = "您好，您发布的内容有误，请稍后重试";
    public static final String MSG_STORAGE_PERMISSION = "您好，分享功能需要访问外部存储权限，请授权后重试";
    public static final String MSG_VERSION_LOW = "您的抖音版本或系统版本过低，请升级后再进行尝试";


}
