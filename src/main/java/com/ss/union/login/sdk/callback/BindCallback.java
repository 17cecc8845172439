package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LoginException;
import com.ss.union.login.sdk.model.User;

/**
 * Result of binding an account: the bound user, or the failure.
 */
public interface BindCallback {
    void onSuccess(User user);

    /**
     * The code and message are in getErrorCode() and getErrorMessage().
     */
    void onFail(LoginException error);
}
