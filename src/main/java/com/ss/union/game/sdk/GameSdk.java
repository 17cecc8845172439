/*
 * Runs a game SDK's account, payment and video-share flows from one singleton that init builds and
 * getInstance returns; getInstance throws until init has run. Public entry points keep the
 * caller's activity in a weak reference and a one-shot callback in a field, then start a network
 * call or open MobileActivity or VideoPreviewActivity. Results come back in one of two ways: as
 * handler messages dispatched by handleMessage, or as intents passed to handleActivityResult,
 * which routes them by the result_code extra. Login must wait for onIdLoaded to set the ready
 * flag, so until then requests are parked and re-checked through a delayed message. onIdLoaded
 * also starts the promotion, announcement and remote-config fetches, and the remote-config fetch
 * may download effect and music archives.
 */
package com.ss.union.game.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import a.c.b.b.tiktokshare.AiEditorManager;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.ss.union.core.SdkConfig;
import com.ss.union.promotion.PromotionMaterial;
import com.ss.union.appid.HttpCallback;
import com.ss.union.appid.HttpClient;
import com.ss.union.appid.ShareResult;
import com.ss.union.appid.TaskPriority;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.FileUtils;
import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.PackageUtils;
import com.ss.union.core.util.RealNameHandler;
import com.ss.union.core.util.StringUtils;
import com.ss.union.core.util.TaskExecutor;
import com.ss.union.core.util.UrlBuilder;
import com.ss.union.login.sdk.ApiPaths;
import com.ss.union.login.sdk.LoginException;
import com.ss.union.login.sdk.api.LoginApi;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.base.BaseLoginFragment;
import com.ss.union.login.sdk.callback.BindCallback;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.PayCallback;
import com.ss.union.login.sdk.callback.PayOrderCallback;
import com.ss.union.login.sdk.callback.RealNameCallback;
import com.ss.union.login.sdk.callback.SwitchCallback;
import com.ss.union.login.sdk.result.AutoLoginResult;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.result.GuestLoginResult;
import com.ss.union.login.sdk.state.LoginState;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.login.sdk.model.LocalAccount;
import com.ss.union.login.sdk.model.User;
import okhttp3.Response;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;
import com.ss.union.sdk.antiaddiction.tracker.RealNameTracker;
import com.ss.union.sdk.video.VideoNetworkUtil;
import com.ss.union.sdk.videoshare.callback.ScreenRecordCallback;
import com.ss.union.sdk.videoshare.callback.ShareCallback;
import com.ss.union.sdk.videoshare.model.ShareContent;
import com.ss.union.sdk.videoshare.error.ShareError;
import com.ss.union.sdk.views.SplashToast;
import light.game.sdk.impl.account.manager.AccountManager;
import com.ss.union.core.SdkBase;
import lightgame.core.common.module.storage.db.PlayCountStore;
import lightgame.common.base.log.core.LightGameLogger;
import a.c.b.b.tiktokshare.AiVideoEditor;
import a.c.b.b.tiktokshare.media.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RealNameHandler.Callback so that every message sent to its own handler field, whether
 * by this class, by LoginApi or by CreateOrderTask, is processed in handleMessage.
 */
public class GameSdk extends SdkBase implements RealNameHandler.Callback {
    @SuppressLint({"CI_StaticFieldLeak"})
    private static GameSdk instance;
    /**
     * Passed to LoginApi, CreateOrderTask and the pay-check thread so their results come back
     * through handleMessage; it is also used with post to run share callbacks on its looper.
     */
    private RealNameHandler handler = new RealNameHandler(this);
    /**
     * Set to true only in onIdLoaded and never reset. Login paths read it to decide whether to go
     * ahead or to schedule a re-check; volatile makes a write from one thread visible to a read on
     * another.
     */
    private volatile boolean ready = false;
    /**
     * Starts as an empty reference, so get() returns null instead of throwing before any flow has
     * run. Login, switch, bind, share and the -1002 order message each replace it, and several
     * result handlers clear it.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private BindCallback bindCallback;
    /**
     * Non-null means a login is pending, as isLoginPending reports. onLoginSuccess (with a user)
     * and onLoginFail deliver to it once and then null it.
     */
    private LoginCallback loginCallback;
    /**
     * Set only by the -1002 order message. handlePayResult uses it once and clearPendingCallbacks
     * drops it.
     */
    private PayCallback payCallback;
    /**
     * Used for type 2 (high-quality) shares. It is cleared after onError or onStart, or at once
     * when a pre-check in shareHighQualityVideo fails.
     */
    private ScreenRecordCallback highQualityShareCallback;
    /**
     * Used for type 1 (quick) shares. handleShareSuccess, handleShareFailed and onShareFail each
     * notify it once and then null it.
     */
    private ShareCallback shareCallback;
    private ShareContent shareRequest;
    private SwitchCallback switchCallback;

    /**
     * Time of the last call that isRapidClick accepted. Login, switch and bind share it, so
     * calling any one of them within 1000 ms of an accepted call to another is also dropped.
     */
    private long lastClickTime = 0;


    /**
     * Runs the SdkBase constructor first because initConfigStore reads the preferences field that
     * the superclass provides.
     */
    protected GameSdk(Context context, SdkConfig config) {
        super(context, config);
        initConfigStore(context, preferences);
    }

    public static GameSdk getInstance() {
        // Throws whenever init has not yet created the singleton; callers do not get null.
        if (instance == null) throw new IllegalArgumentException("GameSdk not init");
        return instance;
    }

    /**
     * Requests the cross-recommend path with no parameters and passes the raw response to
     * PromotionMaterial.parse. Failures, and exceptions thrown while starting the request, are
     * only logged. It is called once, from onIdLoaded.
     */
    private void loadCrossPromotion() {
        LightGameLogger.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo()");
        UrlBuilder builder = new UrlBuilder(ApiPaths.CROSS_RECOMMEND_PATH);
        try {
            HttpClient.getInstance().request(builder.toString(), null, new HttpCallback() {
                @Override
                public void onResponse(String responseJson) {
                    LightGameLogger.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onResponse: " + responseJson + " currentThread -" + Thread.currentThread().getName());
                    PromotionMaterial.parse(responseJson);
                }

                @Override
                public void onFailure(ShareResult error) {
                    LightGameLogger.log("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() onFailure: " + error.getMessage());
                }
            });
        } catch (Exception e) {
            LightGameLogger.logError("LightGameLog", "fun_cross_promotion 交叉推广", "getCrossPromotionInfo() Exception: " + e.getMessage());
        }
    }

    /**
     * Reports device capacity and the app id to the config endpoint. A successful response is
     * stored in ConfigStore and may trigger asset downloads. Anti-addiction status refresh and
     * real-name tracking run after a network failure and after a zero status code, but not when
     * the response has a non-zero status.
     */
    private void checkRemoteConfig() {
        try {
            UrlBuilder urlBuilder = new UrlBuilder(ApiPaths.CONFIG_PATH);
            ArrayList<TaskPriority> kvs = new ArrayList<>();
            // Divides the reported value by 1000, so 1800000 is sent as 1800.
            int cpuFreq = AudioUtils.getCpuFreq() / 1000;
            // Divides by 1024 twice, so 4294967296 is sent as 4096.
            long ramSize = AudioUtils.getRamSize(getContext()) / 1024 / 1024;
            kvs.add(new TaskPriority("sup_record_screen", "1"));
            kvs.add(new TaskPriority("ram_mem", ramSize + ""));
            kvs.add(new TaskPriority("cpu_freq", cpuFreq + ""));
            kvs.add(new TaskPriority("appID", getAppId()));
            String url = urlBuilder.toString();
            LightGameLogger.log("LightGameLog", "checkConfig()," + "cpu:" + cpuFreq + ",ram:" + ramSize);
            EventLogger.log("smart_edit", "request", (Map) null);
            HttpClient.getInstance().request(url, kvs, new HttpCallback() {
                @Override
                public void onResponse(String responseJson) {
                    LightGameLogger.log("LightGameLog", "checkConfig onResponse:" + responseJson);
                    ShareConfig remoteConfig = new ShareConfig();
                    remoteConfig.parse(responseJson);
                    // Records the status code even when it is non-zero, so ConfigStore always
                    // holds the last code received; the share config itself is replaced only on a
                    // zero code.
                    ConfigStore.getInstance().setCode(remoteConfig.statusCode);
                    if (remoteConfig.statusCode == 0) {
                        ConfigStore.getInstance().setShareConfig(remoteConfig);
                        ShareConfig.EditingConfig config = remoteConfig.editingConfig;
                        // applyRemoteConfig downloads and unzips synchronously, on whichever
                        // thread delivers onResponse.
                        applyRemoteConfig(config);

                        AntiAddictionManager.getInstance().refreshStatus();
                        RealNameTracker.track();
                    }

                }

                @Override
                public void onFailure(ShareResult error) {
                    LightGameLogger.log("LightGameLog", "checkConfig: onFailure()" + error.getMessage());
                    AntiAddictionManager.getInstance().refreshStatus();
                    RealNameTracker.track();
                }
            });
        } catch (Exception e) {
            LightGameLogger.log("LightGameLog", "checkConfig:" + e.getMessage());
        }

    }

    /**
     * Fetches notices, filters them by permission and display history in filterAnnounces, and
     * opens MobileActivity with whatever remains. A response without a data object raises
     * JSONException, which is logged, and nothing is shown.
     */
    private void fetchAnnounce() {
        try {
            LightGameLogger.log("LightGameLog", "queryAnnounce() start");

            UrlBuilder builder = new UrlBuilder(ApiPaths.LIGHT_GAME_NOTICES_PATH);
            HttpClient.getInstance().request(builder.toString(), null, new HttpCallback() {
                @Override
                public void onResponse(String responseJson) {

                    LightGameLogger.log("LightGameLog", "queryAnnounce() response:" + responseJson);
                    try {
                        JSONObject jsonObject = new JSONObject(responseJson);
                        JSONObject data = jsonObject.getJSONObject("data");

                        ArrayList<AnnounceInfo> announceInfos = AnnounceInfo.parseList(data);

                        ArrayList<AnnounceInfo> ret = filterAnnounces(announceInfos);
                        LightGameLogger.log("LightGameLog", "announceInfos size:" + ret.size());
                        // When every notice is filtered out, no screen is opened.
                        if (ret.size() > 0) {
                            MobileActivity.launchWithAnnounces(getContext(), MobileActivity.FLOW_ANNOUNCES, ret);
                        }
                    } catch (JSONException e) {
                        LightGameLogger.log("LightGameLog", "JSONException:" + e.getMessage());
                    }

                }

                @Override
                public void onFailure(ShareResult error) {
                    LightGameLogger.log("LightGameLog", "HttpException:" + error.getMessage());
                }
            });
        } catch (Exception e) {
            LightGameLogger.log("LightGameLog", "queryAnnounce() Exception:" + e.getMessage());
        }
    }


    //防止快速点击的多次调用导致异常 返回true表示是快速点击
    private boolean isRapidClick() {

        if (System.currentTimeMillis() - lastClickTime < 1000) {
            logAccount("click quick in 1 Second");
            return true;
        }
        lastClickTime = System.currentTimeMillis();

        return false;
    }

    /**
     * This resets state only after a payment result: the activity reference is emptied (never
     * null) and the payment callback dropped.
     */
    private void clearPendingCallbacks() {
        activityRef.clear();
        payCallback = null;
    }

    /**
     * Sends -1000, which handleMessage turns into a -1001 that fires 1500 ms later. The -1001 then
     * re-checks ready before starting login.
     */
    private void scheduleReadyCheck() {
        handler.sendEmptyMessage(-1000);
        LightGameLogger.logWaitReady();
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes used here: -1000 and -1001 for the ready re-check, 10 and 11 for login
        // success and failure results, -1002 for a created order from CreateOrderTask, and -1003
        // for the pay-ability response from requestPayOrder.
        GameSdk.logAccount("handleMsg() msg.what:" + msg.what + ",msg.obj:" + msg.obj);
        switch (msg.what) {
            case -1000: {
                handler.sendMessageDelayed(Message.obtain(handler, -1001), 1500L);
                break;
            }
            case -1001: {
                // onIdLoaded sends an immediate -1001 while a delayed one may also be queued.
                // Removing the rest ensures the login flow below starts only once.
                handler.removeMessages(-1001);
                // Runs only while a login is pending with a live activity. The -1001 that
                // onIdLoaded sends when nobody has asked to log in ends here.
                if (activityRef == null || activityRef.get() == null || loginCallback == null) {
                    return;
                }

                // If ready is still false 1500 ms after scheduling, or a_2.l() returns an empty
                // value, login fails with -25 instead of waiting again.
                if (!ready || StringUtils.isEmpty(com.bytedance.applog.a_2.l())) {
                    if (AccountManager.getInstance().isShowErrorToast()) {
                        BaseLoginFragment.showErrorToast(activityRef.get(), -25, "获取初始化信息失败,请稍后重试");
                    }
                    onLoginFail(-25, "获取初始化信息失败,请稍后重试");
                    return;
                }

                LightGameLogger.logAutoLoginReady();
                Activity activity = activityRef.get();
                // ready is true at this point, so startLoginFlow cannot schedule another re-check
                // from here.
                if (AccountManager.getInstance().isSilentMode()) {
                    autoLogin(activity);
                } else {
                    startLoginFlow(activity);
                }
                break;
            }
            case 11: {
                if (msg.obj instanceof AutoLoginResult) {
                    AutoLoginResult event = (AutoLoginResult) msg.obj;
                    int code = event.errorCode;
                    String message = event.errorMessage;
                    logAccount("handleMsg() auto login fail code:" + code + ",msg:" + message);
                    // For these three codes the login is not failed. When there is no current
                    // user, the cached account's autoLogin flag is turned off so the next
                    // autoLogin takes the guest route; the session is logged out and the login
                    // popup opens. loginCallback stays pending until the popup returns a "login"
                    // result.
                    switch (code) {
                        case 10000:
                        case 10001:
                        case 10010:
                            if (AccountManager.getInstance().isShowErrorToast()) {
                                BaseLoginFragment.showErrorToast(activityRef.get(), code, message);
                            }
                            if (AccountManager.getInstance().getUser() == null) {
                                LocalAccount acc = AccountManager.getInstance().getLocalAccount(activityRef.get());
                                if (acc != null) {
                                    acc.autoLogin = false;
                                    AccountManager.getInstance().saveLocalAccount(activityRef.get(), acc);
                                }
                            }
                            AccountManager.getInstance().logout();
                            MobileActivity.launchLogin(activityRef.get(), 9);
                            logAccount("handleMsg() auto login fail ,token invalid and go to pop login");
                            break;
                        default:
                            if (AccountManager.getInstance().isShowErrorToast()) {
                                BaseLoginFragment.showErrorToast(activityRef.get(), code, message);
                            }
                            onLoginFail(code, message);
                            break;
                    }
                    EventLogger.log("Light_GAME", "login_fail", BaseLoginFragment.getAuthType(event.loginType), "auto", event.errorCode, 6L, event.duration);

                } else if (msg.obj instanceof GuestLoginResult) {
                    GuestLoginResult event = (GuestLoginResult) msg.obj;
                    int code = event.errorCode;
                    EventLogger.log("Light_GAME", "login_fail", BaseLoginFragment.getAuthType((event.user == null) ? "" : event.user.loginType), "auto", code, event.duration);
                    // Code 50000 opens the real-name dialog and returns without failing the login,
                    // so loginCallback stays pending. A later guest_fail_real_name_suc result with
                    // code 0 retries the guest login.
                    if (code == 50000) {
                        AntiAddictionManager.getInstance().showRealNameDialog(activityRef.get());
                        return;
                    }
                    String message = event.errorMessage;
                    logAccount("handleMsg() visitor login fail code:" + code + ",msg:" + message);
                    if (AccountManager.getInstance().isShowErrorToast()) {
                        BaseLoginFragment.showErrorToast(activityRef.get(), code, message);
                    }
                    onLoginFail(code, message);
                }
                break;
            }

            // Second step of a payment: CreateOrderTask has an order and a cashier URL. The
            // activity and callback are stored here so handlePayResult can answer when the cashier
            // returns result_pay.
            case -1002: {
                EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "success");
                PayOrderResult result = (PayOrderResult) msg.obj;
                if (result != null) {
                    // The activity is taken from the weak reference in the order result; it can be
                    // null if it was collected while the order request was in flight.
                    activityRef = new WeakReference<>(result.activityRef.get());
                    payCallback = result.callback;
                    MobileActivity.launchCashDesk(activityRef.get(), result.cashDeskUrl, result.orderNo, result.wxRefer);
                }
                break;
            }

            // Parses the pay-ability response on the handler's thread. When message is "success",
            // can_be_paid gives 0 or -1; otherwise the server's error_code and error_msg are
            // passed on. A response without a data object throws and is reported as -1.
            case -1003: {
                PaySupportResult result = (PaySupportResult) msg.obj;
                if (result != null) {
                    PayOrderCallback callback = result.callback;
                    String responseJson = result.responseBody;

                    try {
                        JSONObject resultJsonObject = new JSONObject(responseJson);
                        String message = resultJsonObject.optString("message");
                        JSONObject dataObject = resultJsonObject.getJSONObject("data");
                        if ("success".equals(message)) {
                            if (callback != null) {
                                // A missing can_be_paid counts as false, so a success response
                                // without it still reports -1.
                                boolean canBePaid = dataObject.optBoolean("can_be_paid", false);
                                if (canBePaid) {
                                    callback.onResult(0, "当前用户可支付");
                                } else {
                                    callback.onResult(-1, "服务端错误,请稍后重试");
                                }
                            }
                        } else {
                            if (callback != null) {
                                int errorCode = dataObject.optInt("error_code");
                                String errorMsg = dataObject.optString("error_msg");
                                callback.onResult(errorCode, errorMsg);
                            }
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onResult(-1, "解析服务端响应结果异常,请稍后重试");
                            Log.e("GameSDK", "MSG_PAY_SUPPORT_RESULT: exception is " + Log.getStackTraceString(e));
                        }
                    }
                }
                break;
            }

            // A result object of any other type leaves user null, and that null is still passed to
            // setUser.
            case 10:
                User user;
                if (msg.obj instanceof AutoLoginResult) {
                    AutoLoginResult event = (AutoLoginResult) msg.obj;
                    EventLogger.log("Light_GAME", "login_success", BaseLoginFragment.getAuthType(event.loginType), "auto");
                    user = event.user;
                } else if (msg.obj instanceof GuestLoginResult) {
                    user = ((GuestLoginResult) msg.obj).user;
                } else {
                    user = null;
                }
                AccountManager.getInstance().setUser(user, true);
                // When the anti-addiction check returns true, onLoginSuccess is not called here
                // and loginCallback stays pending.
                if (AntiAddictionManager.getInstance().check(activityRef.get(), user, null, true)) {
                    return;
                }
                onLoginSuccess(activityRef.get(), user);
                break;
        }
    }

    public boolean isLoginPending() {
        return (loginCallback != null);
    }

    public boolean isUserLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * The order of preference is: the live session token first, then the cached account's token
     * while that account may auto-login, and finally a visitor login.
     */
    private void autoLogin(Activity activity) {
        if (activity == null) {
            return;
        }
        // A local session is taken to mean getUser() is non-null, since loginType is read from it
        // directly.
        if (AccountManager.getInstance().hasLocalSession()) {
            LightGameLogger.logAutoLogin();
            autoLoginWithToken(activity, AccountManager.getInstance().getToken(), AccountManager.getInstance().getUser().loginType, com.bytedance.applog.a_2.l());
        } else {
            LocalAccount account = AccountManager.getInstance().getLocalAccount(activity);
            // A cached account with autoLogin turned off, for example after a 10000/10001/10010
            // failure, is treated like having no cache and falls back to a guest login.
            if (account == null || !account.autoLogin) {
                LightGameLogger.logNoCache();
                // The handler is passed so the outcome reaches handleMessage, whose cases 10 and
                // 11 accept GuestLoginResult.
                LoginApi.guestLogin(activity.getApplicationContext(), handler);
            } else {

                LightGameLogger.logCachedAutoLogin();
                autoLoginWithToken(activity, account.user.token, account.user.loginType, com.bytedance.applog.a_2.l());
            }
        }
    }

    /**
     * Returns true when the caller must stop because failure code 103 has already been sent.
     * Missing fields read as empty, and a missing total_amount reads as 0. When the activity or
     * the callback is null, a bad payload still returns false, so createOrder goes on.
     */
    private boolean validateOrderPayload(Activity activity, String outOrderPayload, PayCallback payCallback) {
        String FIELD_OPEN_ID = "open_id";
        String FIELD_ORDER_NO = "order_no";
        String FIELD_SUBJECT = "subject";
        String FIELD_TOTAL_AMOUNT = "total_amount";
        String FIELD_NOTIFY_URL = "notify_url";
        String FIELD_SIGN = "sign";
        try {
            JSONObject jsonObject = new JSONObject(outOrderPayload);
            String open_id = jsonObject.optString(FIELD_OPEN_ID);
            String order_no = jsonObject.optString(FIELD_ORDER_NO);
            String subject = jsonObject.optString(FIELD_SUBJECT);
            long total_amount = jsonObject.optLong(FIELD_TOTAL_AMOUNT);
            String notify_url = jsonObject.optString(FIELD_NOTIFY_URL);
            String sign = jsonObject.optString(FIELD_SIGN);

            // Only the first empty field is reported, in the order open_id, order_no, subject,
            // notify_url, sign.
            String emptyParamKey = null;
            if (TextUtils.isEmpty(open_id)) {
                emptyParamKey = FIELD_OPEN_ID;
            } else if (TextUtils.isEmpty(order_no)) {
                emptyParamKey = FIELD_ORDER_NO;
            } else if (TextUtils.isEmpty(subject)) {
                emptyParamKey = FIELD_SUBJECT;
            } else if (TextUtils.isEmpty(notify_url)) {
                emptyParamKey = FIELD_NOTIFY_URL;
            } else if (TextUtils.isEmpty(sign)) {
                emptyParamKey = FIELD_SIGN;
            }

            // A non-positive amount replaces any field name chosen above. For
            // {"open_id":"","total_amount":0}, open_id is picked first and then overwritten by the
            // amount message.
            if (total_amount <= 0) {
                emptyParamKey = "支付金额必须大于 0";
            }

            if (!TextUtils.isEmpty(emptyParamKey)) {
                String msg = String.format("支付请求参数检查 %s 不能为空,请稍后重试.", emptyParamKey);
                if (activity != null && payCallback != null) {
                    onCreateOrderFail(payCallback, msg);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (activity != null && payCallback != null) {
                onCreateOrderFail(payCallback, "支付参数 out_order_payload 格式错误导致解析JSON出错");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks, locks, then checks again, so concurrent first calls build one instance. Every call,
     * including later ones, then pushes the given context and config into that instance.
     */
    public static void init(Context context, SdkConfig sdkConfig) {
        if (instance == null) {
            synchronized (GameSdk.class) {
                if (instance == null) {
                    instance = new GameSdk(context, sdkConfig);
                }
            }
        }

        instance.setContext(context);
        instance.setConfig(sdkConfig);

        LightGameLogger.logInitDone();
    }

    /**
     * Drops the result, and leaves payCallback and activityRef as they are, when the activity has
     * been collected or no payment is pending. Callers pass a non-null intent.
     */
    private void handlePayResult(Intent data, int errorCode) {
        if (activityRef == null || activityRef.get() == null || payCallback == null) return;

        String errMsg = data.getStringExtra("error_msg");
        int payWay = data.getIntExtra("pay_way", -1);

        if (errorCode == 0) {
            // Each branch passes the code through and builds the message from pay_way and
            // error_msg. For example, pay_way 2 with error_msg "ok" gives "2---ok"; a missing
            // pay_way shows as -1 and a missing error_msg as "null".
            payCallback.onResult(0, payWay + "---" + errMsg);
        } else if (104 == errorCode) {
            payCallback.onResult(errorCode, payWay + "---" + errMsg);
        } else {
            payCallback.onResult(errorCode, payWay + "---" + errMsg);

        }
        clearPendingCallbacks();
    }

    private void initConfigStore(Context context, SharedPreferences preferences) {
        ConfigStore.init(context, preferences);
    }

    @Override
    protected AccountManager createAccountManager(int sdkId) {
        // Binds the account manager to this SDK and the given id.
        return new AccountManager(this, sdkId);
    }


    /**
     * Returns an empty input list as is; otherwise builds a new list. An update-version notice is
     * dropped when the storage-write permission is missing. A notice never shown (showTime <= 0)
     * is always kept. After a first display, rate 1 shows again on a later day, rate 2 never shows
     * again, and any other rate shows once more than 7200000 ms have passed.
     */
    private ArrayList<AnnounceInfo> filterAnnounces(ArrayList<AnnounceInfo> announceInfos) {
        if (!announceInfos.isEmpty()) {
            ArrayList<AnnounceInfo> ret = new ArrayList<>();
            for (AnnounceInfo ai : announceInfos) {
                long showTime = PlayCountStore.getInstance(getContext()).getShowTime(ai.id + "");
                boolean checkPermission = DimensionUtils.hasPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                LightGameLogger.log("LightGameLog", "filterAnnouncesWithRate(), id:" + ai.id + ",rate:" + ai.rate + ",type:" + ai.type + ",showTime:" + showTime + ",permission:" + checkPermission + "now time" + System.currentTimeMillis());
                if (!checkPermission && ai.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.code) {
                    continue;
                }
                if (showTime <= 0) {
                    ret.add(ai);
                } else {
                    long curTime = System.currentTimeMillis();
                    switch (ai.rate) {
                        default:
                            // 7200000 ms is two hours. For example, a notice shown three hours ago
                            // gives 10800000 > 7200000 and is kept.
                            if (curTime - showTime > 7200000L) {
                                ret.add(ai);
                            }
                            break;
                        case 1:
                            if (!DateUtils.isToday(showTime)) {
                                ret.add(ai);
                            }
                            break;
                        case 2:
                            break;
                    }
                }
            }
            return ret;
        }
        return announceInfos;
    }


    /**
     * Runs the upload without waiting for it; success is only logged. The game's callback was
     * answered before this call, so upload errors never reach it.
     */
    private void uploadRecordedVideo(final int type, String localPath) {
        EventLogger.log("Light_GAME", "upload_record_screen_video", "client_start_upload_video_to_douyin");
        String uploadVideoUrl = ApiPaths.DOUYIN_SHARE_SHORTCUT_PATH;
        HttpClient.getInstance().upload(getContext(), uploadVideoUrl, localPath, type, null, new HttpCallback() {
            @Override
            public void onResponse(String responseJson) {

                EventLogger.log("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "success");
                GameSdk.logAccount("视频上传成功---type =" + type);
            }

            @Override
            public void onFailure(ShareResult error) {
                EventLogger.log("Light_GAME", "upload_record_screen_video", "client_upload_video_result", "fail", error.getCode());

                // Code 30000 sets share_count to 0, which makes shareHighQualityVideo refuse until
                // the count is raised.
                if (error.getCode() == 30000) {
                    GameSdk.getInstance().getPreferences().edit().putInt("share_count", 0).apply();
                }
                GameSdk.logAccount("视频上传失败---code =" + error.getCode() + " msg=" + error.getErrorMessage());
            }
        });
    }

    /**
     * With a local session this auto-logs in once ready, or schedules the re-check. Without one it
     * opens the login popup on activityRef; callers set that reference to the same activity first.
     */
    private void startLoginFlow(Activity activity) {
        if (AccountManager.getInstance().hasLocalSession()) {
            if (ready) {
                LightGameLogger.logSilentMode();
                autoLoginWithToken(activity, AccountManager.getInstance().getToken(), AccountManager.getInstance().getUser().loginType, com.bytedance.applog.a_2.l());
            } else {
                scheduleReadyCheck();
            }
        } else {
            LightGameLogger.logPopup();
            MobileActivity.launchLogin(activityRef.get(), 9);
        }
    }

    public static void logAccount(String msg) {
        LightGameLogger.log("LightGameLog", "fun_account 账号", msg);
    }

    /**
     * Always shows an error toast. The switch callback is failed once and cleared, and the debug
     * status report records 0.
     */
    private void onSwitchAccountFail(int code, String message) {
        logAccount("onSwitchAccountFail() errno:" + code + ",errmsg:" + message);
        BaseLoginFragment.showErrorToast(activityRef.get(), code, message);
        if (switchCallback != null) {
            switchCallback.onFail(new LoginException(code, message));
            switchCallback = null;
        }
        reportStatus("switch_result", 0);
    }


    /**
     * Treats the effect archive and the music archive the same way. Each is downloaded only when
     * its URL and checksum are non-empty and the checksum differs from the stored one. On success
     * the target folder is emptied and the archive unzipped into it. On any failure, including an
     * exception during unzip after the folder was cleared, both fields are blanked so the stored
     * checksum no longer matches and a later config retries.
     */
    private void applyRemoteConfig(ShareConfig.EditingConfig config) {
        ShareConfig.EditingConfig localConfig = ConfigStore.getInstance().getVideoConfig();
        LightGameLogger.log("LightGameLog", "get local config:" + localConfig.toJson().toString());
        if (TextUtils.isEmpty(config.effectDownloadUrl) || TextUtils.isEmpty(config.effectChecksum) || TextUtils.isEmpty(config.effectChecksum) || config.effectChecksum.equals(localConfig.effectChecksum)) {
            LightGameLogger.log("LightGameLog", "no need download effect");
        } else {
            LightGameLogger.log("LightGameLog", "start download effect");
            EventLogger.log("smart_edit", "effect_download_start", (Map) null);
            boolean downloadEffectSuc = false;
            try {
                Response ret = HttpClient.getInstance().download(config.effectDownloadUrl, null);
                // A null response counts as failure. A missing body throws, and that exception is
                // caught below and also counts as failure.
                if (ret == null || ret.body().byteStream() == null) {
                    downloadEffectSuc = false;
                } else {
                    FileUtils.clear(AiVideoEditor.getEffectDir(getContext()));
                    FileUtils.unzip(ret.body().byteStream(), AiVideoEditor.getEffectDir(getContext()), "effect_");
                    downloadEffectSuc = true;
                    EventLogger.log("smart_edit", "effect_download_finish", (Map) null);
                }
            } catch (Exception e) {
                LightGameLogger.log("LightGameLog", "handleVideoConfig:" + e.getMessage());
            }
            if (!downloadEffectSuc) {
                config.effectDownloadUrl = "";
                config.effectChecksum = "";
            }
            LightGameLogger.log("LightGameLog", "downloadEffectSuc:" + downloadEffectSuc);
        }


        //bgm
        if (TextUtils.isEmpty(config.bgmDownloadUrl) || TextUtils.isEmpty(config.bgmChecksum) || TextUtils.isEmpty(config.bgmChecksum) || config.bgmChecksum.equals(localConfig.bgmChecksum)) {
            LightGameLogger.log("LightGameLog", "no need download bgm");
        } else {
            LightGameLogger.log("LightGameLog", "start download bgm");
            EventLogger.log("smart_edit", "bgm_download_start", (Map) null);
            boolean downloadBgmSuc = false;
            try {
                Response ret = HttpClient.getInstance().download(config.bgmDownloadUrl, null);
                if (ret == null || ret.body().byteStream() == null) {
                    downloadBgmSuc = false;
                } else {
                    FileUtils.clear(AiVideoEditor.getMusicDir(getContext()));
                    FileUtils.unzip(ret.body().byteStream(), AiVideoEditor.getMusicDir(getContext()), "bgm_");
                    downloadBgmSuc = true;

                    EventLogger.log("smart_edit", "bgm_download_finish", (Map) null);
                }
            } catch (Exception e) {
                LightGameLogger.log("LightGameLog", "handleVideoConfig()" + e.getMessage());
            }
            LightGameLogger.log("LightGameLog", "handleVideoConfig() downloadBgmSuc:" + downloadBgmSuc);
            if (!downloadBgmSuc) {
                config.bgmChecksum = "";
                config.bgmDownloadUrl = "";
            }
        }
        // The merged config is saved only when its JSON differs from the stored one, so an
        // unchanged config does not rewrite storage.
        LightGameLogger.log("LightGameLog", "handleVideoConfig() set local config:" + config.toJson().toString());
        String newStr = config.toJson().toString();
        if (!newStr.equals(localConfig.toJson().toString())) {
            ConfigStore.getInstance().saveVideoConfig(config.toJson().toString());
        }

    }


    /**
     * A null activity returns before anything happens, leaving the callback pending and nothing
     * reported. A null user still reports 1 but does not notify or clear switchCallback.
     */
    private void onSwitchSuccess(Activity activity, User user) {
        if (activity == null) return;
        if (switchCallback != null) {
            if (user != null) {
                SplashToast.show(activity);
                EventLogger.log("Light_GAME", "Light_GAME", "show_login_tips", "welcome_tips");
                AccountManager.getInstance().setUser(user, true);
                switchCallback.onSuccess(user);
                switchCallback = null;

            }
        }
        logAccount("onSwitchSuccess() user:" + (user != null ? user.userId : ""));
        reportStatus("switch_result", 1);
    }


    /**
     * The type extra matches the value passed when the preview was launched: 1 from
     * quickShareVideo, 2 from shareHighQualityVideo. The callback for that type must still be set.
     * activityRef is cleared for every type, including a missing one (-1).
     */
    private void handleShareFailed(Intent intent, int code) {
        int type = intent.getIntExtra("type", -1);
        if (type == 1) {
            ShareError error = new ShareError();
            error.setCode(code);
            error.setMessage(intent.getStringExtra("error_msg"));
            shareCallback.onFailure(error);
            shareCallback = null;
            shareRequest = null;

        } else if (type == 2) {
            String errorMsg = intent.getStringExtra("error_msg");
            highQualityShareCallback.onError(code, errorMsg);
            highQualityShareCallback = null;
        }
        activityRef.clear();
    }

    /**
     * Type 1 reports success with code 0 at once and then uploads in the background. Type 2 waits
     * for the upload and answers through the handler, so activityRef stays set until that upload
     * ends.
     */
    private void handleShareSuccess(Intent intent) {
        int type = intent.getIntExtra("type", -1);
        String filePath = intent.getStringExtra("path");
        if (type == 1) {
            ShareError error = new ShareError();
            error.setCode(0);
            error.setMessage("视频上传中，无需等待");
            shareCallback.onSuccess(error);
            shareCallback = null;
            shareRequest = null;
            activityRef.clear();
            uploadRecordedVideo(type, filePath);
        } else if (type == 2) {
            int videoLocalId = intent.getIntExtra("video_id", -1);
            EventLogger.log("Light_GAME", "share_douyin", "call_server_share_douyin");
            // The local video id is sent with the upload; it is -1 when the extra is missing.
            HttpClient.getInstance().upload(getContext(), ApiPaths.QUALITY_VIDEO_SHARE_PATH, filePath, type, String.valueOf(videoLocalId), new HttpCallback() {
                @Override
                public void onResponse(String responseJson) {
                    EventLogger.log("Light_GAME", "share_douyin", "share_result_from_server", "success");
                    SharedPreferences preferences = GameSdk.getInstance().getPreferences();
                    // Each server-confirmed high-quality share lowers the stored count by one, for
                    // example from 3 to 2.
                    int count = preferences.getInt("share_count", 0);
                    count--;
                    preferences.edit().putInt("share_count", count).apply();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (highQualityShareCallback != null) {
                                    highQualityShareCallback.onStart();
                                    highQualityShareCallback = null;
                                }
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                                GameSdk.logAccount("优质视频分享成功");
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final ShareResult error) {
                    EventLogger.log("Light_GAME", "share_douyin", "share_result_from_server", "fail", error.getCode());
                    // Code 30000 zeroes share_count, so later high-quality shares are refused.
                    // Code 10002 empties the stored third_party_scope.
                    if (error.getCode() == 30000) {
                        GameSdk.getInstance().getPreferences().edit().putInt("share_count", 0).apply();
                    } else if (error.getCode() == 10002) {
                        GameSdk.getInstance().getPreferences().edit().putString("third_party_scope", "").apply();
                    }
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (highQualityShareCallback != null) {
                                    highQualityShareCallback.onError(error.getCode(), error.getErrorMessage());
                                    highQualityShareCallback = null;
                                }
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                                GameSdk.logAccount("视频上传失败---code =" + error.getCode() + " msg=" + error.getErrorMessage());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only the first call does anything. It sets ready, sends -1001 so a login parked before
     * readiness can go ahead, and starts the three startup requests.
     */
    @Override
    public void onIdLoaded(String did) {
        LightGameLogger.log("LightGameLog", "onIdLoad: 回调函数--" + did + " flag =" + ready + Thread.currentThread().getName());
        if (!ready) {
            super.onIdLoaded(did);
            ready = true;
            handler.sendEmptyMessage(-1001);

            loadCrossPromotion();
            fetchAnnounce();

            checkRemoteConfig();
        }
    }

    @Override
    public int getSdkId() {
        return 149;
    }


    @Override
    public String getSdkName() {
        return "light_game_sdk";
    }

    /**
     * First step of a payment. The payload is checked (103), then the session (101), then app id,
     * user id, token and the a_2.l() value, where the first empty one gives 105. CreateOrderTask
     * then posts -1002, which opens the cashier, and the cashier's result_pay intent reaches
     * handlePayResult.
     */
    void createOrder(final Activity activity, final String outOrderPayload, final PayCallback callback) {
        EventLogger.log("Light_GAME", "create_order", "call_server_create_order");
        // 检查参数合法性
        if (validateOrderPayload(activity, outOrderPayload, callback)) {
            return;
        }
        boolean hasLocalSession = AccountManager.getInstance().hasLocalSession();
        // When the activity or the callback is null, the missing-session check is skipped and the
        // request continues.
        if (!hasLocalSession && activity != null && callback != null) {
            EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "fail", 101);

            callback.onResult(101, "无法支付，请登录后再调用支付");
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        String app_id = getInstance().getAppId();
        String user_id = accountManager.getUserId();
        String token = accountManager.getToken();
        String device_id = com.bytedance.applog.a_2.l();

        String emptyParamKey = null;
        if (TextUtils.isEmpty(app_id)) {
            emptyParamKey = "app_id";
        } else if (TextUtils.isEmpty(user_id)) {
            emptyParamKey = "user_id";
        } else if (TextUtils.isEmpty(token)) {
            emptyParamKey = "token";
        } else if (TextUtils.isEmpty(device_id)) {
            emptyParamKey = "device_id";
        }

        if (!TextUtils.isEmpty(emptyParamKey)) {
            String msg = String.format("创建订单参数 %s 获取失败,请稍后重试.", emptyParamKey);
            if (activity != null && callback != null) {
                EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "fail", 105);
                callback.onResult(105, msg);
                return;
            }
        }
        CreateOrderTask createOrderTask = new CreateOrderTask(activity, callback, handler, app_id, user_id, token, device_id);
        // The payload is the task's only parameter and is sent as external_order_payload.
        TaskExecutor.execute(createOrderTask, new String[]{outOrderPayload});
    }

    /**
     * Requires a local session and a non-null callback. The network call runs on a new thread and
     * the result comes back through message -1003; a failed request reports -1 on the handler's
     * thread.
     */
    void requestPayOrder(final Context context, final long totalCount, final PayOrderCallback callback) {
        // The callback is called directly here, so a null callback throws.
        if (!AccountManager.getInstance().hasLocalSession()) {
            callback.onResult(101, "当前未登录，不可支付，请先登录.");
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        String app_id = getAppId();
        String user_id = accountManager.getUserId();
        String did = com.bytedance.applog.a_2.l();
        String pkg = context.getPackageName();
        String token = accountManager.getToken();

        final UrlBuilder urlBuilder = new UrlBuilder(ApiPaths.CAN_BE_PAID_PATH);
        final List<TaskPriority> params = new ArrayList<TaskPriority>(6);
        params.add(new TaskPriority("app_id", app_id));
        params.add(new TaskPriority("package", pkg));
        params.add(new TaskPriority("user_id", user_id));
        params.add(new TaskPriority("device_id", did));
        params.add(new TaskPriority("token", token));
        // The amount is sent as its decimal string, so 600 becomes "600".
        params.add(new TaskPriority("total_amount", String.valueOf(totalCount)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseJson = HttpClient.getInstance().post(urlBuilder.toString(), params);
                    Message msg = Message.obtain();
                    msg.what = -1003;
                    PaySupportResult result = new PaySupportResult();
                    result.callback = callback;
                    result.responseBody = responseJson;
                    msg.obj = result;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(-1, "服务端错误,请稍后重试");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses failure code 103, logged and reported in the same way for every payload problem.
     */
    private void onCreateOrderFail(PayCallback callback, String msg) {
        EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "fail", 103);
        callback.onResult(103, msg);
    }

    /**
     * A call dropped as a rapid click returns without touching the callback. Activity and callback
     * are stored before the isNoUseLogin check so onLoginFail can deliver -203. If the mode is
     * neither silent nor popup, no flow starts and the callback stays pending.
     */
    void loginWithCallback(Activity activity, LoginCallback loginCallback) {
        if (isRapidClick()) return;
        activityRef = new WeakReference<>(activity);
        this.loginCallback = loginCallback;
        logAccount("loginNormal(), is Slient Mode:" + AccountManager.getInstance().isSilentMode() + ",did ready:" + ready);
        if (AccountManager.getInstance().isNoUseLogin()) {
            logAccount("login config isNoUseLogin return");
            onLoginFail(-203, "参数错误");
            return;
        }
        if (AccountManager.getInstance().isSilentMode()) {
            if (!ready) {
                scheduleReadyCheck();
            } else {
                autoLogin(activity);
            }
        } else if (AccountManager.getInstance().isPopupLogin()) {
            startLoginFlow(activity);
        }
        EventLogger.log("account", "call_login", (Map) null);
    }

    /**
     * Uses the application context so the request does not depend on the activity staying alive.
     * The outcome arrives as handler message 10 or 11.
     */
    private void autoLoginWithToken(Activity activity, String token, String loginType, String did) {
        EventLogger.log("Light_GAME", "auto_login", BaseLoginFragment.getAuthType(loginType));
        LoginApi.autoLogin(activity.getApplicationContext(), handler, token, did, loginType);
    }

    void switchAccount(Activity activity, SwitchCallback switchCallback) {
        logAccount("switchAccount()");
        // The call is logged before the rapid-click check, so dropped calls still show in the log.
        if (isRapidClick()) return;
        EventLogger.log("account", "call_switch", (Map) null);
        activityRef = new WeakReference<>(activity);
        this.switchCallback = switchCallback;
        // With a session, the switch screen's result comes back as switch_account. Without one,
        // the failure uses the UN_LOGIN code and message.
        if (AccountManager.getInstance().hasLocalSession()) {
            MobileActivity.launchSwitchAccount(activity, 9);
        } else {
            onSwitchAccountFail(LoginState.UN_LOGIN.getCode(), LoginState.UN_LOGIN.getMessage());
        }
    }

    /**
     * The network check fails with -3001 before any state is stored. The checks for a stored
     * high-quality video (-3000) and a positive share_count (30000) run after state is stored, so
     * each of them clears that state again. The preview's result returns as a type 2 share intent.
     */
    void shareHighQualityVideo(Activity activity, ScreenRecordCallback callback) {
        EventLogger.log("Light_GAME", "share_douyin", "call_good_video_share_douyin");
        if (!VideoNetworkUtil.isNetworkAvailable(activity)) {
            callback.onError(-3001, "请连接网络再分享");
            return;
        }
        activityRef = new WeakReference<>(activity);
        highQualityShareCallback = callback;
        ShareConfig.HqVideoInfo hqVideo = PlayCountStore.getInstance(activity.getApplicationContext()).getHqVideo();
        if (hqVideo == null) {
            callback.onError(-3000, "您当前没有优质视频需要分享");
            highQualityShareCallback = null;
            activityRef.clear();
            return;
        }
        SharedPreferences preferences = getInstance().getPreferences();
        int shareCount = preferences.getInt("share_count", 0);
        Log.e("GameSDK", "highQualityShare: shareCount--" + shareCount);
        if (shareCount <= 0) {
            callback.onError(30000, "本日分享次数已经用完,请明日再分享");
            highQualityShareCallback = null;
            activityRef.clear();
            return;
        }

        VideoPreviewActivity.launchHqVideo(activity, 2, hqVideo, MobileActivity.FLOW_VIDEO);
    }

    /**
     * Non-video content and content with more than one file go straight to the editor session. A
     * single video must pass several checks in order: the share-support check (-1001 or -1002), a
     * non-empty list (-1003), storage permission (-1005), and a non-empty existing path (-1004).
     * It then opens the type 1 preview or the editor, depending on length and size.
     */
    void quickShareVideo(Activity activity, ShareContent shareContent, final ShareCallback callback) {
        EventLogger.log("Light_GAME", "share_douyin", "call_quick_share_douyin");
        if (!VideoNetworkUtil.isNetworkAvailable(activity)) {
            ShareError error = new ShareError();
            error.setCode(-3001);
            error.setMessage("请连接网络再分享");
            callback.onFailure(error);
            return;
        }
        activityRef = new WeakReference<>(activity);
        shareCallback = callback;
        shareRequest = shareContent;
        // Fills in the caller's activity when the share content has none; later code relies on it.
        if (this.shareRequest.activity == null) {
            shareRequest.activity = activity;
        }
        if (shareContent.mediaType != ShareContent.MediaType.VIDEO) {
            dispatchShareVideo(callback, shareContent);
            return;
        }
        if (shareContent.filePaths.size() > 1) {
            dispatchShareVideo(callback, shareContent);
            return;
        }
        TiktokOpenApi ttOpenApi = TikTokOpenApiFactory.create(activity, 1);
        ShareError error = new ShareError();
        if (!ttOpenApi.isAppSupportShare()) {
            // If the support check fails, an uninstalled package gives -1001 and an installed one
            // gives -1002.
            boolean douyinInstalled = PackageUtils.isInstalled(activity, "com.ss.android.ugc.aweme");
            if (!douyinInstalled) {
                error.setCode(-1001);
                onShareFail(error, "douyin_app_un_installed");
            } else {
                error.setCode(-1002);
                onShareFail(error, "douyin_app_un_sup");
            }
            return;
        }
        if (shareContent.filePaths.isEmpty()) {
            error.setCode(-1003);
            onShareFail(error, "douyin_error_other");
            return;
        }
        String filePath = shareContent.filePaths.get(0);
        if (!hasStoragePermission(activity)) {
            error.setCode(-1005);
            onShareFail(error, "douyin_error_other");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            error.setCode(-1004);
            onShareFail(error, "douyin_error_other");
            return;
        }
        if (!FileUtils.exists(filePath)) {
            error.setCode(-1004);
            onShareFail(error, "douyin_error_other");
            return;
        }
        // The preview is used only for clips under 60000 ms and under 314572800 bytes (300 × 1024
        // × 1024). A 45 s, 120 MB clip opens the preview; a 75 s clip goes to the editor.
        if (AudioUtils.getMediaInfo(filePath).duration < 60000 && new File(filePath).length() < 300 * 1024 * 1024) {
            VideoPreviewActivity.launchVideoPath(activity, 1, filePath, 16);
        } else {
            dispatchShareVideo(callback, shareContent);
        }
    }

    private void dispatchShareVideo(ShareCallback callback, ShareContent shareContent) {
        // Hands both the callback and the content to the editor session. The shareCallback field
        // set by quickShareVideo is left as it is.
        AiEditorManager.getInstance().startSession(callback, shareContent);
    }

    /**
     * The reason string becomes the logged event label. The callback is notified only once,
     * because it is nulled after use.
     */
    private void onShareFail(ShareError error, String reason) {
        EventLogger.log("Light_GAME", "share_douyin_error_code", reason, error.getCode());
        if (shareCallback != null) {
            shareCallback.onFailure(error);
            shareCallback = null;
            activityRef.clear();
        }
        if (getInstance().isDebug()) {
            HashMap<String, Object> customInfo = new HashMap<>(1);
            customInfo.put("status", 0);
            EventLogger.log("share", "share_result", customInfo);
        }
    }

    @TargetApi(16)
    private boolean hasStoragePermission(Activity activity) {
        // Both the read and the write storage permission are required.
        return DimensionUtils.hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")
                && DimensionUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }


    public void bindVisitorAccount(Activity activity, BindCallback bindCallback) {
        // The rapid-click check runs before the null checks, so a dropped call with null arguments
        // returns quietly instead of throwing.
        if (isRapidClick()) return;
        //判断activity是否存在
        if (activity == null) {
            throw new IllegalArgumentException("activity can't be null, please init it");
        }

        //判断bindCallback是否为空
        if (bindCallback == null) {
            throw new IllegalArgumentException("bindCallback can't be null, please init it");
        }

        logAccount("visitorBindAccount()");
        EventLogger.log("account", "call_bind", (Map) null);
        activityRef = new WeakReference<Activity>(activity);
        this.bindCallback = bindCallback;
        User user = AccountManager.getInstance().getUser();
        // Fails with -4001 when nobody is logged in and with -4002 for a non-guest user. Only a
        // guest opens the bind screen, whose result comes back as visitor_bind.
        if ((user == null) || !user.loggedIn) {
            onBindFail(new LoginException(-4001, "当前未登录，无须绑定账号"));
        } else if (!(AuthResult.LoginType.LOGIN_TYPE_GUEST.getType().equals(user.loginType))) {
            onBindFail(new LoginException(-4002, "绑定失败，当前不是游客身份，无须绑定"));
        } else {
            MobileActivity.launchVisitorBind(activity, 9);
        }
    }


    /**
     * Routes activity results by their result_code extra; the activity is the one the last flow
     * set, or null.
     */
    public void handleActivityResult(Intent data) {
        // Ignores a null intent. A result_code that is missing or unknown falls through all
        // branches and does nothing.
        if (data == null) {
            return;
        }
        Activity activity = activityRef.get();
        String action = data.getStringExtra("result_code");
        // A missing error_code reads as 0, which every branch treats as success.
        int errorCode = data.getIntExtra("error_code", 0);
        if ("result_pay".equals(action)) {
            handlePayResult(data, errorCode);
            return;
        }
        if ("authentication".equals(action)) {
            handleAuthenticationResult(data, errorCode);
            return;
        }
        if ("login".equals(action)) {
            User user = null;
            if (errorCode == 0) {
                user = data.getParcelableExtra("user");
                // onLoginSuccess ignores the result when the stored activity is gone, so the login
                // callback then stays pending.
                onLoginSuccess(activity, user);
                return;
            }
            onLoginFail(errorCode, data.getStringExtra("error_msg"));
            return;
        }
        if ("visitor_bind".equals(action)) {
            String errorMsg = data.getStringExtra("error_msg");
            LoginException loginError = new LoginException(errorCode, errorMsg);
            if (errorCode == 0) {
                User user = data.getParcelableExtra("user");
                AccountManager.getInstance().setUser(user, true);
                onBindSuccess(user, errorCode, errorMsg);
                return;
            } else {
                onBindFail(loginError);
                return;
            }
        }
        if ("switch_account".equals(action)) {
            // Switch results arriving with no switch pending are ignored.
            if (switchCallback != null) {
                if (errorCode == 0) {
                    onSwitchSuccess(activity, data.getParcelableExtra("user"));
                    return;
                }
                String errorMsg = data.getStringExtra("error_msg");
                onSwitchAccountFail(errorCode, errorMsg);
                return;
            }
            return;
        }
        if ("dy_share_success".equals(action)) {
            handleShareSuccess(data);
            return;
        }
        if ("dy_share_fail".equals(action)) {
            handleShareFailed(data, errorCode);
            return;
        }
        if ("guest_fail_real_name_suc".equals(action)) {
            LogUtils.warn("GameSDK", "ACTIVITY_RESULT_CODE_GUEST_CREATE_FIAL_REAL_NAME_SUC : errCode:" + errorCode);
            if (errorCode == 0) {
                // Retries the guest login using the stored activity's application context, so that
                // activity must still be alive.
                LoginApi.guestLogin(activity.getApplicationContext(), handler);
                return;
            }
            return;
        }

    }

    /**
     * has_identify_validated defaults to true when the extra is absent. The callback is the one
     * the game gave AntiAddictionManager; it and the activity reference are cleared even when no
     * callback was pending.
     */
    private void handleAuthenticationResult(Intent data, int errorCode) {
        RealNameCallback realNameCallback = AntiAddictionManager.getInstance().getRealNameCallback();
        String errorMsg = data.getStringExtra("error_msg");
        if (realNameCallback != null) {
            if (errorCode == 0) {
                // is_adult defaults to false when absent, while has_identify_validated defaults to
                // true.
                boolean isAdult = data.getBooleanExtra("is_adult", false);
                boolean isRealNameAuthChecked = data.getBooleanExtra("has_identify_validated", true);
                AccountManager.getInstance().setAdultInfo(isAdult, isRealNameAuthChecked);
                realNameCallback.onSuccess(isRealNameAuthChecked, isAdult);
            } else {
                realNameCallback.onFail(new LoginException(errorCode, errorMsg));
            }
        }
        AntiAddictionManager.getInstance().setRealNameCallback(null);
        activityRef.clear();
    }

    /**
     * Unlike login and switch, bindCallback is not cleared here; the next bindVisitorAccount
     * replaces it. The toast is shown whether or not a callback was set.
     */
    private void onBindFail(LoginException error) {
        if (bindCallback != null) {
            bindCallback.onFail(error);
        }
        BaseLoginFragment.showErrorToast(activityRef.get(), error.getErrorCode(), error.getErrorMessage());
        logAccount("onBindFail() errno:" + error.getErrorCode() + ",errmsg:" + error.getErrorMessage());
        reportStatus("bind_result", 0);
    }

    /**
     * Notifies the callback, reports 1, and for a user with a login type shows one of three fixed
     * texts: one for the TT type, one for the DY type, and one for any other type. bindCallback is
     * kept after use.
     */
    private void onBindSuccess(User user, int code, String msg) {
        if (bindCallback != null) {
            bindCallback.onSuccess(user);
        }
        logAccount("onBindSuc() errno:" + code + ",errmsg:" + msg + "user:" + ((user != null) ? user.userId : ""));

        reportStatus("bind_result", 1);

        if (user != null) {
            String loginType = user.loginType;
            if (!TextUtils.isEmpty(loginType)) {
                String toastText = AuthResult.LoginType.LOGIN_TYPE_TT.getType().equals(user.loginType) ? "成功绑定头条账号" : (AuthResult.LoginType.LOGIN_TYPE_DY.getType().equals(user.loginType) ? "成功绑定抖音账号" : "成功绑定手机号");
                BaseLoginFragment.showErrorToast(activityRef.get(), code, toastText);
            }
        }
    }

    /**
     * A null activity stops everything, including the status report. A null user still reports
     * success but leaves loginCallback pending.
     */
    private void onLoginSuccess(Activity activity, User user) {
        if (activity == null) return;
        if (loginCallback != null) {
            if (user != null) {
                SplashToast.show(activity);
                EventLogger.log("Light_GAME", "show_login_tips", "welcome_tips");
                AccountManager.getInstance().setUser(user, true);
                loginCallback.onSuccess(user);
                loginCallback = null;
            }
        }
        reportStatus("login_result", 1);
        logAccount("loginSuccess(), user:" + ((user != null) ? (user.userId + ":" + user.loginType) : ""));
    }

    /**
     * Sends the status event only in debug mode; otherwise it does nothing.
     */
    private void reportStatus(String event, int status) {
        if (isDebug()) {
            HashMap<String, Object> customInfo = new HashMap<>(1);
            customInfo.put("status", status);
            EventLogger.log("account", event, customInfo);
        }
    }

    /**
     * Delivers the failure once, then clears the callback. AntiAddictionManager is told on every
     * call, even when no login was pending.
     */
    private void onLoginFail(int errno, String errmsg) {
        if (loginCallback != null) {
            loginCallback.onFail(new LoginException(errno, errmsg));
            loginCallback = null;
        }
        logAccount("onLoginFail(), errno:" + errno + ",msg:" + errmsg);
        AntiAddictionManager.getInstance().onLoginFailed();
        reportStatus("login_result", 0);
    }

    /**
     * Carries a created order from CreateOrderTask to the -1002 case. The activity is held weakly,
     * and orderNo and wxRefer are set after construction.
     */
    static final class PayOrderResult {
        final WeakReference<Activity> activityRef;
        final PayCallback callback;
        final String cashDeskUrl;
        String orderNo;
        String wxRefer;

        PayOrderResult(Activity activity, PayCallback callback, String cashDeskUrl) {
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
            this.cashDeskUrl = cashDeskUrl;
        }
    }

    /**
     * Carries the pay-ability response and the game's callback from the request thread to the
     * -1003 case, where it is parsed.
     */
    static final class PaySupportResult {
        PayOrderCallback callback;
        String responseBody;
    }

    /**
     * Weak references let the activity and the handler be collected while the request is running;
     * either being gone makes the result be dropped. The callback is held, because the game may
     * pass one that it does not keep itself.
     */
    static final class CreateOrderTask extends AsyncTask {
        final String app_id;
        final WeakReference<Activity> activityRef;
        final String token;
        final String deviceId;
        final WeakReference<RealNameHandler> handlerRef;
        final PayCallback callback;
        final String user_id;

        CreateOrderTask(Activity activity, PayCallback payCallback, RealNameHandler handler, String app_id, String user_id, String token, String deviceId) {
            activityRef = new WeakReference<>(activity);
            callback = payCallback;
            handlerRef = new WeakReference<>(handler);
            this.app_id = app_id;
            this.user_id = user_id;
            this.token = token;
            this.deviceId = deviceId;
        }

        /**
         * Any exception from the post is printed and null is returned; onOrderResponse then takes
         * the empty-response path.
         */
        protected String requestCreateOrder(String... params) {
            UrlBuilder urlBuilder = new UrlBuilder(ApiPaths.CREATE_ORDER_PATH);
            ArrayList<TaskPriority> taskPriorities = new ArrayList<>();
            taskPriorities.add(new TaskPriority("app_id", app_id));
            taskPriorities.add(new TaskPriority("user_id", user_id));
            taskPriorities.add(new TaskPriority("token", token));
            taskPriorities.add(new TaskPriority("device_id", deviceId));
            taskPriorities.add(new TaskPriority("external_order_payload", params[0]));
            String url = urlBuilder.toString();
            String resultJson = null;
            try {
                resultJson = HttpClient.getInstance().post(url, taskPriorities);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultJson;
        }

        @Override
        protected Object doInBackground(Object[] strings) {
            // The raw AsyncTask type passes an Object array, which is cast back to the String
            // array that createOrder supplied.
            return requestCreateOrder((String[]) strings);
        }


        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, as AsyncTask does for onPostExecute, so the callback and
            // the handler message are issued there.
            onOrderResponse((String) result);

        }

        protected void onOrderResponse(String responseJson) {

            super.onPostExecute(responseJson);
            // A cancelled task drops its result without notifying.
            if (isCancelled()) return;
            // When the failure cannot be delivered because the activity is gone or there is no
            // callback, parsing continues. Parsing the empty text throws JSONException, whose
            // handler logs 106 again, and its notify attempt also returns false.
            if (TextUtils.isEmpty(responseJson)) {
                EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, 0L);

                if (notifyCallbackFailure(106, "创建订单接口请求失败,未获取到请求结果")) {
                    return;
                }
            }
            if (GameSdk.getInstance().isDebug()) {
                Log.e("GameSDK", "onPostExecute: response ==" + responseJson);
            }
            try {
                JSONObject jsonObject = new JSONObject(responseJson);
                String message = jsonObject.optString("message");
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // A non-success message takes error_code and error_msg from data. Without data,
                // the code stays 106 with a fixed text; with data but no error_code, the code
                // reads as 0.
                if (!"success".equals(message)) {
                    String errMsg = "创建订单接口请求失败,未获取到失败信息!";
                    int errCode = 106;
                    if (dataObject != null) {
                        errCode = dataObject.optInt("error_code");
                        errMsg = dataObject.optString("error_msg");
                    }
                    EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "fail", errCode, 1L);
                    notifyCallbackFailure(errCode, errMsg);
                } else {
                    String cashDeskUrl = dataObject.optString("cash_desk_h5_url");
                    String orderNo = dataObject.optString("order_no");
                    String wxRefer = dataObject.optString("wx_refer");
                    // An empty cashier URL is reported as 106 even though the order call
                    // succeeded.
                    if (TextUtils.isEmpty(cashDeskUrl)) {
                        EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, 2L);

                        notifyCallbackFailure(106, "创建订单接口:获取支付 cash_desk_h5_url == null");
                    } else if (activityRef.get() != null) {
                        if (GameSdk.getInstance().isDebug()) {
                            Log.e("GameSDK", "onPostExecute: cash_desk_h5_url=" + cashDeskUrl);
                        }
                        PayOrderResult result = new PayOrderResult(activityRef.get(), callback, cashDeskUrl);
                        result.orderNo = orderNo;
                        result.wxRefer = wxRefer;
                        // A collected handler drops the result in the same way; otherwise the
                        // -1002 case opens the cashier.
                        if (handlerRef.get() != null) {
                            Message.obtain(handlerRef.get(), -1002, result).sendToTarget();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                String errMsg = "创建订单接口:解析响应结果异常---" + e.getMessage();
                EventLogger.log("Light_GAME", "create_order_result", "client_create_order_result", "fail", 106, 3L);
                notifyCallbackFailure(106, errMsg);
            }
        }


        /**
         * Returns false, without notifying, when the activity has been collected or there is no
         * callback.
         */
        private boolean notifyCallbackFailure(int result, String errMsg) {
            if (activityRef.get() != null && callback != null) {
                callback.onResult(result, errMsg);
                return true;
            }
            return false;
        }
    }

}
