/*
 * Runs a one-off request on its own thread to fetch a replacement set of app ids for the given old
 * id. `startUpdate` starts the thread, and `run` calls `handleAppIdUpdate` with the stored id.
 * That method adds the old id, a random uuid and a timestamp to the URL and passes it to
 * `RequestHelper.doRequest`. On a "success" reply it decrypts the data field. Only when all three
 * ids in it are non-empty does it store the still-encrypted data in shared preferences and
 * initialise the TikTok open API with one of them. Events are tracked when the request starts,
 * after a successful reply, and on any exception.
 */
package com.ss.union.core.appid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;

import com.ss.union.core.util.AppIdCipher;
import com.ss.union.core.util.StringUtils;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.RequestHelper;
import com.ss.union.login.sdk.ApiPaths;
import com.ss.union.login.sdk.event.EventLogger;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.common.stats.core.event.store.EventTracker;
import lightgame.common.base.log.core.LightGameLogger;

public class AppIdUpdateThread extends Thread {
    //旧AppId
    private final String oldAppId;

    /**
     * The thread name is fixed, so concurrent updates all show under the same name in logs.
     */
    AppIdUpdateThread(String appId) {
        super("UpdateAppIdThread");
        oldAppId = appId;
    }

    /**
     * Each call creates and starts a new thread; nothing prevents two updates from running at
     * once.
     */
    public static void startUpdate(String appId) {
        new AppIdUpdateThread(appId).start();
    }

    /**
     * If the put fails, the exception is only printed, and the event is still sent with whatever
     * the object holds.
     */
    private void reportEvent(String eventType, String eventTypeValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type_value", eventTypeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventTracker.track("Light_GAME", eventType, jsonObject);
    }

    @Override
    public void run() {
        LightGameLogger.log("LightGameLog", "UpdateAppIdThread run() start current Thread " + Thread.currentThread().getName());
        handleAppIdUpdate(ApiPaths.LIGHT_GAME_INIT_PARAM_PATH, oldAppId);
        LightGameLogger.log("LightGameLog", "UpdateAppIdThread run() end  current Thread " + Thread.currentThread().getName());
    }

    private void handleAppIdUpdate(String url, String oldAppId) {
        LightGameLogger.log("LightGameLog", "handleAppIDUpdate()");
        // The uuid is sent with the request and is reported only in the error event, so a failure
        // can be matched to its request.
        String requestUUID = UUID.randomUUID().toString();
        reportEvent("request_appid", oldAppId);
        StringBuilder builder = new StringBuilder(url);
        RequestHelper.appendParam(builder, "old", oldAppId);
        RequestHelper.appendParam(builder, "uuid", requestUUID);
        // 时间戳请求参数
        RequestHelper.appendParam(builder, "timestamp", System.currentTimeMillis() + "");
        try {
            String commonResultStr = RequestHelper.doRequest(0, builder.toString(), null, null);
            LightGameLogger.log("LightGameLog", "handleAppIDUpdate() response:" + commonResultStr);
            // An empty response ends the update silently; only the `request_appid` event has been
            // sent.
            if (!StringUtils.isEmpty(commonResultStr)) {
                JSONObject commonResult = new JSONObject(commonResultStr);
                // A reply with any other message is ignored, with no event.
                if ("success".equals(commonResult.optString("message"))) {
                    String data = commonResult.optString("data");
                    String decrypt = AppIdCipher.decrypt(data);
                    LightGameLogger.log("LightGameLog", "handleAppIDUpdate() decrypt:" + decrypt);
                    JSONObject json = new JSONObject(decrypt);
                    String dyAppId = json.optString("dy_appID");
                    String adAppId = json.optString("ad_appID");
                    String apAppId = json.optString("ap_appID");
                    // All three ids must be present; otherwise nothing is stored or initialised,
                    // but `get_appid` is still reported below.
                    if (!StringUtils.isEmpty(dyAppId) && !StringUtils.isEmpty(adAppId) && !StringUtils.isEmpty(apAppId)) {
                        SharedPreferences sp = GameSdk.getInstance().getContext().getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
                        // The encrypted data string is stored, not the decrypted JSON, and `apply`
                        // writes it asynchronously.
                        sp.edit().putString("appID", data).apply();
                        TikTokOpenApiFactory.init(new TikTokOpenConfig(dyAppId));
                    }
                    reportEvent("get_appid", data);
                    EventLogger.onEvent("init", "get_appid", (Map) null);

                }
            }
        } catch (Exception e) {
            // Any exception in the try lands here, including a failed request or unparsable
            // decrypted text; no retry is made.
            LightGameLogger.log("LightGameLog", "exception:" + Log.getStackTraceString(e));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("event_type_value", requestUUID);
                // The stack trace goes under the key "error_mgs", spelled as the consumer of this
                // event expects it.
                jsonObject.put("error_mgs", Log.getStackTraceString(e));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            EventTracker.track("Light_GAME", "request_appid_error", jsonObject);
        }
    }
}
