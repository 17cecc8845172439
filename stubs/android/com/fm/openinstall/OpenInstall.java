// Stand-in for the OpenInstall SDK entry class (its attribution server is not here). Wake-up data
// is read from the wake-up intent's query (channelCode, bindData); the install data is the data of
// the first launch it saw, kept in preferences, and is answered without waiting for a server.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("openinstall", Context.MODE_PRIVATE);
    }

    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.isOpaque()) {
            return;
        }
        AppData data = new AppData(uri.getQueryParameter("channelCode"), uri.getQueryParameter("bindData"));
        if (prefs != null && !prefs.contains("channelCode")) {
            prefs.edit().putString("channelCode", data.getChannel()).putString("bindData", data.getData()).apply();
        }
        if (adapter != null) {
            adapter.onWakeUp(data);
        }
    }

    /** The answer is local, so it comes before the timeout. */
    public static void getInstall(final AppInstallAdapter adapter, int timeout) {
        final AppData data = prefs == null ? new AppData("", "")
                : new AppData(prefs.getString("channelCode", ""), prefs.getString("bindData", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(data);
            }
        });
    }
}
