// Stand-in for the Douyin open API. The Douyin app's code is not here: the stand-in plays it, answering at once.
package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Where the real SDK opens the Douyin app, the stand-in answers as Douyin would after the user
 * agreed: it starts the request's callerLocalEntry activity with an Intent carrying the response,
 * and that activity's handleIntent turns it into onResp.
 * <ul>
 * <li>authorize: success with an auth code issued for this app, user and scope: "user.check",
 * where user is the hex of a name-based UUID of the client key, the scope and the device's
 * ANDROID_ID (the same Douyin user on the same device gets the same code), and check the first 12
 * hex digits of the name-based UUID of "douyin|" + user, which the stand-in server verifies.</li>
 * <li>share: success when every file can be read, else Share.ERROR_UPLOAD_FAILED.</li>
 * </ul>
 * Nothing is sent (false) before TikTokOpenApiFactory.init gave a client key, or without an entry
 * activity.
 */
public class TiktokOpenApi {
    private static final String EXTRA_TYPE = "stand_in_douyin.type";
    private static final String EXTRA_ERROR_CODE = "stand_in_douyin.error_code";
    private static final String EXTRA_ERROR_MSG = "stand_in_douyin.error_msg";
    private static final String EXTRA_STATE = "stand_in_douyin.state";
    private static final String EXTRA_AUTH_CODE = "stand_in_douyin.auth_code";
    private static final String EXTRA_SCOPE = "stand_in_douyin.scope";

    private final Context context;
    private final String clientKey;

    public TiktokOpenApi(Context context, String clientKey) {
        this.context = context;
        this.clientKey = clientKey;
    }

    /** Douyin takes shares when it is installed and enabled on the device. */
    public boolean isAppSupportShare() {
        try {
            return context.getPackageManager().getApplicationInfo("com.ss.android.ugc.aweme", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean authorize(Authorization.Request request) {
        if (clientKey == null || TextUtils.isEmpty(request.callerLocalEntry)) {
            return false;
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = entryIntent(request.callerLocalEntry, Authorization.TYPE_RESPONSE, 0, null);
        intent.putExtra(EXTRA_STATE, request.state);
        intent.putExtra(EXTRA_SCOPE, request.scope);
        String user = hex(clientKey + "|" + request.scope + "|" + deviceId);
        intent.putExtra(EXTRA_AUTH_CODE, user + "." + hex("douyin|" + user).substring(0, 12));
        context.startActivity(intent);
        return true;
    }

    public boolean share(Share.Request request) {
        if (clientKey == null || TextUtils.isEmpty(request.callerLocalEntry)) {
            return false;
        }
        List<String> paths = request.mMediaContent == null || request.mMediaContent.mMediaObject == null
                ? null : request.mMediaContent.mMediaObject.getPaths();
        boolean readable = paths != null && !paths.isEmpty();
        if (paths != null) {
            for (String path : paths) {
                readable &= path != null && new File(path).canRead();
            }
        }
        Intent intent = readable
                ? entryIntent(request.callerLocalEntry, Share.TYPE_RESPONSE, 0, null)
                : entryIntent(request.callerLocalEntry, Share.TYPE_RESPONSE, Share.ERROR_UPLOAD_FAILED, "file not readable");
        intent.putExtra(EXTRA_STATE, request.mState);
        context.startActivity(intent);
        return true;
    }

    /**
     * Reads a response Intent made by authorize/share: onResp with it, or onErrorIntent (false)
     * when the Intent carries none.
     */
    public boolean handleIntent(Intent intent, TikTokApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == Authorization.TYPE_RESPONSE) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            auth.grantedPermissions = intent.getStringExtra(EXTRA_SCOPE);
            resp = auth;
        } else if (type == Share.TYPE_RESPONSE) {
            Share.Response share = new Share.Response();
            share.state = intent.getStringExtra(EXTRA_STATE);
            resp = share;
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        resp.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        handler.onResp(resp);
        return true;
    }

    private static String hex(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private Intent entryIntent(String entry, int type, int errorCode, String errorMsg) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), entry));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        intent.putExtra(EXTRA_ERROR_MSG, errorMsg);
        return intent;
    }
}
