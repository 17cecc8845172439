/*
 * Static entry points that check their arguments and then hand each call to GameSdk,
 * AiEditorManager, AntiAddictionManager, TtAdManager, OverlayManager or the ad SDK's manager. Most
 * methods throw before delegating when a required argument is null or empty, so a failed check
 * means nothing was started. GameSdk holds the shared state that the delegating calls reach
 * through GameSdk.getInstance(). getSdkVersion treats a null instance as init not having run, and
 * shareAiVideoEditor also needs the app id that GameSdk holds. buildPayJson calls none of the
 * other methods; it only assembles and optionally signs a JSON string.
 */
package com.ss.union.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.core.SdkConfig;
import com.ss.union.overlay.OverlayManager;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.login.sdk.callback.BindCallback;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.PayCallback;
import com.ss.union.login.sdk.callback.PayOrderCallback;
import com.ss.union.login.sdk.callback.SwitchCallback;
import com.ss.union.sdk.account.AccountManager;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;
import com.ss.union.sdk.ads.AdProvider;
import com.ss.union.sdk.ads2.TtAdManager;
import com.ss.union.sdk.videoshare.callback.ScreenRecordCallback;
import com.ss.union.sdk.videoshare.callback.ScreenRecordResultCallback;
import com.ss.union.sdk.videoshare.callback.ShareCallback;
import com.ss.union.sdk.videoshare.callback.VideoComposeCallback;
import com.ss.union.sdk.videoshare.model.ShareContent;
import com.ss.union.sdk.videoshare.model.ShareRequest;
import com.ss.union.sdk.videoshare.model.state.PlaybackState;
import com.ss.union.sdk.videoshare.error.ScreenRecordError;

import a.c.b.b.tiktokshare.AiEditorManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdk2 {

    /**
     * 初始化接口
     *
     * @param context 上下文
     * @param config  配置项
     */
    public static void init(Context context, SdkConfig config) {
        // Both arguments are checked before GameSdk.init runs, so a null context or config throws
        // without starting initialization.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (config == null) {
            throw new NullPointerException("config is null");
        }
        GameSdk.init(context, config);
    }

    /******************************************** 广告区 ***********************************************/
    public static AdProvider getUserInfo() {
        // Returns the TtAdManager singleton as an AdProvider; unlike getSdkVersion, it does no
        // check that init has run.
        return TtAdManager.getInstance();
    }

    /********************************************* 账号区 *********************************************/
    /**
     * 实名认证相关 API。
     */
    public static AccountManager getAccountManager() {
        // The account manager handed out is the AntiAddictionManager singleton, the same object
        // isAuthenticated queries below.
        return AntiAddictionManager.getInstance();
    }

    /**
     * 判断是否实名认证
     *
     * @return true 已实名认证； false 未实名认证
     */
    public static boolean isAuthenticated() {
        return AntiAddictionManager.getInstance().isAuthenticated();
    }


    /********************************************* 分享区 *********************************************/
    /**
     * 分享抖音视频
     *
     * @param activity 游戏上下文
     * @param shareDTO 分享视频相关信息
     */
    public static void shareDouyinVideo(
            Activity activity,
            ShareContent shareDTO,
            ShareCallback douYinShareCallback) {
        // The checks run in the order activity, shareDTO, callback, and the first that fails
        // throws IllegalStateException, not the IllegalArgumentException that the pay and login
        // methods use.
        if (activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }

        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }

        if (douYinShareCallback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }
        GameSdk.getInstance().quickShareVideo(activity, shareDTO, douYinShareCallback);
    }

    /**
     * Unlike shareDouyinVideo, this takes the activity from shareDTO.activity and goes to
     * AiEditorManager instead of GameSdk.
     */
    public static void shareDouyin(ShareCallback douYinShareCallback, ShareContent shareDTO
    ) {
        if (shareDTO == null) {
            throw new IllegalStateException("shareDTO can't be null, please init");
        }

        if (douYinShareCallback == null) {
            throw new IllegalStateException("douYinShareCallback can't be null, please init");
        }

        // shareDTO is checked for null first, because reading its activity field before that check
        // would throw a NullPointerException instead of this message.
        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }

        AiEditorManager.getInstance().startSession(douYinShareCallback, shareDTO);

    }

    /**
     * AI视频编辑分享
     *
     * @param shareDTO              分享视频相关信息
     * @param aiVideoEditorCallback AI编辑回调
     */
    public static void shareAiVideoEditor(ShareRequest shareDTO, VideoComposeCallback aiVideoEditorCallback) {
        if (shareDTO == null) {
            throw new IllegalStateException("aiVideoEditorShareDTO can't be null, please init it");
        }

        if (aiVideoEditorCallback == null) {
            throw new IllegalStateException("aiVideoEditorShareCallback can't be null, please init it");
        }

        // TextUtils.isEmpty rejects both a null and a "" path.
        if (TextUtils.isEmpty(shareDTO.videoPath)) {
            throw new IllegalStateException("shareDTO.videoPath can't be empty");
        }

        if (shareDTO.activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }

        // The app id is checked only after every argument has passed, so an unconfigured SDK is
        // reported only for otherwise valid requests.
        String appId = GameSdk.getInstance().getAppId();

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalStateException("LGConfig.appID is incorrect, please use {LGConfig.Builder()} to init it");
        }

        // Editing starts only when the request has a video path and an activity, and GameSdk has a
        // non-empty app id.
        AiEditorManager.getInstance().startEditing(shareDTO, aiVideoEditorCallback);

    }

    public static boolean isSupported(Context context) {
        // A static check on AiEditorManager that needs no instance and no prior init call.
        return AiEditorManager.isSupported(context);
    }

    public static ScreenRecordError getShareConfig() {
        // Returns whatever ScreenRecordError the static environment check produces; no recording
        // is started.
        return AiEditorManager.checkRecordEnvironment();
    }

    /**
     * 录制视频并分享
     *
     * @param activity 当前 Activity
     */
    public static void shareVideoWithCallback(Activity activity,
                                              PlaybackState playbackState,
                                              ScreenRecordResultCallback screenRecordResultCallback) {
        // No arguments are checked here, so null values go straight to startRecording.
        AiEditorManager.getInstance().startRecording(activity, playbackState, screenRecordResultCallback);
    }

    /********************************************* 分享区 *********************************************/

    /********************************************* 分享高清视频 *********************************************/
    public static void shareHighQualityVideo(Activity activity, ScreenRecordCallback highQualityVideoShareCallback) {
        // The callback is checked before the activity, so when both are null the callback message
        // is the one thrown.
        if (highQualityVideoShareCallback == null) {
            throw new IllegalStateException("LGHighQualityVideoShareCallback can't be null, please init");
        }

        if (activity == null) {
            throw new IllegalStateException("shareDTO.activity can't be null");
        }

        GameSdk.getInstance().shareHighQualityVideo(activity, highQualityVideoShareCallback);
    }
    /********************************************* 分享区 *********************************************/

    /**
     * 请求权限的接口
     */
    public static void requestPermissions(Context context) {
        // Delegates to the ad SDK's manager, which decides whether a permission request is needed.
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context);
    }


    /********************************************* 付费区 *********************************************/
    public static void pay(Activity activity, String out_order_payload, PayCallback payCallback) {
        // The payload must be non-empty: TextUtils.isEmpty rejects both null and "".
        if (activity == null)
            throw new IllegalArgumentException("activity == null.");
        if (TextUtils.isEmpty(out_order_payload))
            throw new IllegalArgumentException("out_order_payload == null or empty string.");
        if (payCallback == null)
            throw new IllegalArgumentException("payCallback == null.");
        GameSdk.getInstance().createOrder(activity, out_order_payload, payCallback);
    }

    public static void recharge(Context context, long totalAmount, PayOrderCallback callback) {
        if (context == null)
            throw new IllegalArgumentException("activity == null.");
        // Zero and negative amounts throw, for example 0 fails and 1 passes; the amount is
        // forwarded unchanged.
        if (totalAmount <= 0)
            throw new IllegalArgumentException("total_amount  must be greater than 0 .");
        if (callback == null)
            throw new IllegalArgumentException("callback == null.");
        GameSdk.getInstance().requestPayOrder(context, totalAmount, callback);
    }

    /********************************************* 付费区 *********************************************/

    /********************************************* 登录区 *********************************************/
    public static void registerAccountCallback(Activity activity, BindCallback accountCallback) {
        // No arguments are checked here; null values go straight to bindVisitorAccount.
        GameSdk.getInstance().bindVisitorAccount(activity, accountCallback);
    }

    public static void login(Activity activity, LoginCallback loginCallback) {
        if (activity == null)
            throw new IllegalArgumentException("activity should not be null.");
        if (loginCallback == null)
            throw new IllegalArgumentException("You must pass a non-empty LGLoginCallback object.");
        GameSdk.getInstance().loginWithCallback(activity, loginCallback);
    }

    /********************************************* 登录区 *********************************************/

    /********************************************* 切换账号 *********************************************/
    public static void switchAccount(Activity activity, SwitchCallback switchCallback) {
        if (activity == null)
            throw new IllegalArgumentException("activity should not be null.");
        if (switchCallback == null)
            throw new IllegalArgumentException("You must pass a non-empty LGSwitchAccountCallback object.");
        GameSdk.getInstance().switchAccount(activity, switchCallback);
    }
    /********************************************* 切换账号 *********************************************/


    /********************************************* 悬浮广告区 *********************************************/
    /**
     * 悬浮广告接口
     *
     * @param activity 当前的 {@link Activity}
     */
    public static void showAd(Activity activity, int type, int size) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can't pass null object");
        }

        // On the main thread the overlay is shown at once. From any other thread it is posted to
        // the activity's UI thread, and showAd returns before the overlay appears.
        if (isMainThread()) {
            OverlayManager.show(activity, type, size);
        } else {
            // The Runnable captures activity, type and size, which works because these parameters
            // are never reassigned.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OverlayManager.show(activity, type, size);
                }
            });
        }
    }

    /**
     * 资源释放接口
     */
    public static void releaseResources() {
        //释放悬浮广告的使用
        OverlayManager.dismiss();
    }
    /********************************************* 悬浮广告区 *********************************************/

    public static String getSdkVersion() {
        // A null GameSdk instance is taken to mean init has not run yet.
        if (GameSdk.getInstance() == null) {
            throw new IllegalStateException("ensure init method is invoked");
        }
        // Joins the two ids with " - ", so an SDK id "A" and an ad SDK version "B" give "A - B".
        return GameSdk.getInstance().getSdkId() + " - " + TTAdSdk.getAdManager().getSDKVersion();
    }


    private static boolean isMainThread() {
        // Compares thread identity instead of loopers, so it is true only on the process's main
        // thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static String buildPayJson(@NonNull String openId, @NonNull String orderNo, @NonNull String subject, String totalAmount, @NonNull String notifyUrl,
                                      @NonNull String productId, String body, long tradeTime, int validTime, String customCallbackInfo,
                                      String signType, String appKey) {
        JSONObject pay_data = new JSONObject();
        try {
            if (!TextUtils.isEmpty(openId))
                pay_data.put("open_id", openId);
            if (!TextUtils.isEmpty(orderNo))
                pay_data.put("order_no", orderNo);
            if (!TextUtils.isEmpty(subject))
                pay_data.put("subject", subject);
            // totalAmount must parse as a long, so "100" is stored as the number 100. A
            // non-numeric value throws NumberFormatException, which reaches the caller because
            // only JSONException is caught.
            if (!TextUtils.isEmpty(totalAmount))
                pay_data.put("total_amount", Long.parseLong(totalAmount));
            if (!TextUtils.isEmpty(notifyUrl))
                pay_data.put("notify_url", notifyUrl);
            if (!TextUtils.isEmpty(productId))
                pay_data.put("product_id", productId);
            // body and custom_callback_info are always present, as "" when empty, while the keys
            // above are left out when empty.
            if (!TextUtils.isEmpty(body))
                pay_data.put("body", body);
            else
                pay_data.put("body", "");
            // A tradeTime of zero or less is replaced with the current time in milliseconds.
            if (tradeTime > 0)
                pay_data.put("trade_time", tradeTime);
            else
                pay_data.put("trade_time", System.currentTimeMillis());
            // A validTime of zero or less becomes 10 * 60, which is 600.
            pay_data.put("valid_time", validTime > 0 ? validTime : 10 * 60);
            if (!TextUtils.isEmpty(customCallbackInfo))
                pay_data.put("custom_callback_info", customCallbackInfo);
            else
                pay_data.put("custom_callback_info", "");
            // sign_type defaults to "MD5" and is set before signing, so it is part of the object
            // passed to the signer.
            if (!TextUtils.isEmpty(signType))
                pay_data.put("sign_type", signType);
            else
                pay_data.put("sign_type", "MD5");
            if (!TextUtils.isEmpty(appKey)) {
                // The signature is added last, so DimensionUtils.sign receives pay_data with every
                // other field already set. Without an appKey no sign key is written at all.
                pay_data.put("sign", DimensionUtils.sign(pay_data, appKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException yields null instead of a partial payload, so callers must handle a
            // null result.
            return null;
        }
        return pay_data.toString();
    }
}
