// Stand-in for the Toutiao auth SDK's API. The Toutiao app is not here: the stand-in plays it, answering at once.
package com.bytedance.sdk.account.open.tt.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import a.a.b.a.c.c.c_2;
import com.bytedance.sdk.account.a.a.d_2;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * a(d_2) keeps the client key, a(Context) gives the API, a(c_2) sends an authorization request.
 * Where the real SDK opens the Toutiao app, the stand-in answers as Toutiao would after the user
 * agreed: it starts the request's entry activity (field b) with an Intent carrying a success
 * response, whose auth code is issued for this app, user and scope: "user.check", user the hex of
 * a name-based UUID of the client key, the scope and the device's ANDROID_ID, check the first 12
 * hex digits of the name-based UUID of "toutiao|" + user (the stand-in server verifies it). The
 * entry activity reads it with
 * handleIntent. Nothing is sent (false) before a(d_2) gave a client key, or without an entry.
 */
public class a_2 {
    private static final String EXTRA_AUTH_CODE = "stand_in_toutiao.auth_code";
    private static final String EXTRA_STATE = "stand_in_toutiao.state";
    private static final String EXTRA_SCOPE = "stand_in_toutiao.scope";
    private static final String EXTRA_ERROR_CODE = "stand_in_toutiao.error_code";

    private static volatile String clientKey;
    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static boolean a(d_2 config) {
        if (config == null || TextUtils.isEmpty(config.clientKey)) {
            return false;
        }
        clientKey = config.clientKey;
        return true;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public boolean a(c_2 request) {
        String key = clientKey;
        if (key == null || TextUtils.isEmpty(request.b)) {
            return false;
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), request.b));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_ERROR_CODE, 0);
        intent.putExtra(EXTRA_STATE, request.c);
        intent.putExtra(EXTRA_SCOPE, request.e);
        String user = hex(key + "|" + request.e + "|" + deviceId);
        intent.putExtra(EXTRA_AUTH_CODE, user + "." + hex("toutiao|" + user).substring(0, 12));
        context.startActivity(intent);
        return true;
    }

    private static String hex(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /**
     * Reads a response Intent made by a(c_2): onResp with it, or onErrorIntent (false) when the
     * Intent carries none.
     */
    public boolean handleIntent(Intent intent, ResponseHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Response response = new Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        response.grantedPermissions = intent.getStringExtra(EXTRA_SCOPE);
        handler.onResp(response);
        return true;
    }

    /** An authorization response; errorCode 0 is success. */
    public static class Response {
        public int errorCode;
        public String authCode;
        public String state;
        public String grantedPermissions;
    }

    public interface ResponseHandler {
        void onResp(Response response);

        void onErrorIntent(Intent intent);
    }
}
