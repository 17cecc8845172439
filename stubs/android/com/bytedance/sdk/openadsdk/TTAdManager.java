// Stand-in for the ad SDK's manager (the type TTAdSdk.getAdManager() returns).
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    /** Set by TTAdSdk.init; null until then. */
    volatile String appId;

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(this, context);
    }

    /**
     * Asks the activity for the phone-state, location and storage permissions ads use, when not
     * yet granted. A non-activity context cannot ask, so nothing happens then.
     */
    public void requestPermissionIfNecessary(Context context) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    /**
     * This stub returns fixed text, unlike the real SDK, which returns the version of the library
     * itself.
     */
    public String getSDKVersion() {
        return "stand-in-1.0";
    }

    /**
     * The install dialog is for apps an ad downloaded but that were not installed. The stand-in
     * ads download nothing, so there is never one: returns false and never calls the listener.
     */
    public boolean tryShowInstallDialogWhenExit(Context context, ExitInstallListener listener) {
        return false;
    }
}
