/*
 * Receives the result of a share sent through the TikTok open SDK, logs it through EventLogger,
 * passes it to the ShareCallback held by AiEditorManager, and then returns to the page named in
 * the share info. onCreate hands the incoming intent to the SDK, which calls back into onResp or
 * onErrorIntent. Both of these end in onShareSuccess or onShareFailed, and each of those ends in
 * goBack, which stops the AiEditorManager session and finishes the activity.
 */
package com.ss.union.sdk.videoshare.activity;

import lightgame.common.base.log.core.LightGameLogger;
import a.c.b.b.tiktokshare.AiEditorManager;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TikTokApiEventHandler;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.videoshare.callback.ShareCallback;
import com.ss.union.sdk.videoshare.model.ShareContent;
import com.ss.union.sdk.videoshare.error.ShareError;

import java.util.HashMap;

public class TikTokShareEntryActivity extends FragmentActivity implements TikTokApiEventHandler {
    /**
     * Set in onCreate; nothing else in this class reads it.
     */
    TiktokOpenApi openApi;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate()");
        openApi = TikTokOpenApiFactory.create(this, 1);
        // The SDK parses the intent and calls back into this activity as the handler, so this call
        // is what drives onResp or onErrorIntent.
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onErrorIntent(@Nullable Intent intent) {
        logDebug("BdEntryActivity onErrorIntent");
        // The SDK could not read the intent, so the result is reported as a system error and sent
        // down the failure path, which also closes the activity.
        ShareError shareError = new ShareError();
        shareError.setCode(ShareError.CODE_SYSTEM_ERROR);
        ToastUtil.show(this, shareError.getMessage());
        EventLogger.logEventWithValue("Light_GAME", "share_douyin_error_code", "douyin_error_other", shareError.getCode());
        onShareFailed(shareError);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        logDebug("onResp() type:" + baseResp.getType());
        // Only share responses are handled; for any other type no callback is made and the
        // activity stays open.
        switch (baseResp.getType()) {
            case Share.TYPE_RESPONSE: {
                int errCode = ((Share.Response) baseResp).errorCode;
                logDebug("onResp() errorCode:" + errCode);
                ShareError shareError = new ShareError();
                // The SDK's raw error code becomes the ShareError code, so its text comes from
                // ShareError's map: -2 gives the cancelled text and 0 gives the published text.
                shareError.setCode(errCode);
                ToastUtil.show(this, shareError.getMessage());
                reportDouyinResult(errCode);
                // Zero is success; any other code, including one with no mapped text, goes to
                // onShareFailed.
                if (shareError.getCode() == 0) {
                    onShareSuccess(shareError);
                    return;
                }
                onShareFailed(shareError);
                return;

            }
            default:
        }
    }

    private void onShareSuccess(ShareError shareError) {
        logDebug("onSuc(),errNo:" + shareError.getCode() + ",errMsg:" + shareError.getMessage());
        ShareCallback shareCallback = AiEditorManager.getInstance().getShareCallback();
        // The status event is logged only when a callback is registered, but goBack runs either
        // way.
        if (shareCallback != null) {
            shareCallback.onSuccess(shareError);
            reportShareStatus(1);
        }
        goBack();
    }

    private void onShareFailed(ShareError shareError) {
        logDebug("onFail(),errNo:" + shareError.getCode() + ",errMsg:" + shareError.getMessage());
        ShareCallback shareCallback = AiEditorManager.getInstance().getShareCallback();
        if (shareCallback != null) {
            shareCallback.onFailure(shareError);
            reportShareStatus(0);
        }
        goBack();
    }

    /**
     * A success is logged as a video or image event based on the current share info's media type,
     * and counts as video when no share info is held. A failure is logged under the text
     * EventLogger.ErrorCodes gives for the code, or under the generic other label when there is no
     * text.
     */
    private void reportDouyinResult(int errCode) {
        if (errCode == 0) {
            ShareContent shareInfo = AiEditorManager.getInstance().getShareInfo();
            String result = "douyin_share_type_video_success";
            if (shareInfo != null) {
                result = (shareInfo.mediaType == ShareContent.MediaType.VIDEO) ? "douyin_share_type_video_success" : "douyin_share_type_image_success";
            }
            EventLogger.logEvent("Light_GAME", "share_douyin", result);
            return;
        }
        String desc = EventLogger.ErrorCodes.codeMessages.get(errCode);
        String result = TextUtils.isEmpty(desc) ? "douyin_error_other" : desc;
        EventLogger.logEventWithValue("Light_GAME", "share_douyin_error_code", result, errCode);

    }

    private void goBack() {
        // The share info is gone when the stay-in-Douyin broadcast already ended the session.
        ShareContent shareContent = AiEditorManager.getInstance().getShareInfo();
        String backClassName = shareContent != null ? shareContent.backClassName : null;
        logDebug("goback() backClassName:" + backClassName);
        EventLogger.logEventWithParams("share", "return_app", null);

        // A failed launch of the back page is only logged, so the session is still stopped and the
        // activity still finished.
        try {
            if (!TextUtils.isEmpty(backClassName)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this.getPackageName(), backClassName));
                this.startActivity(intent);
            }
        } catch (Exception e) {
            logDebug("goback:" + e.getMessage());

        }

        // This runs only after the back target has been read, because that read depends on the
        // share info held by the session.
        AiEditorManager.getInstance().stopSession();
        finish();
    }

    private void reportShareStatus(int status) {
        HashMap<String, Object> hashMap = new HashMap<>(1);
        hashMap.put("status", status);
        EventLogger.logEventWithParams("share", "share_result", hashMap);
    }


    private void logDebug(String content) {
        LightGameLogger.log("LightGameLog", "fun_dy_share 抖音分享", content);
    }
}
