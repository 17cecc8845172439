package com.ss.union.core.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window setup for the SDK's activities. Call before super.onCreate and setContentView.
 */
public class ActivityHelper {

    /**
     * Locks the current orientation: landscape pages go full screen without a title, portrait
     * pages get {@link OrientationUtils#applyPortraitLayout(Activity)}.
     */
    public static void prepare(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // requestWindowFeature must come before setContentView, or Android throws.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Locks whatever orientation the page started in; an undefined orientation leaves the
            // page unlocked and unchanged.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            OrientationUtils.applyPortraitLayout(activity);
        }
    }
}
