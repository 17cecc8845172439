/*
 * Shows the login choice screen and sends every button tap through dispatchClick to a Toutiao,
 * Douyin, guest or SMS login, or to an agreement web page. A tap made while
 * com.bytedance.applog.a_2.l() is still empty is parked in pendingClickType. Message -1000 then
 * shows progress and schedules -1001 two seconds later. On -1001 the parked tap is replayed if the
 * value has appeared, or error -25 is shown if not. Login results come back on resultHandler as
 * what 10 (success) or 11 (failure), and handleMessage finishes with the user or reports the
 * failure; some auto-login failures fall back to a fresh guest login.
 */
package com.ss.union.login.sdk.base;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.StringUtils;
import com.ss.union.login.sdk.ApiPaths;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.api.LoginApi;
import com.ss.union.login.sdk.result.AutoLoginResult;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.result.GuestLoginResult;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.helper.FragmentBuilder;
import com.ss.union.login.sdk.model.LocalAccount;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;
import light.game.sdk.impl.account.manager.AccountManager;
import lightgame.common.base.log.core.LightGameLogger;
import a.c.b.b.tiktoklogin.TikTokLoginManager;

public class SelectLoginFragment extends BaseLoginFragment implements BackPressHost.BackPressListener {

    /**
     * Set true once com.bytedance.applog.a_2.l() gives a non-empty value, either when onCreate
     * reads it or through the AccountManager listener. While it is false, dispatchClick parks taps
     * instead of running them.
     */
    private boolean deviceIdReady;
    /**
     * Loaded by loginAsGuest. When an auto-login fails with 10000, 10001 or 10010, handleMessage
     * clears its autoLogin flag and saves it, so the next guest tap takes the plain guest-login
     * path.
     */
    private LocalAccount accountInfo;
    /**
     * Captured in onActivityCreated and passed to the Toutiao and Douyin managers and to LoginApi,
     * so it is null until that callback has run.
     */
    private Activity activity;

    private TextView ttLoginButton;
    private TextView douyinLoginButton;
    private TextView visitorLoginButton;
    private TextView smsLoginButton;
    private TextView userAgreementButton;
    private TextView userServiceButton;

    /**
     * Only one tap is remembered: a second tap during the wait overwrites the first. handleMessage
     * clears this field after replaying it on -1001.
     */
    private String pendingClickType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // Defaults to "action_type_login". A guest login success uses it to pick
            // "switch_account" or "login", and openSmsLogin forwards it to MobileLoginFragment.
            actionType = data.getString("action_type", "action_type_login");
        }
        // Readiness is read once here. If the value is empty, a listener takes over; the
        // window_show event is logged only once the value is ready, either here or on -1001.
        deviceIdReady = !StringUtils.isEmpty(com.bytedance.applog.a_2.l());
        if (!deviceIdReady) {
            AccountManager.getInstance().addDeviceIdListener(new AccountManager.DeviceIdListener() {

                @Override
                public void onDeviceIdReady(String appLogDeviceId) {
                    // An empty value is ignored and the flag stays false. A non-empty value flips
                    // the flag and posts -1001 at once, which ends any two-second wait early.
                    if (!StringUtils.isEmpty(appLogDeviceId)) {
                        deviceIdReady = true;
                        resultHandler.sendEmptyMessage(-1001);
                    }
                }
            });
        } else {
            EventLogger.logEvent("Light_GAME", "window_show", "login");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages can arrive after the fragment has been detached. Every branch below needs the
        // activity, so such messages are dropped.
        if (getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case -1001:
                // When both the listener and the delayed message post -1001, whichever runs first
                // removes the other. A second replay would find pendingClickType null anyway, and
                // handleClickType returns on empty input.
                resultHandler.removeMessages(-1001);
                dismissProgressDialog();
                if (StringUtils.isEmpty(com.bytedance.applog.a_2.l())) {
                    showError(-25, "获取初始化信息失败,请稍后重试");
                } else {
                    // Replays the last click parked by dispatchClick, once; only the newest click
                    // is kept.
                    handleClickType(pendingClickType);
                    pendingClickType = null;
                    EventLogger.logEvent("Light_GAME", "window_show", "login");
                }
                break;
            case -1000:
                // Wait a moment for the device id before handling the pending click
                showProgressDialog();
                // Example: a tap at time t shows the dialog and schedules a check at t+2000 ms. If
                // the listener fires at t+500 ms, its -1001 runs first and the removeMessages call
                // cancels the delayed check.
                resultHandler.sendMessageDelayed(Message.obtain(resultHandler, -1001), 2000L);
                break;
            case 10:
                // A success whose object is not a GuestLoginResult is left to the base class.
                if (msg.obj instanceof GuestLoginResult) {
                    dismissProgressDialog();
                    GuestLoginResult result = (GuestLoginResult)msg.obj;
                    EventLogger.logEvent("Light_GAME", "login_success", "GUEST", "manual");
                    finishWithUser(result.user, "action_type_switch".equals(actionType) ? "switch_account" : "login");
                } else {
                    super.handleMessage(msg);
                }

                break;
            case 11:
                // Progress is dismissed for every failure object, before the object's type is
                // checked.
                dismissProgressDialog();
                if (msg.obj instanceof GuestLoginResult) {
                    handleGuestLoginFail((GuestLoginResult)msg.obj);
                    break;
                } else if (msg.obj instanceof AutoLoginResult) {
                    AutoLoginResult authError = (AutoLoginResult) msg.obj;
                    // Codes 10000, 10001 and 10010 turn off auto-login on the saved account and
                    // retry with a new guest login. Any other code is shown to the user.
                    switch (authError.errorCode) {
                        case 10000:
                        case 10001:
                        case 10010:
                            if (accountInfo != null) {
                                accountInfo.autoLogin = false;
                                AccountManager.getInstance().saveLocalAccount(getActivity(), accountInfo);
                            }
                            LoginApi.guestLogin(getActivity().getApplicationContext(), resultHandler);
                            break;
                        default:
                            showError(authError.errorCode, authError.errorMessage);

                    }
                    // The failure is logged for every AutoLoginResult, including those that fall back to
                    // guest login.
                    EventLogger.logEvent("Light_GAME", "login_fail", getAuthType(authError.loginType), "manual", authError.errorCode, 6L, authError.extra);
                    LightGameLogger.onLoginFail(authError.errorCode, authError.errorMessage);
                    break;
                } else {
                    super.handleMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        if (activity == null) {
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain all six ids: underlineText and setClickListeners use every
        // button without a null check.
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_login_select_layout"), container, false);

        // 找到按钮
        int ttLoginButtonId;
        int dyLoginButtonId;
        int guestLoginButtonId;
        int smsLoginButtonId;
        int userAgreementButtonId;
        int userServiceButtonId;


        ttLoginButtonId = ResourceHelper.getInstance().getIdentifier("id", "tt_login_btn");
        dyLoginButtonId = ResourceHelper.getInstance().getIdentifier("id", "dy_login_btn");
        guestLoginButtonId = ResourceHelper.getInstance().getIdentifier("id", "visitor_login_btn");
        smsLoginButtonId = ResourceHelper.getInstance().getIdentifier("id", "sms_login_btn");
        userAgreementButtonId = ResourceHelper.getInstance().getIdentifier("id", "btn_user_agreement");
        userServiceButtonId = ResourceHelper.getInstance().getIdentifier("id", "btn_user_service");

        ttLoginButton = view.findViewById(ttLoginButtonId);
        douyinLoginButton = view.findViewById(dyLoginButtonId);
        visitorLoginButton = view.findViewById(guestLoginButtonId);
        smsLoginButton = view.findViewById(smsLoginButtonId);
        userAgreementButton = view.findViewById(userAgreementButtonId);
        userServiceButton = view.findViewById(userServiceButtonId);

        underlineText(userAgreementButton);
        underlineText(userServiceButton);
        setClickListeners();
        return view;
    }

    private void underlineText(TextView tv) {
        // setFlags replaces the whole flag set with the underline flag alone, which is why
        // anti-aliasing is turned back on in the next line.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true except when LogUtils.isDebug() reports a debug build.
        return !LogUtils.isDebug();
    }

    private void setClickListeners() {
        // Each button passes a string key to dispatchClick, and handleClickType maps that key back
        // to its handler. A new button needs a matching case there.
        ttLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick("TOUTIAO_AUTH");
            }
        });
        douyinLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick("DOUYIN_AUTH");
            }
        });
        visitorLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick("GUEST");
            }
        });

        smsLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick("APP_CLOUD_MOBILE");
            }
        });
        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick("user_agree");
            }
        });

        userServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick("phone_privacy");
            }
        });
    }

    private void handleClickType(String clickType) {
        logDebug("clickEventDispatch() click_type:" + clickType);
        // A null key arrives when -1001 replays with nothing parked; in that case nothing runs.
        if (StringUtils.isEmpty(clickType)) {
            return;
        }
        switch (clickType) {
            case "TOUTIAO_AUTH":
                onToutiaoLoginClick();
                break;
            case "DOUYIN_AUTH":
                onDouyinLoginClick();
                break;
            case "GUEST":
                onGuestLoginClick();
                break;
            case "APP_CLOUD_MOBILE":
                onSmsLoginClick();
                break;
            case "user_agree":
                onUserAgreementClick();
                break;
            case "phone_privacy":
                onPhonePrivacyClick();
                break;
            // Unknown keys are ignored.
            default:
                break;
        };
    }

    private void dispatchClick(String clickType) {
        if (!deviceIdReady) {
            pendingClickType = clickType;
            // The tap is not lost: -1000 starts the two-second wait, which ends with the -1001
            // replay.
            resultHandler.sendEmptyMessage(-1000);
        } else {
            handleClickType(clickType);
        }
    }

    private void onPhonePrivacyClick() {
        EventLogger.logEvent("Light_GAME", "click_button", "phone_privacy", 0, 1L);
        // PAGE_SELECT_LOGIN is passed as the page index. openSmsLogin puts the same value under
        // "index".
        openWebPage(ApiPaths.CLAUSE_PATH, getString(ResourceHelper.getInstance().getIdentifier("string", "tt_ss_user_service_term")), MobileActivity.PAGE_SELECT_LOGIN);
    }

    private void onUserAgreementClick() {
        EventLogger.logEvent("Light_GAME", "click_button", "user_agreement", 0, 1L);
        openWebPage(ApiPaths.DEAL_PATH, getString(ResourceHelper.getInstance().getIdentifier("string", "tt_ss_user_agreement")), MobileActivity.PAGE_SELECT_LOGIN);
    }

    private void onSmsLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "APP_CLOUD_MOBILE");
        openSmsLogin();
    }

    private void onGuestLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "GUEST");
        loginAsGuest();
    }

    private void onDouyinLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "DOUYIN_AUTH");
        loginWithDouyin();
    }

    private void onToutiaoLoginClick() {
        EventLogger.logEvent("Light_GAME", "click_login", "TOUTIAO_AUTH");
        loginWithToutiao();
    }

    private void loginWithToutiao() {
        // On success the SDK flow hands back an authorization code. loginApi.authorizedLogin
        // exchanges it and posts the result to resultHandler.
        TikTokLoginManager.getInstance().loginByToutiao(activity, new TikTokLoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                // The Toutiao path checks loginApi for null; the Douyin path below does not.
                if (loginApi != null) {
                    loginApi.authorizedLogin(resultHandler, code, AuthResult.LoginType.LOGIN_TYPE_TT);
                }
            }

            @Override
            public void onFail(int error, String msg) {
                showError(error, msg);
                EventLogger.logEvent("Light_GAME", "login_fail","TOUTIAO_AUTH", "manual", error, 1L);
            }
        });
    }

    private void loginWithDouyin() {
        TikTokLoginManager.getInstance().loginByDouyin(activity, new TikTokLoginManager.LoginCallback() {
            @Override
            public void onSuccess(String code) {
                loginApi.authorizedLogin(resultHandler, code, AuthResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int error, String msg) {
                showError(error, msg);
                EventLogger.logEvent("Light_GAME", "login_fail", "DOUYIN_AUTH", "manual", error, 2L);
            }
        });
    }

    private void loginAsGuest() {
        // The dialog stays up until handleMessage dismisses it on what 10 or 11.
        showProgressDialog();
        accountInfo = AccountManager.getInstance().getLocalAccount(activity);
        // A saved guest account marked autoLogin reuses its token; otherwise a new guest login starts.
        if (accountInfo != null && accountInfo.autoLogin
                && AuthResult.LoginType.LOGIN_TYPE_GUEST.getType().equals(accountInfo.user.loginType)) {
            LightGameLogger.onGuestAutoLogin();
            EventLogger.logEvent("Light_GAME", "auto_login", "GUEST");
            // The saved token, the current value of a_2.l() and the saved loginType are sent. An
            // auto-login failure comes back as an AutoLoginResult on what 11.
            LoginApi.autoLogin(activity.getApplicationContext(), resultHandler,
                    accountInfo.user.token, com.bytedance.applog.a_2.l(), accountInfo.user.loginType);
        } else {
            LightGameLogger.onGuestLogin();
            LoginApi.guestLogin(activity.getApplicationContext(), resultHandler);
        }
    }

    private void openSmsLogin() {
        // Replaces this screen with the phone login form, carrying over actionType so a switch
        // flow stays a switch.
        replaceFragment(FragmentBuilder.of(MobileLoginFragment.class).put("index", MobileActivity.PAGE_SELECT_LOGIN)
                .put("action_type", actionType)
                .build());
    }

    private void handleGuestLoginFail(GuestLoginResult result) {
        int errorCode = result.errorCode;
        EventLogger.logEvent("Light_GAME", "login_fail", "GUEST", "manual", errorCode, 6L, result.extra);
        // The failure is logged first in every case. Code 50000 then opens the real-name dialog
        // instead of the error popup.
        if (errorCode == 50000) {
            AntiAddictionManager.getInstance().showRealNameDialog(getActivity());
        } else {
            showError(result.errorCode, result.errorMessage);
        }

    }
}
