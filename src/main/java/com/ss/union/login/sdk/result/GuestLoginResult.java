package com.ss.union.login.sdk.result;

/**
 * Result of a guest login by device id.
 */
public class GuestLoginResult extends AuthResult {
}
