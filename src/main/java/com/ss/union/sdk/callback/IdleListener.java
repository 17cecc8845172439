/*
 * Callback with a single idle notification and no arguments.
 */
package com.ss.union.sdk.callback;

public interface IdleListener {
    void onIdle();
}
