/*
 * Builds the form parameters for each real-name or anti-addiction request type and posts them
 * through HttpClient to that type's path in ApiPaths. Each send overload picks the parameters and
 * path. post checks connectivity and then parses the reply's data object into the very object
 * passed in, so the caller reads results from the object it sent. The outcome reaches the
 * RealNameHandler only as a Message whose what is MSG_SUCCESS or MSG_FAIL and whose obj is that
 * object.
 */
package com.ss.union.sdk.antiaddiction.network;

import android.content.Context;
import android.os.Message;

import com.ss.union.appid.HttpCallback;
import com.ss.union.appid.HttpClient;
import com.ss.union.appid.ShareResult;
import com.ss.union.appid.TaskPriority;
import com.ss.union.core.util.NetUtils;
import com.ss.union.core.util.RealNameHandler;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.ApiPaths;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionDeviceInfo;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.request.AccountRealNameRequest;
import com.ss.union.sdk.antiaddiction.request.AntiAddictionRequest;
import com.ss.union.sdk.antiaddiction.request.DeviceRealNameRequest;
import com.ss.union.sdk.antiaddiction.request.RealNameResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the real-name and anti-addiction requests as form POSTs. The reply is written into the
 * request object itself, which then reaches the handler as obj of message 10 (success) or 11
 * (failure; a RealNameResponse then carries the error code and message, -12 without network).
 */
public class RealNameRequester {
    /**
     * Message codes on the handler; in both cases obj is the object given to send.
     */
    public static final int MSG_SUCCESS = 10;
    public static final int MSG_FAIL = 11;

    /**
     * Used for the connectivity check and to load the network-error string resource.
     */
    private final Context context;

    public RealNameRequester(Context context) {
        this.context = context;
    }

    public void send(RealNameHandler handler, DeviceRealNameRequest request) {
        List<TaskPriority> params = new ArrayList<>();
        // Sent as device_id, with the value from com.bytedance.applog.a_2.l();
        // DeviceRealNameRequest has no device field of its own.
        params.add(new TaskPriority("device_id", com.bytedance.applog.a_2.l()));
        params.add(new TaskPriority("id_card", request.idCardNumber));
        params.add(new TaskPriority("real_name", request.realName));
        post(handler, ApiPaths.IDENTIFY_VALIDATE_DEVICE_PATH, params, request);
    }

    public void send(RealNameHandler handler, AccountRealNameRequest request) {
        List<TaskPriority> params = new ArrayList<>();
        // Account submissions identify the player by user_id and token instead of a device id.
        params.add(new TaskPriority("user_id", request.userId));
        params.add(new TaskPriority("token", request.token));
        params.add(new TaskPriority("id_card", request.idCardNumber));
        params.add(new TaskPriority("real_name", request.realName));
        post(handler, ApiPaths.IDENTIFY_VALIDATE_PATH, params, request);
    }

    public void send(RealNameHandler handler, AntiAddictionRequest request) {
        List<TaskPriority> params = new ArrayList<>();
        params.add(new TaskPriority("device_id", com.bytedance.applog.a_2.l()));
        // type defaults to DEVICE, so a request whose type was never set sends device_id alone.
        if (request.type == AntiAddictionRequest.RequestType.ACCOUNT) {
            params.add(new TaskPriority("user_id", request.userId));
            params.add(new TaskPriority("token", request.token));
        }
        post(handler, ApiPaths.ANTI_ADDICTION_INFO_PATH, params, request);
    }

    /**
     * Asks for the real-name record the server keeps for the device (identify_validate_info/device).
     */
    public void send(RealNameHandler handler, AntiAddictionDeviceInfo info) {
        List<TaskPriority> params = new ArrayList<>();
        // Here the device id comes from the info object, and parse keeps it when the reply has
        // none.
        params.add(new TaskPriority("device_id", info.deviceId));
        post(handler, ApiPaths.IDENTIFY_VALIDATE_INFO_DEVICE_PATH, params, info);
    }

    /**
     * request doubles as the result holder: its runtime type decides how onResponse parses the
     * reply and whether fail can record an error.
     */
    private void post(final RealNameHandler handler, String url, List<TaskPriority> params, final Object request) {
        // Without connectivity no HTTP call is made, and the failure Message goes out at once with
        // code -12 and the game_sdk_network_error_tips string.
        if (!NetUtils.isNetworkAvailable(context)) {
            fail(handler, request, new ShareResult(-12, context.getString(
                    ResourceHelper.getInstance().getIdentifier("string", "game_sdk_network_error_tips"))));
            return;
        }
        HttpClient.getInstance().request(url, params, new HttpCallback() {
            @Override
            public void onResponse(String body) {
                try {
                    // Only the reply's data object is read; a body that is not JSON or lacks data
                    // throws JSONException and is reported as failure -18 with the exception's
                    // message.
                    JSONObject data = new JSONObject(body).getJSONObject("data");
                    // Order matters: both real-name submissions match RealNameResponse,
                    // AntiAddictionRequest matches AntiAddictionInfo, and anything else must be an
                    // AntiAddictionDeviceInfo.
                    if (request instanceof RealNameResponse) {
                        RealNameResponse response = (RealNameResponse) request;
                        // optBoolean reads a missing key as false, so a reply without these keys
                        // marks the player unauthenticated and not adult.
                        response.realNameAuthed = data.optBoolean("has_identify_validated");
                        response.adult = data.optBoolean("is_adult");
                    } else if (request instanceof AntiAddictionInfo) {
                        ((AntiAddictionInfo) request).parse(data);
                    } else {
                        ((AntiAddictionDeviceInfo) request).parse(data);
                    }
                    // sendToTarget delivers through the handler's looper, whichever thread runs
                    // this callback.
                    Message.obtain(handler, MSG_SUCCESS, request).sendToTarget();
                } catch (JSONException e) {
                    fail(handler, request, new ShareResult(-18, e.getMessage()));
                }
            }

            @Override
            public void onFailure(ShareResult error) {
                // HTTP or server errors arrive as a ShareResult and are passed on unchanged.
                fail(handler, request, error);
            }
        });
    }

    /**
     * Shared by all three failure paths; only RealNameResponse subclasses get errorCode and
     * errorMessage, so an AntiAddictionInfo or AntiAddictionDeviceInfo reaches the handler
     * unchanged and failure shows only as MSG_FAIL.
     */
    private static void fail(RealNameHandler handler, Object request, ShareResult error) {
        if (request instanceof RealNameResponse) {
            ((RealNameResponse) request).errorCode = error.getCode();
            ((RealNameResponse) request).errorMessage = error.getErrorMessage();
        }
        Message.obtain(handler, MSG_FAIL, request).sendToTarget();
    }
}
