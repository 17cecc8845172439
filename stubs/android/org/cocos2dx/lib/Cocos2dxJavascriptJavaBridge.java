// Stand-in for the Cocos2d-x JS bridge: there is no JS VM here, so the script is printed to the log.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static int evalString(String value) {
        Log.i(TAG, value);
        // Always 1 here; in Cocos2d-x this is a native call that runs the script.
        return 1;
    }
}
