package com.ss.union.sdk.account;

import android.app.Activity;

import com.ss.union.login.sdk.callback.RealNameCallback;

/**
 * The real-name API the game reaches through GameSdk2.getAccountManager().
 */
public interface AccountManager {
    /**
     * Whether the player of this session has passed real-name authentication: the account's
     * state for an account login, the device's for a guest or a game without login.
     */
    boolean isAuthenticated();

    /**
     * Opens the real-name form for the game. The callback hears the outcome once: onSuccess when
     * the form was submitted (at once, without the form, when already authenticated), onFail when
     * it was closed or refused.
     */
    void startRealNameAuth(Activity activity, RealNameCallback callback);
}
