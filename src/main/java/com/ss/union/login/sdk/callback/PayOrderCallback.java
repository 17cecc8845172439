package com.ss.union.login.sdk.callback;

/**
 * Whether the user may pay the amount asked: code 0 yes, else the server's error.
 */
public interface PayOrderCallback {
    /**
     * Only code 0 allows the payment; msg holds the server's text.
     */
    void onResult(int code, String msg);
}
