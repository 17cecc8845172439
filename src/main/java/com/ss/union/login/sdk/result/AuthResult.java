package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.model.User;

/**
 * Base of the login results. LoginApi fills one in place from the server reply and posts it to
 * the handler (what 10 success, 11 failure).
 */
public class AuthResult {
    /**
     * 0 means success; VerifyResult.hasErrorInfo tests for exactly that.
     */
    public int errorCode;
    public String errorMessage;
    public String logId;
    /** Captcha image data the server sent with the reply. */
    public String captcha;
    public String alertText;
    /** The captcha scene. */
    public int scene;
    /** Error details that go into the failure event. */
    public String extra;
    /** How long the request took, in milliseconds. */
    public long duration;
    public User user;

    /**
     * The ways to sign in. getType() is the value of the request's login_type and of
     * User.loginType; getTypeName() is the label the analytics events use.
     */
    public enum LoginType {
        /**
         * getType() strings go into requests and into stored User.loginType values. Changing one
         * changes what the server and the saved accounts see.
         */
        LOGIN_TYPE_TT("toutiao", "TOUTIAO_AUTH"),
        LOGIN_TYPE_DY("douyin", "DOUYIN_AUTH"),
        LOGIN_TYPE_PHONE("mobile", "MOBILE"),
        LOGIN_TYPE_CLOUD_PHONE("app_cloud_mobile", "APP_CLOUD_MOBILE"),
        LOGIN_TYPE_GUEST("guest", "GUEST");

        private final String type;
        private final String typeName;

        LoginType(String type, String typeName) {
            this.type = type;
            this.typeName = typeName;
        }

        public String getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
