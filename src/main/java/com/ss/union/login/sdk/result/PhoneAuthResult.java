package com.ss.union.login.sdk.result;

/**
 * Result of authorizing a phone number by SMS code: the token then logs in or binds.
 */
public class PhoneAuthResult extends AuthResult {
    /**
     * The number that was authorized; token is what logs in or binds with it.
     */
    public String mobile;
    public String token;
}
