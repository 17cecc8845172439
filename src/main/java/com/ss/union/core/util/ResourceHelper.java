package com.ss.union.core.util;

import android.content.Context;

/**
 * Finds the SDK's resources by type and name at run time. The SDK's resources are merged into
 * the app, so names are looked up in the app's package. The SDK's init calls
 * {@link #init(Context)} before any lookup.
 */
public class ResourceHelper {
    private static final ResourceHelper INSTANCE = new ResourceHelper();
    private Context context;

    public static void init(Context context) {
        // Keeps the application context, so this static instance never holds an activity.
        INSTANCE.context = context.getApplicationContext();
    }

    public static ResourceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The id of resource {@code name} of {@code type} ("layout", "id", "string", ...), or 0 when
     * there is none.
     */
    public int getIdentifier(String type, String name) {
        // Throws NullPointerException when init has not run. The lookup is by name and is repeated
        // on every call.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
