package com.ss.union.login.sdk.result;

/**
 * Result of a login with an authorization code of another platform (or a phone token).
 */
public class AuthorizedLoginResult extends AuthResult {
    /**
     * The platform whose code this login used; it is fixed when the result is created.
     */
    public LoginType loginType;

    public AuthorizedLoginResult(LoginType loginType) {
        this.loginType = loginType;
    }
}
