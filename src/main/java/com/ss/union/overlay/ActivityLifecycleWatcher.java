/*
 * Forwards activity lifecycle changes to an `OverlayCallback`. `update` is called on every resume,
 * and on a pause only when the activity is finishing. The constructor registers the watcher at
 * once, so the context must be an `Application` or the cast throws. `unregister` is the only way
 * to stop the callbacks.
 */
package com.ss.union.overlay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    private OverlayCallback callback;

    /**
     * 创建并注册
     */
    ActivityLifecycleWatcher(Context context, OverlayCallback callback) {
        // The callback is set before registering, so a callback that fires during registration
        // already sees it.
        this.callback = callback;
        this.context = context;
        ((Application) context).registerActivityLifecycleCallbacks(this);
    }

    /**
     * 反注册
     */
    void unregister() {
        // Unregistering is skipped when the context is not an `Application`.
        if (context != null && context instanceof Application) {
            ((Application) context).unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (null != activity) {
            // Ordinary pauses are ignored; only a pause that ends the activity triggers an update.
            if (activity.isFinishing()) {
                if (callback != null) {
                    callback.update();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume triggers an update, including the first one after creation.
        if (null != activity) {
            if (callback != null) {
                callback.update();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
