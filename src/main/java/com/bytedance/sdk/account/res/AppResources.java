/*
 * Exposes the app_name string resource ID from the com.ss.union.game.sdk R class.
 */
package com.bytedance.sdk.account.res;

import com.ss.union.game.sdk.R;

public final class AppResources {

    public static final class Strings {
        public static final int app_name = R.string.app_name;
    }
}
