package com.ss.union.core.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Hands the back key to the fragments of an activity.
 */
public class BackPressHost {

    /**
     * Asks the added fragments, topmost first, whether they handle the back key.
     *
     * @return true when a fragment consumed it
     */
    public static boolean dispatchBackPress(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // A null list counts as no fragments, so the key is not consumed.
        if (fragments == null) {
            return false;
        }
        // Walks from the end because the last added fragment is topmost. The first fragment that
        // returns true ends the walk, so the fragments below it never see the press.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implemented by fragments that handle the back key themselves.
     */
    public interface BackPressListener {
        /**
         * @return true when the press was consumed
         */
        boolean onBackPressed();
    }
}
