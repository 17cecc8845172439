// Stand-in for the YouMe IM SDK: init only records the application context.
package com.youme.im;

import android.content.Context;
import android.util.Log;

public class IMEngine {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        Log.i("IMEngine", "init " + context.getPackageName());
    }
}
