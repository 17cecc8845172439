package com.ss.union.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions for an activity without the activity handling the result: a
 * headless fragment asks and reports back to the {@link Callback}.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Used for this helper's own requests. Results that carry any other code are ignored.
     */
    private static final int REQUEST_CODE = 0x5e1;
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls onGranted at once when everything is already granted (always below API 23);
     * otherwise asks the user and then calls onGranted or onDenied on the main thread.
     */
    public void request(String[] permissions, Callback callback) {
        // Runtime permissions start at API 23. Below that, manifest permissions are granted at
        // install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || deniedOf(permissions).isEmpty()) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Passed as fields, not as arguments, so they are lost when the system re-creates the
        // fragment. onCreate then finds permissions null.
        fragment.permissions = permissions;
        fragment.callback = callback;
        // commitAllowingStateLoss avoids the exception that a commit after onSaveInstanceState
        // would throw. The fragment has no view and is found by tag only.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Permissions this process does not hold, in the order they were given.
     */
    private List<String> deniedOf(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!DimensionUtils.hasPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Headless fragment that makes the request and removes itself when the answer comes.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system after the request was lost; nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Sent from onCreate, so the request starts once the fragment is attached.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // Checked again instead of read from grantResults, which are empty when the request
            // was interrupted.
            List<String> denied = new PermissionHelper(getActivity()).deniedOf(permissions);
            // Removed before the callback runs. The removal is committed asynchronously.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.onGranted();
            } else {
                // Only the permissions still denied, in the order they were requested.
                callback.onDenied(denied);
            }
        }
    }

    public interface Callback {
        void onGranted();

        /**
         * @param denied the permissions the user refused
         */
        void onDenied(List<String> denied);
    }
}
