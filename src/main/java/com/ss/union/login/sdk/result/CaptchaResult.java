package com.ss.union.login.sdk.result;

/**
 * Result of a captcha refresh; the new image data is in captcha.
 */
public class CaptchaResult extends AuthResult {
    /** The captcha scene asked for. */
    public int type;

    /**
     * type is the scene that was asked for, kept apart from scene, which the reply fills.
     */
    public CaptchaResult(int type) {
        this.type = type;
    }
}
