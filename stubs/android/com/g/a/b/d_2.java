// Stand-in for an unidentified third-party library's global singleton (the app calls d_2.a().a(e_2.a(ctx))).
package com.g.a.b;

import android.util.Log;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private e_2 config;

    public static d_2 a() {
        return INSTANCE;
    }

    /** Global init with a configuration; only the first one is kept. */
    public synchronized void a(e_2 configuration) {
        if (config == null) {
            config = configuration;
            Log.i("d_2", "init");
        }
    }
}
