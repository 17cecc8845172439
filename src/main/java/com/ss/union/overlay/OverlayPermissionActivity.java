/*
 * Asks the user for the overlay permission and reports the result to an `OverlayHelper`. `request`
 * stores the helper in a static field and launches this activity. On API 23 and up, `onCreate`
 * opens the system overlay settings page for this package. When that page returns,
 * `onActivityResult` rechecks the permission, calls the helper's granted or denied method, and
 * finishes.
 */
package com.ss.union.overlay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

/**
 * 权限请求过渡式Activity
 */
public class OverlayPermissionActivity extends Activity {
    /**
     * Set by request; onActivityResult calls it directly.
     */
    private static OverlayHelper permissionCallback;

    /**
     * Opens the system's overlay-permission screen; the helper hears the outcome when it closes.
     */
    static void request(Activity activity, OverlayHelper helper) {
        // The static field keeps only the latest helper, so a second request replaces the first
        // one's callback.
        permissionCallback = helper;
        activity.startActivity(new Intent(activity, OverlayPermissionActivity.class));
    }

    @RequiresApi(api = 23)
    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The "package:" URI makes the settings page open on this app's own entry.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);
    }

    @RequiresApi(api = 23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome comes from rechecking the permission; the request and result codes are not
        // examined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.hasOverlayPermission(this)) {
                permissionCallback.onPermissionGranted();
            } else {
                permissionCallback.onPermissionDenied();
            }
        }
        // Finishes whether the permission was granted or not, so the transitional activity never
        // stays on screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayPermission();
        }
    }
}
