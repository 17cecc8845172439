package com.ss.union.overlay;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.LogUtils;
import com.ss.union.game.sdk.GameSdk2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lightgame.core.common.module.storage.db.PlayCountStore;
import stubserver.StubServer;

/** The floating cross-promotion button (GameSdk2.showAd / releaseResources) over the game. */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobsTest {
    /**
     * Started before the game launches so the launched process fetches its promoted games and
     * materials from this stub.
     */
    private StubServer server;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private PlayCountStore store;

    @Before
    public void launch() throws Exception {
        server = StubServer.start();
        controller = NewProcess.launch();
        activity = controller.get();
        store = PlayCountStore.getInstance(activity);
        // The tests assume every promoted game's material is already downloaded; without this wait
        // showAd may find nothing ready, as in noReadyMaterialShowsNoWindow.
        await(() -> store.queryDownloadedMaterials().size() == server.promotedGames.size());
        // events() reads the reported events back from the log, so logging is switched on before
        // any test reports one.
        LogUtils.setDebug(true);
    }

    @After
    public void release() {
        // Removes the button and its lifecycle callback, as
        // releaseRemovesTheButtonAndItLeavesWithItsActivity checks.
        GameSdk2.releaseResources();
    }


    private View find(View root, String id) {
        return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The floating button on the game's window, or null. */
    private View button() {
        // Runs what was posted to the main thread first, so a window added or removed by the last
        // call shows up in the scan.
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Only a window root whose own id is rl_download counts, not a root that merely
            // contains it. Views the window manager still lists but has detached are skipped.
            if (find(view, "rl_download") == view && view.isAttachedToWindow()) {
                return view;
            }
        }
        return null;
    }

    private String label() {
        return ((TextView) find(button(), "tv_game_download")).getText().toString();
    }

    private int watchers() {
        // Counts the application's lifecycle callbacks; a shown button adds one and releasing or
        // leaving removes it.
        return ReflectionHelpers.<List<?>>getField(activity.getApplication(), "mActivityLifecycleCallbacks").size();
    }

    /** The reported events with this tag, as "value rec_id". */
    private static List<String> events(String tag) throws Exception {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LGAppLog")) {
            if (item.msg.startsWith("event: ")) {
                // 7 is the length of "event: ", so only the JSON body is parsed.
                JSONObject event = new JSONObject(item.msg.substring(7));
                if (tag.equals(event.getString("tag"))) {
                    JSONObject params = event.optJSONObject("params");
                    // rec_id comes from params when the event has them, otherwise sub_label is
                    // used. For example, "1 101" is value 1 for game 101.
                    found.add(event.getInt("value") + " " + (params == null ? event.opt("sub_label") : params.get("rec_id")));
                }
            }
        }
        return found;
    }

    /** The next started activity of this class, skipping others (the game's own starts). */
    private static Intent started(Activity from, String className) {
        // Each call consumes started intents up to the match, so later calls only see newer
        // starts.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(className)
                    || className.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void showAdOnTheMainThreadShowsTheFirstReadyGameAndAClickDownloadsIt() throws Exception {
        // With the permission granted, showAd adds the window directly and does not ask for it.
        ShadowSettings.setCanDrawOverlays(true);
        GameSdk2.showAd(activity, OverlayManager.TYPE_RIGHT, 120);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button().getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, params.gravity);
        // The width argument is in dp: 120 dp converted to pixels for this screen.
        assertEquals(DimensionUtils.dp2px(activity, 120), params.width);
        assertEquals("Play", label());
        assertEquals(List.of("1 101"), events("show"));

        button().performClick();
        assertEquals(List.of("1010 101"), events("click"));
        assertEquals(List.of("1010 101"), events("download_download"));
        Cursor c = downloads().query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
                .endsWith("/apk/com.example.starpuzzle.apk"));
    }

    @Test
    public void theButtonFollowsTheDownloadAndThenInstalls() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        GameSdk2.showAd(activity, OverlayManager.TYPE_LEFT, 0);
        button().performClick();
        Cursor c = downloads().query(new DownloadManager.Query());
        c.moveToFirst();
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(
                shadowOf(downloads()).getRequest(c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))));
        // 80 of 200 bytes gives the 40 % in the label.
        request.setTotalSize(200);
        request.setBytesSoFar(80);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Advances the main looper so the button reads the changed download state before the label
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("下载中 40 %", label());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("安装", label());
        button().performClick();
        Intent install = started(activity, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void anInstalledGameOpensOnClick() throws Exception {
        ComponentName game = new ComponentName("com.example.starpuzzle", "com.example.starpuzzle.Main");
        // Registering a launcher activity for the package makes the game count as installed, so
        // the label offers to open it instead of download.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        ShadowSettings.setCanDrawOverlays(true);
        GameSdk2.showAd(activity, OverlayManager.TYPE_LEFT, 0);
        assertEquals("打开", label());

        button().performClick();
        assertEquals(game, started(activity, game.getClassName()).getComponent());
        assertEquals(List.of("1010 101"), events("download_open"));
    }

    @Test
    public void showAdFromAnotherThreadAsksForTheOverlayPermissionFirst() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // showAd is called off the main thread. Joining and then idling makes sure whatever it
        // posted to the main looper has run.
        Thread game = new Thread(() -> GameSdk2.showAd(activity, OverlayManager.TYPE_LEFT, 0));
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission no window is added; the permission activity is started instead.
        assertNull(button());
        Intent ask = started(activity, OverlayPermissionActivity.class.getName());
        OverlayPermissionActivity permission = Robolectric.buildActivity(OverlayPermissionActivity.class, ask).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // The grant is in place before the result arrives. The button then shows with the gravity
        // from the original showAd call.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(permission.isFinishing());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((WindowManager.LayoutParams) button().getLayoutParams()).gravity);
    }

    @Test
    public void aDeniedPermissionShowsNothing() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        GameSdk2.showAd(activity, OverlayManager.TYPE_LEFT, 0);
        OverlayPermissionActivity permission = Robolectric.buildActivity(OverlayPermissionActivity.class,
                started(activity, OverlayPermissionActivity.class.getName())).setup().get();
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(permission.isFinishing());
        assertNull(button());
    }

    @Test
    public void noReadyMaterialShowsNoWindow() throws Exception {
        // With both materials gone nothing is ready, so neither a window nor a permission request
        // follows, even though the permission is missing.
        store.delete(101);
        store.delete(102);
        ShadowSettings.setCanDrawOverlays(false);
        GameSdk2.showAd(activity, OverlayManager.TYPE_LEFT, 0);
        assertNull(button());
        assertNull(started(activity, OverlayPermissionActivity.class.getName()));
    }

    @Test
    public void releaseRemovesTheButtonAndItLeavesWithItsActivity() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        int watching = watchers();
        GameSdk2.showAd(activity, OverlayManager.TYPE_LEFT, 0);
        View shown = button();
        // A second showAd while the button is shown keeps the same view and adds no second
        // lifecycle callback.
        GameSdk2.showAd(activity, OverlayManager.TYPE_RIGHT, 0);
        assertEquals(shown, button());
        assertEquals(watching + 1, watchers());
        GameSdk2.releaseResources();
        assertNull(button());
        assertEquals(watching, watchers());
        // Showing reports 1 and releasing reports 0 for the same game.
        assertEquals(List.of("1 101", "0 101"), events("show"));

        GameSdk2.showAd(activity, OverlayManager.TYPE_LEFT, 0);
        // Starting another activity leaves the button in place; it is tied to the game's activity.
        Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(button());
        activity.finish();
        // Finishing the game's activity and pausing it removes the button and unregisters its
        // callback.
        controller.pause();
        assertNull(button());
        assertEquals(watching, watchers());
    }
}
