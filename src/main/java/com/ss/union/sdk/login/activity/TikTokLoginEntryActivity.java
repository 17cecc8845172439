/*
 * Entry activity for the Douyin authorization result: onCreate hands its intent to the object from
 * TikTokOpenApiFactory.create with itself as handler, then finishes. onResp acts only on
 * authorization responses; on success it stores the granted permissions in the SDK preferences
 * before passing the auth code to the Douyin callback. In each handled case, and after an
 * unhandled intent, TikTokLoginManager's callbacks are cleared afterwards.
 */
package com.ss.union.sdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TikTokApiEventHandler;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.sdk.result.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;

import a.c.b.b.tiktoklogin.TikTokLoginManager;

/**
 * Receives Douyin's authorization response (the entry named by TikTokLoginManager.loginByDouyin)
 * and hands its auth code, or its error, to the pending Douyin login callback; a success first
 * keeps the granted scope.
 */
public class TikTokLoginEntryActivity extends Activity implements TikTokApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TikTokOpenApiFactory.create(this, 1).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests are ignored; only responses are acted on here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types leave the callback pending and uncleared.
        if (resp.getType() != Authorization.TYPE_RESPONSE) {
            return;
        }
        TikTokLoginManager.LoginCallback callback = TikTokLoginManager.getInstance().getTikTokCallback();
        if (callback == null) {
            return;
        }
        if (resp.isSuccess()) {
            // grantedPermissions is a comma-separated string that becomes a JSON array, e.g. "a,b"
            // gives ["a","b"], and null gives an empty array.
            Authorization.Response auth = (Authorization.Response) resp;
            // The granted scope is kept where the share previews look for it (BaseLoginFragment.hasThirdPartyScope).
            JSONArray scope = new JSONArray(Arrays.asList(auth.grantedPermissions == null ? new String[0]
                    : auth.grantedPermissions.split(",")));
            // Stored as a JSON object wrapping the array under the same key, e.g.
            // {"third_party_scope":["a","b"]}, replacing any earlier value; apply writes it in the
            // background.
            GameSdk.getInstance().getPreferences().edit().putString("third_party_scope",
                    new JSONObject(Collections.singletonMap("third_party_scope", scope)).toString()).apply();
            callback.onSuccess(auth.authCode);
        } else {
            // Unlike the Toutiao entry, failures forward the error message as well as the code.
            callback.onFail(resp.errorCode, resp.errorMsg);
        }
        TikTokLoginManager.getInstance().clearCallbacks();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        TikTokLoginManager.LoginCallback callback = TikTokLoginManager.getInstance().getTikTokCallback();
        if (callback != null) {
            // An intent that cannot be handled is reported as a system error.
            callback.onFail(ApiResult.CODE_SYSTEM_ERROR, ApiResult.MESSAGE_SYSTEM_ERROR);
            TikTokLoginManager.getInstance().clearCallbacks();
        }
    }
}
