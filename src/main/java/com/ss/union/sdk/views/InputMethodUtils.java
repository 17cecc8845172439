/*
 * Shows, hides and checks the soft keyboard for an activity through the system InputMethodManager.
 * The Context-taking methods cast straight to Activity, so any other Context throws
 * ClassCastException, while a null one makes the call do nothing.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
    public static void hideKeyboard(Context context) {
        Activity activity = (Activity) context;

        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && imm.isActive()) {
                // Hiding needs a window token, so with no focused view nothing is hidden; the
                // two-argument overload below takes the view explicitly instead.
                if (activity.getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static boolean isKeyboardShown(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        int softKeyboardHeight = 400;

        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // Compares the decor view height with the bottom of the visible frame, in pixels: a 2000
        // px decor with a frame ending at 1500 leaves a 500 px gap, which reaches the 400
        // threshold and counts as shown.
        int heightDiff = rootView.getHeight() - r.bottom;
        return heightDiff >= softKeyboardHeight;
    }

    public static void toggleKeyboard(Context context) {
        Activity activity = (Activity) context;

        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // 显示输入法
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public static void hideKeyboard(Context context, View view) {
        Activity activity = (Activity) context;

        if (activity != null && view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
