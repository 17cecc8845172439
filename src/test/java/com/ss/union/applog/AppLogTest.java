/*
 * Checks event upload and the app-id refresh that start after launch. Before each test the stub
 * server starts and the process is reset. Then the init-param request count, the gzipped-log count
 * and the log-upload count are saved as baselines, the activity is launched, and the setup waits
 * for exactly one new init-param request. Tests fire events with EventLogger and poll what the
 * stub server received for each path. They also check whether an event's tag is still in the local
 * PlayCountStore, which shows whether it is still waiting to go.
 */
package com.ss.union.applog;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bytedance.applog.a_2;
import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.core.SdkConfig;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdk2;
import com.ss.union.login.sdk.event.EventLogger;

import lightgame.core.common.module.storage.db.PlayCountStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import stubserver.LogEndpoints;
import stubserver.StubServer;

/** Event upload (AppLog, LogReaper) and the app-id refresh, as the app's start sets them up. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    private static final String LOG = "/game_sdk/log/";
    private static final String DEBUG_LOG = "/game_sdk/light_game/debug_log";
    private static final String INIT_PARAM = "/game_sdk/light_game_init_param";

    private StubServer server;
    private AppActivity activity;
    private int initParams;
    private int gzipped;
    private int logUploads;

    @Before
    public void launch() throws Exception {
        server = StubServer.start();
        NewProcess.start();
        // These baselines are taken before the launch, so the tests count only what this launch
        // adds.
        initParams = server.count(INIT_PARAM);
        gzipped = server.logs.gzipped.get();
        logUploads = uploads(LOG).size();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Blocks until the launch's own init-param request has arrived.
        await(() -> server.count(INIT_PARAM) == initParams + 1);
    }


    private List<JSONObject> uploads(String path) {
        return server.logs.received.get(path);
    }

    private boolean stored(String tag) throws Exception {
        // Matches the exact "tag":"<tag>" text in the stored events' JSON; the random tags keep
        // one test's events from matching another's.
        return PlayCountStore.getInstance(activity).queryEvents().toString().contains("\"tag\":\"" + tag + "\"");
    }

    @Test
    public void sdkEventsAreUploadedGzippedWithTheHeaderAndLeaveTheStore() throws Exception {
        // An upload only counts if it has the log magic tag, contains a get_appid event, and has a
        // header carrying this app id and the same device id that a_2.l() returns.
        await(() -> uploads(LOG).stream().anyMatch(upload -> "ss_app_log".equals(upload.optString("magic_tag"))
                && LogEndpoints.count(List.of(upload), "get_appid") > 0
                && "209071".equals(upload.optJSONObject("header").optString("app_id"))
                && a_2.l().equals(upload.optJSONObject("header").optString("device_id"))));
        // Each log upload since launch must also have been gzipped. For example, three new uploads
        // need the gzipped counter to have grown by three.
        await(() -> uploads(LOG).size() - logUploads == server.logs.gzipped.get() - gzipped);
        await(() -> {
            try {
                // The lambda cannot throw a checked exception, so the one from stored is rethrown
                // unchecked.
                return !stored("get_appid");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void anUploadedEventIsNotSentAgain() throws Exception {
        String first = "first-" + UUID.randomUUID();
        String second = "second-" + UUID.randomUUID();
        EventLogger.onEvent("Light_GAME", first, "x");
        await(() -> LogEndpoints.count(uploads(LOG), first) == 1);
        EventLogger.onEvent("Light_GAME", second, "x");
        // Waiting for the second tag first means a later flush has happened, so still counting the
        // first tag once shows it was not sent again.
        await(() -> LogEndpoints.count(uploads(LOG), second) == 1);
        assertEquals(1, LogEndpoints.count(uploads(LOG), first));
        assertFalse(stored(first));
    }

    @Test
    public void aRefusedUploadKeepsItsEventsForTheNextFlush() throws Exception {
        String kept = "kept-" + UUID.randomUUID();
        String next = "next-" + UUID.randomUUID();
        // The server refuses uploads while refuse is set. The finally block puts it back to 0 even
        // if the wait or the assertion fails.
        server.logs.refuse = Integer.MAX_VALUE;
        try {
            EventLogger.onEvent("Light_GAME", kept, "x");
            await(() -> LogEndpoints.count(server.logs.refused, kept) > 0);
            assertTrue(stored(kept));
        } finally {
            server.logs.refuse = 0;
        }
        EventLogger.onEvent("Light_GAME", next, "x");
        await(() -> LogEndpoints.count(uploads(LOG), next) == 1);
        // The kept event went out exactly once, carried along with the next flush.
        assertEquals(1, LogEndpoints.count(uploads(LOG), kept));
    }

    @Test
    public void inTestModeEventsGoAtOnceToTheDebugLog() throws Exception {
        // Starts the SDK again with test mode on; everything else matches the launch's config.
        GameSdk2.init(activity, new SdkConfig.Builder().setAppId("209071").setChannel("official")
                .setAppName("tnwzgame").setLoginMode(SdkConfig.LoginMode.LOGIN_NORMAL).setTestMode(true).build());
        String tag = "debug-" + UUID.randomUUID();
        EventLogger.onEvent("Light_GAME", tag, "x");
        await(() -> LogEndpoints.count(uploads(DEBUG_LOG), tag) == 1);
        assertFalse(stored(tag));
        assertEquals(0, LogEndpoints.count(uploads(LOG), tag));
    }

    @Test
    public void theFetchedAppIdsAreStoredAndReadBack() throws Exception {
        // Waits until the fetched ids are saved under appID in game_applog_stats; the getters then
        // read them back.
        await(() -> activity.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).contains("appID"));
        GameSdk sdk = GameSdk.getInstance();
        assertEquals("dy209071", sdk.getDouyinClientKey());
        assertEquals("ap209071", sdk.getTtClientKey());
        assertEquals("ad209071", sdk.getStoredAppId("ad_appID"));
    }
}
