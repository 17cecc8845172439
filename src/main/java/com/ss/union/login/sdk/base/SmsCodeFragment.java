/*
 * Runs the SMS-code step of a phone login, account switch or bind. The four-character code goes to
 * mobileApi.smsLogin, and a successful check yields a mobile and ticket. sendVerifyRequest
 * exchanges these with the server at APP_CLOUD_MOBILE_LOGIN_PATH. Its HTTP callbacks post what 10
 * (response JSON) or 11 (ShareResult) to resultHandler. handleMessage then finishes with a user,
 * returns a bind result to the activity, or shows the error, depending on actionType. A
 * ResendCountDown seeded from the arguments controls the resend button; it is paused and resumed
 * with the fragment and restarted after each successful send, and a send that needs a captcha goes
 * through sliderCaptcha before it is sent again.
 */
package com.ss.union.login.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.appid.HttpCallback;
import com.ss.union.appid.HttpClient;
import com.ss.union.appid.ShareResult;
import com.ss.union.appid.TaskPriority;
import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.StringUtils;
import com.ss.union.login.sdk.ApiPaths;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.helper.ResendCountDown;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;
import com.ss.union.sdk.views.InputMethodUtils;
import com.ss.union.sdk.views.LGFormattedEditText;
import com.ss.union.sdk.views.VerifyCodeEditText;
import light.game.sdk.impl.account.manager.AccountManager;
import lightgame.common.base.log.core.LightGameLogger;
import passport.account.sdk.api.client.response.ApiResponse;
import passport.account.sdk.api.client.response.BaseApiResponse;
import passport.account.sdk.api.mobile.callback.sms.SendCodeCallback;
import passport.account.sdk.api.mobile.callback.sms.SmsLoginCallback;
import passport.account.sdk.api.mobile.model.MobileLoginResult;
import passport.account.sdk.api.mobile.model.SendCodeResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SmsCodeFragment extends BaseLoginFragment2 implements BackPressHost.BackPressListener {

    /**
     * Taken from the "retry_time" argument, or -1 when it is absent. Together with startTime it
     * seeds the countdown.
     */
    private int retryTime;
    /**
     * Taken from "current_time", or 0 when it is absent. requestSmsCode restarts the countdown
     * with System.currentTimeMillis() in the same position.
     */
    private long startTime;

    private LGFormattedEditText phoneInput;
    private VerifyCodeEditText codeInput;
    private TextView resendButton,errorText;
    private LinearLayout buttonContainer;
    private ResendCountDown countDownTimer;
    /**
     * Starts at 1 but is replaced in onCreate by getActionCode(). It is attached as the last value
     * of the verification-code events.
     */
    int sceneType = 1;

    @Override
    protected void refreshTheme() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container found here is what getMarginTarget hands back to BaseLoginFragment2.
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_sms_captcha"), container, false);
        phoneInput = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_send_code_phone"));
        resendButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_sms_code_resend_btn"));
        errorText = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "sms_code_error_tv"));
        codeInput = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "sms_code_et"));
        buttonContainer = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_sms_code"));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LightGameLogger.onSmsCodePageCreate();
        Bundle data = getArguments();
        if (data != null) {
            // Defaults to an empty string, which makes onActivityCreated leave the phone field
            // blank. This number is also used for every resend.
            phoneNumber = data.getString("mobile", "");
            retryTime = data.getInt("retry_time", -1);
            startTime = data.getLong("current_time", 0);
            actionType = data.getString("action_type", "action_type_login");
        }
        sceneType = getActionCode();
        EventLogger.logEvent("Light_GAME", "verification_code", "show_sms_verification_code_window", 0, sceneType);
    }

    @Override
    public void handleMessage(Message msg) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // checkSmsCode shows the dialog, and its success path does not dismiss it. The dialog is
        // dismissed here for both outcomes of the HTTP round trip.
        dismissProgressDialog();
        switch (msg.what) {
            case 10:
                // A success carries the raw response string. If the string is empty or fails to
                // parse, user stays null and is still passed on.
                String result = (String) msg.obj;
                User user = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject data = object.optJSONObject("data");
                        user = User.fromJson(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Only these three action types are handled. Any other value does nothing beyond
                // dismissing the dialog.
                if ("action_type_switch".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "switch_success", AuthResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getTypeName());
                    finishWithUser(user, "switch_account");
                } else if ("action_type_login".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "login_success", AuthResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getTypeName(), "manual");
                    finishWithUser(user, "login");
                } else if ("action_type_bind".equals(actionType)) {
                    EventLogger.logEvent("Light_GAME", "bind_success", AuthResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getTypeName(), 0, 0L);
                    completeVisitorBind(activity,user);
                }

                break;
            case 11:
                ShareResult error = (ShareResult) msg.obj;
                if ("action_type_bind".equals(actionType)) {
                    // A bind failure does not show a popup. It ends the activity with RESULT_OK
                    // and puts the error code and message under result_code "visitor_bind".
                    reportEvent("bind_fail",error.getCode(),AuthResult.LoginType.LOGIN_TYPE_CLOUD_PHONE,6L);
                    Intent intent = new Intent();
                    intent.putExtra("error_code", error.getCode());
                    intent.putExtra("error_msg", error.getMessage());
                    intent.putExtra("result_code", "visitor_bind");
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    if ("action_type_switch".equals(actionType)) {
                        EventLogger.logEvent("Light_GAME", "switch_fail", AuthResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getTypeName(), error.getCode(), 6L);
                    } else if ("action_type_login".equals(actionType)) {
                        EventLogger.logEvent("Light_GAME", "login_fail", AuthResult.LoginType.LOGIN_TYPE_CLOUD_PHONE.getTypeName(), "manual", error.getCode(), 6L);
                    }

                    showError(error.getCode(), error.getMessage());
                    LightGameLogger.log("LightGameLog", "handleMsg() login fail, error:" + error.getCode() + ",msg:" + error.getMessage());
                }
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!StringUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }
        // The box takes four characters. When it is filled, the finish listener below sends the
        // code to checkSmsCode.
        codeInput.applyConfig(new VerifyCodeEditText.Builder()
                .cursorVisible(true)
                .underlineVisible(true)
                .cursorColor(DimensionUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "blue_line")))
                .cursorHeight(30)
                .backgroundColor(DimensionUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "black_transparent_0")))
                .normalLineColor(DimensionUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "gravy_light")))
                .focusLineColor(DimensionUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "blue_line")))
                .textSize(16)
                .codeLength(4)
                .inputType(0)
                .lineHeight(2)
                .errorColor(DimensionUtils.getColor(getActivity(), ResourceHelper.getInstance().getIdentifier("color", "tips_red")))
        );

        codeInput.setOnTextFinishListener(new VerifyCodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String code) {
                // The keyboard is hidden after the check has started, so the progress dialog
                // covers the screen during the request.
                checkSmsCode(code);
                InputMethodUtils.hideKeyboard(getActivity(), codeInput);
            }
        });

        codeInput.setOnTextEditorStartListener(new VerifyCodeEditText.OnTextEditorStartListener() {
            @Override
            public void onTextEditorStart() {
                // Starting a new entry clears the inline error that a failed check left under the
                // box.
                if (errorText != null) {
                    errorText.setText("");
                }
            }
        });
        codeInput.startInput();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend event is logged on every tap. The button is only enabled once the
                // countdown has reached zero.
                EventLogger.logEvent("Light_GAME", "verification_code", "resend_sms_verification_code","sms_code_page", 0, sceneType);
                resendCode();
            }
        });

         // Seeded from the arguments, so a wait that is already running carries over onto this
         // screen instead of starting again.
         countDownTimer = new ResendCountDown(startTime, retryTime, new ResendCountDown.Listener() {
            @Override
            public void onTick(long secondsLeft) {
                // secondsLeft above zero shows the remaining wait and blocks resending; zero or
                // less unlocks the button.
                if (secondsLeft > 0) {
                    resendButton.setText(getString(ResourceHelper.getInstance().getIdentifier("string", "lg_resend_info_time"),secondsLeft));
                    resendButton.setEnabled(false);
                    resendButton.setTextColor(
                            DimensionUtils.getColor(getActivity(),
                                    ResourceHelper.getInstance().getIdentifier("color", "gray_transparent")));
                } else {
                    resendButton.setText("重新发送");
                    resendButton.setTextColor(
                            DimensionUtils.getColor(getActivity(),
                                    ResourceHelper.getInstance().getIdentifier("color", "blue_text")));
                    // The background is cleared in the unlocked state, and enabling the button
                    // lets a tap reach resendCode.
                    resendButton.setBackground(null);
                    resendButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
        EventLogger.logEvent("Light_GAME", "click_button", "verification_code_back_button", 0, sceneType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countDownTimer != null) {
            // The countdown is paused in onPause and resumed here, so its display is not updated
            // while the fragment is hidden.
            countDownTimer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    private void checkSmsCode(String code){
        // On success the dialog stays up through sendVerifyRequest and is dismissed in
        // handleMessage; onError dismisses it directly.
        showProgressDialog();
        mobileApi.smsLogin(phoneNumber, code,null, new SmsLoginCallback() {

            public void onSuccess(ApiResponse<MobileLoginResult> response) {
                // A valid code does not finish the login. The returned ticket still has to be
                // exchanged in sendVerifyRequest.
                sendVerifyRequest(response.data);
            }
            @Override
            public void onSuccessResponse(BaseApiResponse response) {
                // The base response is cast and routed into onSuccess, so both callbacks share one
                // path.
                onSuccess((ApiResponse<MobileLoginResult>) response);
            }

            @Override
            public void onError(ApiResponse<MobileLoginResult> response, int errorCode) {
                dismissProgressDialog();
                // The failure event is logged only when actionType is set. getFailResultCode
                // supplies the event name.
                if (actionType != null) {
                    EventLogger.logEvent("Light_GAME", getFailResultCode(), "APP_CLOUD_MOBILE", "manual", errorCode, 4L, buildErrorInfo(response));
                }
                // Errors that isInlineError accepts are shown under the box, after the typed code
                // is wiped and the box is marked as wrong so the user can retype. All other errors
                // go to showError.
                if (isInlineError(errorCode)) {
                    if (codeInput != null) {
                        codeInput.clearText();
                        codeInput.showErrorState();
                    }
                    if (errorText != null) {
                        errorText.setText(getErrorMessage(response,errorCode));
                    }
                } else {
                    showError(errorCode, response.errorMessage);
                }
                logDebug("sms login, get ticket fail, errorCode:" + errorCode + ",msg:" + response.errorMessage);
            }
        });
        LightGameLogger.onSmsCodeVerify();
    }

    void requestSmsCode(String mobile) {
        if (mobileApi != null) {
            // 24 is passed as the send-code type to mobileApi.sendCode; nothing is sent when
            // mobileApi is null.
            mobileApi.sendCode(mobile, null, 24,
                    new SendCodeCallback() {
                        public void onSuccess(ApiResponse<SendCodeResult> response) {
                            // The countdown restarts from now with the retryTime the server
                            // returned, which locks resend again.
                            countDownTimer.restart(System.currentTimeMillis(), response.data.retryTime);
                            EventLogger.logEvent("Light_GAME", "send_message",
                                    "success", "sms_code_page", 0, sceneType);
                        }

                        @Override
                        public void onNeedCaptcha(ApiResponse<SendCodeResult> response) {
                            // Logged with code 1105 before the slider is shown. If sliderCaptcha
                            // is null, nothing more happens and no code is sent.
                            EventLogger.logEvent("Light_GAME", getFailResultCode(),
                                    "APP_CLOUD_MOBILE",
                                    "manual", 1105, 3L, buildErrorInfo(response));
                            final int scene = getActionCode();
                            if (sliderCaptcha != null) {
                                // The one-int callback only logs a failure. The three-argument
                                // callback logs success and calls onCaptchaVerify, which requests
                                // the code again.
                                sliderCaptcha.a(getActivity(), 2,
                                        new com.bytedance.b.d_2() {
                                            @Override
                                            public void a(int errorCode) {
                                                EventLogger.logEvent("Light_GAME", "slide_verification_code_result",
                                                        "slide_verification_code_fail", errorCode, scene);
                                                logDebug("showSliderVerification() dialogOnError error:" + errorCode);
                                            }

                                            @Override
                                            public void a(int code, String verifyToken, String verifiedMobile) {
                                                logDebug("showSliderVerification() dialogOnResult suc:" + code + ",mobile:" + verifiedMobile);
                                                EventLogger.logEvent("Light_GAME", "slide_verification_code_result",
                                                        "slide_verification_code_success", 0, scene);
                                               // captchaCode fills the scene parameter, and
                                               // onCaptchaVerify does not read either argument.
                                               onCaptchaVerify(null, response.data.captchaCode);
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onSuccessResponse(BaseApiResponse response) {
                            onSuccess((ApiResponse<SendCodeResult>) response);
                        }

                        @Override
                        public void onError(ApiResponse<SendCodeResult> response, int errorCode) {
                            EventLogger.logEvent("Light_GAME", getFailResultCode(),
                                    "APP_CLOUD_MOBILE",
                                    "manual", errorCode, 3L, buildErrorInfo(response));
                            // The popup is shown only when response and its data are both present;
                            // otherwise only the event is logged.
                            if (response != null && response.data != null) {
                                showError(response.data.errorCode, response.data.errorMessage);
                            }
                        }
                    });
        }
    }

    private void sendVerifyRequest(MobileLoginResult verified) {
        // An exception while building or sending the request is printed and swallowed. In that
        // case no message is posted to resultHandler.
        try {
            List<TaskPriority> params = new ArrayList<>();
            // The verified number and its passport ticket name the phone account; a bind also
            // sends the current open_id and token with type BIND.
            params.add(new TaskPriority("mobile", verified.mobile));
            params.add(new TaskPriority("ticket", verified.ticket));
            if ("action_type_bind".equals(actionType)) {
                params.add(new TaskPriority("open_id", AccountManager.getInstance().getOpenId()));
                params.add(new TaskPriority("token", AccountManager.getInstance().getToken()));
                params.add(new TaskPriority("type", "BIND"));
            }
            HttpClient.getInstance().request(ApiPaths.APP_CLOUD_MOBILE_LOGIN_PATH, params, new HttpCallback() {
                @Override
                public void onFailure(ShareResult result) {
                    // Network callbacks post to resultHandler so that handleMessage does UI work on
                    // its looper.
                    Message message = Message.obtain();
                    message.what = 11;
                    message.obj = result;
                    resultHandler.sendMessage(message);
                }

                @Override
                public void onResponse(String result) {
                    Message message = Message.obtain();
                    message.what = 10;
                    message.obj = result;
                    resultHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected ViewGroup getMarginTarget() {
        return buttonContainer;
    }

    @Override
    protected void onCaptchaVerify(String captcha, int scene) {
        // Both arguments are ignored; the code is always resent to phoneNumber.
        requestSmsCode(phoneNumber);
        LightGameLogger.onCaptchaVerified();
    }

    private void resendCode() {
        // The previous code is cleared so that the next four characters typed start a fresh check.
        requestSmsCode(phoneNumber);
        if (codeInput != null) {
            codeInput.clearText();
        }
        LightGameLogger.onSmsCodeResend();
    }

    private void completeVisitorBind(Activity activity, User user) {
        Intent intent = new Intent();
        intent.putExtra("error_code", 0);
        intent.putExtra("error_msg", "成功");
        intent.putExtra("result_code", "visitor_bind");
        intent.putExtra("success", true);
        intent.putExtra("user", user);
        // The bound user becomes the current account before the anti-addiction check runs.
        AccountManager.getInstance().setUser(user, true);
        Bundle result = new Bundle();
        result.putString("result_code", "visitor_bind");
        result.putInt("error_code", 0);
        result.putString("error_msg", "成功");
        boolean handled = AntiAddictionManager.getInstance().check(activity,user, result,true);
        // When check returns true, the activity is not finished here. Otherwise the activity
        // returns RESULT_OK with the user and success extras.
        if (!handled) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        Log.e("LGSmsCodeFragment", "onBackPressed: 验证码" );
        // Always returns false after logging.
        return false;
    }
}
