// Stand-in for the OpenInstall SDK entry class (its attribution server is not here). Wake-up data
// is read from the wake-up intent's query (channelCode, bindData); the install data is the data of
// the first launch it saw, kept in preferences, and is answered without waiting for a server.
package com.d.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private static SharedPreferences prefs;

    /** init */
    public static void a(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("openinstall", Context.MODE_PRIVATE);
    }

    /** getWakeUp */
    public static void a(Intent intent, com.d.a.e.c_2 adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.isOpaque()) {
            return;
        }
        com.d.a.f.a_2 data = new com.d.a.f.a_2(uri.getQueryParameter("channelCode"), uri.getQueryParameter("bindData"));
        if (prefs != null && !prefs.contains("channelCode")) {
            prefs.edit().putString("channelCode", data.a()).putString("bindData", data.b()).apply();
        }
        if (adapter != null) {
            adapter.a(data);
        }
    }

    /** getInstall: the answer is local, so it comes before the timeout. */
    public static void a(final com.d.a.e.a_2 listener, int timeout) {
        final com.d.a.f.a_2 data = prefs == null ? new com.d.a.f.a_2("", "")
                : new com.d.a.f.a_2(prefs.getString("channelCode", ""), prefs.getString("bindData", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(data);
            }
        });
    }
}
