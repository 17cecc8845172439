/*
 * Static registry holding at most one callback of each kind: one for application initialisation,
 * one for onActivityResult handling, and one for activity start and stop. Each setter replaces
 * whatever was stored before, and each getter returns null until its setter has been called, so
 * code reading a hook has to handle null.
 */
package com.ss.union.core.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityHooks {
    /**
     * applicationCallback 应用初始化回调
     */
    private static AppInitCallback applicationCallback;
    /**
     * activityResultListener 监听处理 {@link Activity#onActivityResult(int, int, Intent)}
     */
    private static ActivityResultListener activityResultListener;
    /**
     * activityListener 监听Activity生命周期
     */
    private static ActivityLifecycleListener activityListener;

    public static AppInitCallback getApplicationCallback() {
        return applicationCallback;
    }

    /**
     * Passing null clears the slot; when several components register, the last call wins.
     */
    public static void setApplicationCallback(AppInitCallback callback) {
        applicationCallback = callback;
    }

    public static ActivityResultListener getActivityResultListener() {
        return activityResultListener;
    }

    public static ActivityLifecycleListener getActivityListener() {
        return activityListener;
    }

    public static void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    public static void setActivityListener(ActivityLifecycleListener listener) {
        activityListener = listener;
    }

    /**
     * application 初始化回调
     */
    public interface AppInitCallback {
        void onAppInit(Context application);
    }

    /**
     * onActivityResult() 结果监听
     */
    public interface ActivityResultListener {
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    //Activity生命周期回调
    public interface ActivityLifecycleListener {
        /**
         * Only start and stop are covered; no other lifecycle events pass through this listener.
         */
        void onActivityStarted(Activity activity);

        void onActivityStopped(Activity activity);
    }
}
