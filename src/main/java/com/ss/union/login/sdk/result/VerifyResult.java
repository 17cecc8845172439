package com.ss.union.login.sdk.result;

import android.text.TextUtils;

/**
 * Result of asking for an SMS code. A refusal may ask for an image captcha (captcha set) or for
 * the slider verification (error 1105).
 */
public class VerifyResult extends AuthResult {
    public boolean hasErrorInfo() {
        return errorCode != 0;
    }

    public boolean needCaptcha() {
        return !TextUtils.isEmpty(captcha);
    }

    /**
     * 1105 asks for the slider check; needCaptcha() is tested separately and both can be true.
     */
    public boolean needVerify() {
        return errorCode == 1105;
    }
}
