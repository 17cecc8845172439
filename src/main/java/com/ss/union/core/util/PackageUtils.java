package com.ss.union.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package queries.
 */
public class PackageUtils {

    /**
     * True when the package is installed and visible to this app (API 30+ needs a
     * &lt;queries&gt; entry for it in the manifest).
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 fetch only the basic info; only whether the call succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The package is either not installed or not visible to this app.
            return false;
        }
    }
}
