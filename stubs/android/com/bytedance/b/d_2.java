// Stand-in for the slider captcha SDK's result callback.
package com.bytedance.b;

public interface d_2 {
    /** The check failed or was closed. */
    void a(int errorCode);

    /** The check passed: code 0, the verification token, and the phone number if the SDK knew one. */
    void a(int code, String verifyToken, String mobile);
}
