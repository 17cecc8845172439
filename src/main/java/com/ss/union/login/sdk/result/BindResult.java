package com.ss.union.login.sdk.result;

/**
 * Result of binding a guest account to another platform's account.
 */
public class BindResult extends AuthResult {
    /**
     * The platform the guest account is being bound to.
     */
    public LoginType loginType;

    public BindResult(LoginType loginType) {
        this.loginType = loginType;
    }
}
