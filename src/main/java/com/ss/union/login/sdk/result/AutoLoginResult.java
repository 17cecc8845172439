package com.ss.union.login.sdk.result;

/**
 * Result of a login with a saved session token.
 */
public class AutoLoginResult extends AuthResult {
    public String loginToken;
    public String deviceId;
    /** The saved account's login type (a LoginType.getType() value). */
    public String loginType;

    /**
     * type is a LoginType.getType() string, not the enum.
     */
    public AutoLoginResult(String loginToken, String deviceId, String type) {
        this.loginToken = loginToken;
        this.deviceId = deviceId;
        this.loginType = type;
    }
}
