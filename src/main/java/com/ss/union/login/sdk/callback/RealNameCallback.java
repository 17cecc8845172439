/*
 * Receives a real-name check's outcome: verified, adult, or failure.
 */
package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LoginException;

public interface RealNameCallback {
    void onSuccess(boolean realNameAuthed, boolean adult);

    void onFail(LoginException error);
}
