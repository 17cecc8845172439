// Stand-in for the default configuration of the unidentified library behind d_2.
package com.g.a.b;

import android.content.Context;

public class e_2 {
    public static e_2 a(Context context) {
        return new e_2();
    }
}
