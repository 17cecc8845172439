// Stand-in for the app-log SDK's entry class (obfuscated name a_2): the device id (l()) and a callback when it is ready.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The real SDK registers the device with its server and then reports the id. Here the id is made
 * once per install (a positive decimal number, kept in prefs) and reported on the main thread
 * after init, never from inside init itself.
 */
public class a_2 {
    public interface IdObserver {
        void onIdLoaded(String deviceId);
    }

    private static final String PREFS = "applog_stats";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final List<IdObserver> observers = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile String deviceId = "";

    /** Starts the SDK; observers hear the id on the main thread once it is known. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, "");
        if (id.isEmpty()) {
            id = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        final String ready = id;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceId = ready;
                for (IdObserver observer : observers) {
                    observer.onIdLoaded(ready);
                }
            }
        });
    }

    /** Adds an observer; one added after the id is known hears it at once (posted). */
    public static void addObserver(final IdObserver observer) {
        observers.add(observer);
        final String id = deviceId;
        if (!id.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onIdLoaded(id);
                }
            });
        }
    }

    /** The device id; empty until init has reported it. */
    public static String l() {
        return deviceId;
    }
}
