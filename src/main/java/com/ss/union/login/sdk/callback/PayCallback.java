package com.ss.union.login.sdk.callback;

/**
 * Outcome of a payment: code 0 paid; 101 not logged in, 103 bad payload, 105 missing id, 106 the
 * order request failed; other codes come from the server or the cash desk.
 */
public interface PayCallback {
    /**
     * Any code other than 0 means the payment did not go through.
     */
    void onResult(int code, String msg);
}
