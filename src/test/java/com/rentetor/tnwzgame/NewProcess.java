package com.rentetor.tnwzgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a new app process, whose singletons start empty, on a device with an ANDROID_ID
 * whose clock shows the real time (the framework's DateUtils reads the device clock).
 */
public final class NewProcess {
    /**
     * Each entry is a class and its static instance field. It is nulled so the next getInstance
     * builds a fresh one. A singleton that keeps state between tests has to be listed here.
     */
    private static final String[][] SINGLETONS = {
            {"com.rentetor.tnwzgame.SDKWrapper", "mInstance"},
            {"com.ss.union.game.sdk.GameSdk", "instance"},
            {"com.ss.union.game.sdk.ConfigStore", "instance"},
            {"light.game.sdk.impl.account.manager.AccountManager", "instance"},
            {"lightgame.core.common.module.storage.db.PlayCountStore", "instance"},
            {"com.ss.union.sdk.antiaddiction.AntiAddictionManager", "instance"},
            {"com.ss.union.sdk.ads2.TtAdManager", "instance"},
            {"a.c.b.b.tiktoklogin.TikTokLoginManager", "instance"},
            {"a.c.b.b.tiktokshare.AiEditorManager", "instance"},
            {"sdk.common.stats.core.ad.AdStatsManager", "instance"},
    };

    private NewProcess() {
    }

    /** Waits (up to 5 s) until the condition holds once, letting the main looper run; fails otherwise. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, Duration.ZERO);
    }

    /** The same, with the device clock moving on by step at each try (delayed messages come due). */
    public static void await(BooleanSupplier condition, Duration step) throws InterruptedException {
        // 250 tries of 20 ms give about 5 s of wall time; with a step, the device clock moves on
        // by up to 250 steps in all.
        for (int i = 0; i < 250; i++) {
            // The condition is checked before any idling, so one that already holds returns
            // without running the looper.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            // With Duration.ZERO, only messages that are already due run.
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        fail("timed out waiting");
    }

    public static void start() throws Exception {
        // The previous process's requests and play-time limits end with it: the ones under way
        // (a config reply that downloads its packs) finish before its singletons go.
        okhttp3.Dispatcher requests = com.ss.union.appid.HttpClient.getInstance().getClient().dispatcher();
        requests.cancelAll();
        // This gives up silently after about 5 s; calls still running then may touch the new
        // process's singletons.
        for (int i = 0; i < 250 && requests.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        // This must come before the reset below; afterwards getInstance would build a new manager
        // and stop nothing.
        com.ss.union.sdk.antiaddiction.AntiAddictionManager.getInstance().stopAntiAddiction();
        for (String[] singleton : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
        }
        // FileProvider keeps the roots it read per authority; they lie in the previous test's files.
        ReflectionHelpers.<Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        ReflectionHelpers.<List<?>>getStaticField(com.bytedance.applog.a_2.class, "observers").clear();
        ReflectionHelpers.setStaticField(com.bytedance.applog.a_2.class, "deviceId", "");
        // Every process starts as the same device; a test that needs another device overwrites the
        // id after start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** A new process, then the launcher starts. */
    public static ActivityController<AppActivity> launch() throws Exception {
        // The singletons are reset before the activity is built, so its start sees an empty
        // process.
        start();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }
}
