package com.ss.union.core.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window setup for portrait pages. Call before setContentView.
 */
public class OrientationUtils {

    /**
     * No window title, and on devices with a display cutout the content also uses the area
     * beside it.
     */
    public static void applyPortraitLayout(Activity activity) {
        // Must come before setContentView, or the framework throws AndroidRuntimeException.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cutout modes exist from API 28. Below that, the default layout is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }
}
