/*
 * Collects a phone number, asks the passport API to text a code to it, and on success moves to the
 * code-entry page. sendCode clears the error line and shows progress; the callback then takes one
 * of three branches. Success opens SmsCodeFragment with the server's resend wait. An error prints
 * its message under the field. A captcha demand runs the slider and, once it passes, calls
 * sendCode again with the same number. actionType and backIndex come from the arguments and are
 * handed on unchanged.
 */
package com.ss.union.login.sdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.helper.FragmentBuilder;
import com.ss.union.sdk.views.LGFormattedEditText;

import passport.account.sdk.api.client.response.ApiResponse;
import passport.account.sdk.api.client.response.BaseApiResponse;
import passport.account.sdk.api.mobile.callback.sms.SendCodeCallback;
import passport.account.sdk.api.mobile.model.SendCodeResult;

/**
 * Phone number page of the SMS login, switch or bind (action_type). It sends the first code and
 * then opens SmsCodeFragment with the number, the resend wait and the send time. Arguments:
 * action_type, index (the page the back arrow returns to, passed on to SmsCodeFragment).
 */
public class MobileLoginFragment extends BaseLoginFragment2 {
    private LGFormattedEditText mobileInput;
    private TextView errorText;
    private ViewGroup contentView;
    /**
     * The page the back arrow on the code page returns to; 0 when there are no arguments.
     */
    private int backIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments, actionType keeps the base class value and backIndex stays 0.
        if (data != null) {
            actionType = data.getString("action_type", "action_type_login");
            backIndex = data.getInt("index", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View view = inflater.inflate(res.getIdentifier("layout", "lg_fragment_mobile_login"), container, false);
        mobileInput = view.findViewById(res.getIdentifier("id", "lg_mobile_et"));
        errorText = view.findViewById(res.getIdentifier("id", "lg_mobile_error_tv"));
        contentView = view.findViewById(res.getIdentifier("id", "ll_mobile_login"));
        view.findViewById(res.getIdentifier("id", "lg_send_code_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // The number is read as plain text, not as formatted on screen.
                sendCode(mobileInput.getRealText());
            }
        });
        return view;
    }

    private void sendCode(final String mobile) {
        errorText.setText("");
        showProgressDialog();
        mobileApi.sendCode(mobile, null, 24, new SendCodeCallback() {
            @Override
            public void onSuccessResponse(BaseApiResponse response) {
                dismissProgressDialog();
                // The cast exposes the typed result; retryTime becomes SmsCodeFragment's
                // retry_time.
                openSmsCode(mobile, ((ApiResponse<SendCodeResult>) response).data.retryTime);
            }

            @Override
            public void onError(ApiResponse<SendCodeResult> response, int errorCode) {
                dismissProgressDialog();
                // Every send error, the inline code errors included, lands on the line under the
                // field here rather than in a toast; the server's text is preferred.
                errorText.setText(getErrorMessage(response, errorCode));
                logDebug("send code fail, errorCode:" + errorCode + "," + buildErrorInfo(response));
            }

            @Override
            public void onNeedCaptcha(ApiResponse<SendCodeResult> response) {
                dismissProgressDialog();
                // A passed slider restarts sendCode with the same number, which may ask for a
                // captcha again; a failed slider only logs, and the progress is already dismissed,
                // so the user can tap send again.
                sliderCaptcha.a(getActivity(), 2, new com.bytedance.b.d_2() {
                    @Override
                    public void a(int errorCode) {
                        logDebug("slider verification fail, errorCode:" + errorCode);
                    }

                    @Override
                    public void a(int code, String verifyToken, String verifiedMobile) {
                        sendCode(mobile);
                    }
                });
            }
        });
    }

    private void openSmsCode(String mobile, int retryTime) {
        Bundle sendTime = new Bundle();
        // The moment the send succeeded, stored under current_time beside the retry wait.
        sendTime.putLong("current_time", System.currentTimeMillis());
        replaceFragment(FragmentBuilder.of(SmsCodeFragment.class)
                .put("mobile", mobile)
                .put("retry_time", retryTime)
                .put(sendTime)
                .put("action_type", actionType)
                .put("index", backIndex)
                .build());
    }

    @Override
    protected ViewGroup getMarginTarget() {
        return contentView;
    }
}
