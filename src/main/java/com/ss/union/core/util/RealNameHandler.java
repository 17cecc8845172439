package com.ss.union.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that passes each message to a weakly held {@link Callback}, so a pending message does
 * not keep its receiver alive. Messages that arrive after the callback is collected are dropped.
 */
public class RealNameHandler extends Handler {
    /**
     * Only this weak reference is held. The caller must keep its own strong reference to the
     * callback, or messages are dropped once it is collected.
     */
    private final WeakReference<Callback> callbackRef;

    /**
     * Runs on the current thread's looper.
     */
    public RealNameHandler(Callback callback) {
        // Without a looper argument, Handler uses the current thread's looper and throws when that
        // thread has none.
        this.callbackRef = new WeakReference<>(callback);
    }

    public RealNameHandler(Looper looper, Callback callback) {
        super(looper);
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface Callback {
        void handleMessage(Message msg);
    }
}
