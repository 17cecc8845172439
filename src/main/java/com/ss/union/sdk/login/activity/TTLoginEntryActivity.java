/*
 * Entry activity for the Toutiao authorization result: onCreate hands its intent to a_2's
 * handleIntent with itself as handler and finishes. onResp and onErrorIntent report to the Toutiao
 * callback held by TikTokLoginManager and then clear the callbacks.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.account.open.tt.impl.a_2;
import com.ss.union.sdk.result.ApiResult;

import a.c.b.b.tiktoklogin.TikTokLoginManager;

/**
 * Receives Toutiao's authorization response (the entry named by TikTokLoginManager.loginByToutiao)
 * and hands its auth code, or its error, to the pending Toutiao login callback.
 */
public class TTLoginEntryActivity extends Activity implements a_2.ResponseHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.a(this).handleIntent(getIntent(), this);
        // Finishes straight away; the activity shows nothing of its own.
        finish();
    }

    @Override
    public void onResp(a_2.Response response) {
        TikTokLoginManager.LoginCallback callback = TikTokLoginManager.getInstance().getTtCallback();
        // With no pending callback the response is ignored and nothing is cleared.
        if (callback == null) {
            return;
        }
        if (response.errorCode == 0) {
            callback.onSuccess(response.authCode);
        } else {
            // Toutiao failures pass only the error code; the message is null.
            callback.onFail(response.errorCode, null);
        }
        TikTokLoginManager.getInstance().clearCallbacks();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        TikTokLoginManager.LoginCallback callback = TikTokLoginManager.getInstance().getTtCallback();
        if (callback != null) {
            // An intent that cannot be handled is reported as a system error.
            callback.onFail(ApiResult.CODE_SYSTEM_ERROR, ApiResult.MESSAGE_SYSTEM_ERROR);
            TikTokLoginManager.getInstance().clearCallbacks();
        }
    }
}
