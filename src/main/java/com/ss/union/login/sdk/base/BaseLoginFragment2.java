package com.ss.union.login.sdk.base;

import android.os.Bundle;

import com.bytedance.b.SliderCaptcha;

import passport.account.sdk.api.client.response.ApiResponse;
import passport.account.sdk.api.mobile.MobileApi;

/**
 * Base of the pages that send and check SMS codes through the passport phone API. A slider
 * captcha guards the sending when the API asks for one.
 */
public abstract class BaseLoginFragment2 extends BaseLoginFragment {
    /** The passport phone API. */
    protected MobileApi mobileApi;
    protected SliderCaptcha sliderCaptcha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobileApi = new MobileApi();
        sliderCaptcha = new SliderCaptcha();
    }

    /**
     * Errors about the typed code itself (empty 1201, wrong 1202, expired 1203) are shown under
     * the code boxes rather than as a toast.
     */
    boolean isInlineError(int code) {
        return code == 1201 || code == 1202 || code == 1203;
    }

    /** The server's text, or the SDK's own text for the code. */
    String getErrorMessage(ApiResponse<?> response, int code) {
        // A null response passes null as the server text, so only the SDK's own text for the code
        // can be used.
        return getCaptchaErrorMessage(code, response == null ? null : response.errorMessage);
    }

    /** The failure details that go into the failure event. */
    String buildErrorInfo(ApiResponse<?> response) {
        // With no response at all the details are empty rather than the text "null".
        if (response == null) {
            return "";
        }
        return "error:" + response.error + ",msg:" + response.errorMessage;
    }
}
