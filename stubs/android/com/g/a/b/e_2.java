// Stand-in for the default configuration of the unidentified library behind d_2.
package com.g.a.b;

import android.content.Context;

public class e_2 {
    final Context context;

    private e_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static e_2 a(Context context) {
        return new e_2(context);
    }
}
