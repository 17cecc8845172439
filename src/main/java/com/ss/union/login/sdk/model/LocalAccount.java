package com.ss.union.login.sdk.model;

/**
 * The last account kept on the device for auto-login.
 */
public class LocalAccount {
    /** False once its token was refused, so it is not tried again silently. */
    public boolean autoLogin;
    /**
     * The account itself; autoLogin decides whether it may be used without asking.
     */
    public User user;
}
