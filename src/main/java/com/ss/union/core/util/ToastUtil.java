package com.ss.union.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts and view backgrounds.
 */
public class ToastUtil {

    /**
     * Shows a short toast on the main thread. A null context or empty text shows nothing.
     */
    public static void show(final Context context, final String text) {
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        // Toasts need a looper thread. Calls from other threads are posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // context is captured and kept alive until this runs, so an activity context
                    // outlives its use by one post.
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sets the drawable as the view's background; 0 removes the background.
     */
    public static void setBackground(View view, int drawableResId) {
        // Resource 0 clears the background, as View.setBackgroundResource defines.
        view.setBackgroundResource(drawableResId);
    }
}
