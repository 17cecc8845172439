package com.ss.union.login.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ss.union.core.util.ResourceHelper;

import java.util.ArrayList;

/**
 * Starts the SDK's activities and closes them again.
 */
public class LaunchHelper {

    /**
     * Builds the intent with its extras and starts it. From an Activity a request code gives
     * startActivityForResult; from any other Context the activity starts in a new task and no
     * result comes back.
     */
    public static class LaunchBuilder {
        private final Context context;
        private final Intent intent = new Intent();
        /**
         * -1 means no result is wanted; any negative value passed to forResult means the same.
         */
        private int requestCode = -1;

        private LaunchBuilder(Context context) {
            this.context = context;
        }

        /**
         * The overload is picked at compile time, but start() tests the runtime type. So
         * from(Context) given an Activity still gets startActivityForResult.
         */
        public static LaunchBuilder from(Activity activity) {
            return new LaunchBuilder(activity);
        }

        public static LaunchBuilder from(Context context) {
            return new LaunchBuilder(context);
        }

        /**
         * Must come before start(); without a target class the intent names no activity.
         */
        public LaunchBuilder to(Class<? extends Activity> target) {
            intent.setClass(context, target);
            return this;
        }

        public LaunchBuilder put(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public LaunchBuilder put(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public LaunchBuilder put(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public LaunchBuilder put(String key, Parcelable value) {
            intent.putExtra(key, value);
            return this;
        }

        public LaunchBuilder put(String key, ArrayList<? extends Parcelable> value) {
            intent.putParcelableArrayListExtra(key, value);
            return this;
        }

        /** Merges the bundle's extras; null adds nothing. */
        public LaunchBuilder putExtras(Bundle extras) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            return this;
        }

        public LaunchBuilder forResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Call once all extras are added; later puts do not reach the started activity.
         */
        public void start() {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // A request code of 0 is valid and asks for a result.
                if (requestCode >= 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            } else {
                // Android refuses startActivity from a non-Activity context without a new task, so
                // the flag is required here. This is also why such a launch never returns a
                // result.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Finishes the activity. resultOk sets RESULT_OK with no data; animate slides the page out
     * to the right.
     */
    public static void finishWithResult(Activity activity, boolean resultOk, boolean animate) {
        // With resultOk false any result set earlier stays; if none was set, the caller sees
        // RESULT_CANCELED.
        if (resultOk) {
            activity.setResult(Activity.RESULT_OK);
        }
        // overridePendingTransition must follow finish() directly to apply to this exit.
        activity.finish();
        if (animate) {
            ResourceHelper resources = ResourceHelper.getInstance();
            activity.overridePendingTransition(resources.getIdentifier("anim", "slide_in_left"),
                    resources.getIdentifier("anim", "slide_out_right"));
        }
    }
}
