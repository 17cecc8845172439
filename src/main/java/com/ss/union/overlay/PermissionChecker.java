package com.ss.union.overlay;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Before API 23 the overlay permission is granted at install time.
 */
class PermissionChecker {
    static boolean hasOverlayPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23, so the short-circuit also keeps it
        // from being called on older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
