/*
 * Drives the real-name and play-time flows end to end under Robolectric, against a StubServer.
 * Each test starts the stub server and a fresh SDK process, launches AppActivity and waits for
 * that launch's identify-info query. It then calls GameSdk2 or AntiAddictionManager, opens the
 * MobileActivity intents the SDK started, and fills in or closes the form. Assertions check server
 * request counts, the callback log and the notices that were started. The play helper moves the
 * server's clock offset and the main looper's clock together, so the SDK's timers and the server's
 * accounting see the same elapsed time. Helpers count a path's requests before acting and then
 * wait for exactly one more, so each assertion runs after its own round trip.
 */
package com.ss.union.game.sdk;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.core.SdkConfig;
import com.ss.union.login.sdk.LoginException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.base.RealNameAuthFragment;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.RealNameCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.AntiAddictionManager;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Real name and anti-addiction (issue 6): the public API, the form, the play-time limits and their notices. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Stub-server paths whose request counts the tests wait on. INFO is queried on each launch and
     * on each config check, DEVICE receives the form's submits, and LIMITS is queried as play time
     * runs down.
     */
    private static final String INFO = "/game_sdk/light_game/identify_validate_info/device";
    private static final String DEVICE = "/game_sdk/light_game/identify_validate/device";
    private static final String ACCOUNT = "/game_sdk/light_game/identify_validate";
    private static final String LIMITS = "/game_sdk/light_game/anti_addiction_info";
    /**
     * The form and server accept ADULT_CARD as an adult (the callback reports adult true) and
     * MINOR_CARD as a minor (adult false, with the minor's limits and notices).
     */
    private static final String ADULT_CARD = "110105199003071239";
    private static final String MINOR_CARD = "110105201501014560";

    private StubServer server;
    private AppActivity activity;
    /** What the RealNameCallback heard: "success <authed> <adult>" or "fail <code>". */
    private final List<String> heard = new ArrayList<>();
    /**
     * Both outcomes are appended to heard, so a single heard.toString() comparison checks the
     * number, order and content of callbacks, e.g. "[success true true]".
     */
    private final RealNameCallback callback = new RealNameCallback() {
        @Override
        public void onSuccess(boolean realNameAuthed, boolean adult) {
            heard.add("success " + realNameAuthed + " " + adult);
        }

        @Override
        public void onFail(LoginException error) {
            heard.add("fail " + error.getErrorCode());
        }
    };

    @Before
    public void launch() throws Exception {
        // The clock offset is reset to zero so each test starts on the real clock; serverClockAt
        // and play shift it from there.
        server = StubServer.start();
        NewProcess.start();
        server.realName.clockOffset = 0;
        // Counting before the launch and waiting for exactly one more request ties the wait to
        // this launch's own identify-info query rather than to any earlier one.
        int infos = server.count(INFO);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        await(() -> server.count(INFO) == infos + 1);
        settle();
    }


    /**
     * Twenty rounds of a 20 ms real sleep followed by draining the main looper (about 400 ms in
     * all). This gives work on background threads time to post back, and lets the main-thread
     * callbacks it posts run before the next assertion.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sets the server's clock to today at this hour, Beijing time. */
    private void serverClockAt(int hour) {
        // Only the hour, minute and second are replaced, so the date stays today in that zone. The
        // offset is that instant minus the device's current epoch second: at a real 09:30,
        // serverClockAt(10) gives +1800; at 11:00 it gives -3600.
        ZonedDateTime at = ZonedDateTime.now(ZoneId.of("Asia/Shanghai")).withHour(hour).withMinute(0).withSecond(0);
        server.realName.clockOffset = at.toEpochSecond() - System.currentTimeMillis() / 1000;
    }

    /** Lets this much play time pass on the device and on the server. */
    private void play(long seconds) {
        // The offset accumulates, so successive play calls add up on the server. idleFor advances
        // the looper's fake clock, so delayed SDK messages that fall due within that span run.
        server.realName.clockOffset += seconds;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Re-initialises the SDK with the given login mode and a fixed app identity, then invokes the
     * private checkRemoteConfig by reflection. It waits for the identify-info query that the check
     * triggers.
     */
    private void checkConfig(SdkConfig.Builder config) throws InterruptedException {
        GameSdk2.init(activity, config.setAppId("209071").setChannel("official").setAppName("tnwzgame").build());
        int infos = server.count(INFO);
        ReflectionHelpers.callInstanceMethod(GameSdk.getInstance(), "checkRemoteConfig");
        await(() -> server.count(INFO) == infos + 1);
    }

    /** The next flow of this type started from the app's context (the SDK starts it without an activity). */
    private static Intent startedFromApp(int flowType) throws InterruptedException {
        // The intents are drained from the application's started-activity queue inside the wait.
        // Entries of other flow types are dropped and can't be found by a later call. The
        // one-element array carries the match out of the lambda.
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = next.getIntExtra(MobileActivity.FLOW_TYPE_KEY, 0) == flowType ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The player closes the real-name popup that a game without login opens after the config. */
    private static void closePopup() throws InterruptedException {
        Intent popup = startedFromApp(MobileActivity.FLOW_REAL_NAME);
        // After the config, a game without login gets real_name_type 102. Clicking the close
        // button dismisses the popup without verifying the player.
        assertEquals(102, popup.getIntExtra("real_name_type", 0));
        open(popup).findViewById(R.id.lg_rl_close).performClick();
    }

    private static MobileActivity open(Intent intent) {
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    private static void fill(Activity form, String name, String card) {
        ((EditText) form.findViewById(R.id.lg_rl_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.lg_rl_card_et)).setText(card);
    }

    /**
     * Counts requests to path, clicks submit and waits for exactly one more. It then settles so
     * the response's callbacks, error text and finishing have run before the caller asserts.
     */
    private void submit(Activity form, String path) throws InterruptedException {
        int sent = server.count(path);
        form.findViewById(R.id.lg_submit_fl).performClick();
        await(() -> server.count(path) == sent + 1);
        settle();
    }

    private static String cardError(Activity form) {
        // Returns null whenever the error view is hidden, so stale text in a hidden view reads as
        // no error.
        TextView error = form.findViewById(R.id.lg_card_error_tv);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static boolean canSubmit(Activity form) {
        return form.findViewById(R.id.lg_submit_fl).isEnabled();
    }

    /** The event was recorded: still in the store, or already uploaded. */
    private boolean tracked(String subLabel) throws Exception {
        // Events still in the local store are merged with every event array the stub server
        // received on the log path, so an event counts whether or not it has been uploaded. A
        // match needs tag real_name_status and this sub_label.
        JSONArray events = lightgame.core.common.module.storage.db.PlayCountStore.getInstance(activity).queryEvents();
        for (JSONObject upload : server.logs.received.get("/game_sdk/log/")) {
            for (int i = 0; i < upload.getJSONArray("event").length(); i++) {
                events.put(upload.getJSONArray("event").get(i));
            }
        }
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if ("real_name_status".equals(event.getString("tag")) && subLabel.equals(event.optString("sub_label"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theGameVerifiesThePlayerThroughTheAccountManager() throws Exception {
        // The account manager is the AntiAddictionManager singleton. A fresh launch is
        // unauthenticated and has already recorded the unauthed status event.
        assertSame(AntiAddictionManager.getInstance(), GameSdk2.getAccountManager());
        assertFalse(GameSdk2.isAuthenticated());
        assertTrue(tracked("unauthed"));

        GameSdk2.getAccountManager().startRealNameAuth(activity, callback);
        // Calling from the game's activity starts the form for result with real_name_type 108.
        Intent flow = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(108, flow.getIntExtra("real_name_type", 0));
        MobileActivity form = open(flow);
        // This card differs from ADULT_CARD only in its last character. The submit still reaches
        // DEVICE; the form then shows the card error, stays open and fires no callback.
        fill(form, "Zhang San", "110105199003071230");
        submit(form, DEVICE);
        assertEquals("invalid ID card number", cardError(form));
        assertFalse(form.isFinishing());

        // With the valid card a single callback arrives (authed and adult), the form finishes and
        // the SDK reports the player as authenticated.
        fill(form, "Zhang San", ADULT_CARD);
        submit(form, DEVICE);
        assertEquals("[success true true]", heard.toString());
        assertTrue(form.isFinishing());
        assertTrue(GameSdk2.isAuthenticated());

        // After a new config check the stored verification produces an authed status event. A
        // second startRealNameAuth then answers success at once, without a form.
        checkConfig(new SdkConfig.Builder().setLoginMode(SdkConfig.LoginMode.LOGIN_NORMAL));
        assertTrue(tracked("authed"));
        GameSdk2.getAccountManager().startRealNameAuth(activity, callback);
        assertEquals("[success true true, success true true]", heard.toString());
    }

    @Test
    public void theFormChecksTheCardAndItsCloseButtonCancels() throws Exception {
        GameSdk2.getAccountManager().startRealNameAuth(activity, callback);
        MobileActivity form = open(shadowOf(activity).getNextStartedActivityForResult().intent);
        // Fourteen characters: no error but submit stays disabled. Nineteen: the length error
        // text. An X in the middle: the format error. Seventeen characters ending in x: not
        // submittable. Eighteen characters ending in x, or fifteen digits: submittable. An empty
        // name disables submit again.
        fill(form, "Zhang San", "11010519900307");
        assertNull(cardError(form));
        assertFalse(canSubmit(form));
        fill(form, "Zhang San", "1101051990030712390");
        assertEquals("身份证长度不能超过18位！", cardError(form));
        fill(form, "Zhang San", "11010519900307X239");
        assertEquals("填写格式不正确", cardError(form));
        fill(form, "Zhang San", "1101051990030712x");
        assertFalse(canSubmit(form));
        fill(form, "Zhang San", "11010519900307123x");
        assertTrue(canSubmit(form));
        fill(form, "Zhang San", "110105900307123");
        assertTrue(canSubmit(form));
        fill(form, "", "110105900307123");
        assertFalse(canSubmit(form));

        form.findViewById(R.id.lg_rl_close).performClick();
        // Closing reports error code -1004 to the callback and finishes the form.
        assertEquals("[fail -1004]", heard.toString());
        assertTrue(form.isFinishing());

        // A form made without arguments opens, closable.
        form.showFragment(RealNameAuthFragment.newInstance(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.lg_rl_close).getVisibility());
    }

    @Test
    public void aGuestVerifiedAsAMinorPlaysTheMinorsTimeThenGets204() throws Exception {
        serverClockAt(10);
        GameSdk2.login(activity, new LoginCallback() {
            @Override
            public void onSuccess(User user) {
                heard.add("login " + user.loginType);
            }

            @Override
            public void onFail(LoginException error) {
            }
        });
        // A guest login opens popup 102, which is answered without a card. An explicit auth with
        // MINOR_CARD follows, so the log shows the guest login, then success with authed true and
        // adult false.
        Intent popup = Flow.started(activity, MobileActivity.class, MobileActivity.FLOW_REAL_NAME);
        assertEquals(102, popup.getIntExtra("real_name_type", 0));
        Flow.answerRealNameForm(activity, popup, null);
        GameSdk2.getAccountManager().startRealNameAuth(activity, callback);
        Flow.answerRealNameForm(activity, Flow.started(activity, MobileActivity.class, MobileActivity.FLOW_REAL_NAME), MINOR_CARD);
        assertEquals("[login guest, success true false]", heard.toString());

        // The trial's hour counts towards the minor's 90 minutes.
        int queries = server.count(LIMITS);
        settle();
        // Worked numbers: 60 minutes of play plus a limits query leave 1800 s of the 90 minutes.
        // Another 30 minutes trigger a further query and a flow-18 notice of type 204, whose exit
        // button kills the process.
        play(60 * 60);
        await(() -> server.count(LIMITS) == queries + 1);
        settle();
        assertEquals(30 * 60, AntiAddictionManager.getInstance().getAntiAddictionInfo().remainingTime);
        play(30 * 60);
        await(() -> server.count(LIMITS) == queries + 2);
        settle();
        Intent notice = Flow.started(activity, MobileActivity.class, 18);
        assertEquals(204, notice.getIntExtra("type", 0));
        MobileActivity page = open(notice);
        assertEquals(activity.getString(R.string.lg_anti_addiction_notice_204),
                ((TextView) page.findViewById(R.id.lg_notice_msg)).getText().toString());
        page.findViewById(R.id.lg_notice_exit).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aGameWithoutLoginGivesATrialHourThenTheFormAgainUntilVerified() throws Exception {
        serverClockAt(10);
        // At 10:00 server time, closing the popup leads to a limits answer that is enabled and
        // restricted, with 3600 s remaining.
        int queries = server.count(LIMITS);
        checkConfig(new SdkConfig.Builder().setLoginMode(SdkConfig.LoginMode.NO_USE_LOGIN));
        closePopup();
        await(() -> server.count(LIMITS) == queries + 1);
        settle();
        AntiAddictionInfo info = AntiAddictionManager.getInstance().getAntiAddictionInfo();
        assertTrue(info.isAntiAddictionEnabled() && info.restricted);
        assertEquals(3600, info.remainingTime);

        // At 3599 s no new limits query has been sent. The last second triggers one, and the form
        // reopens with type 105.
        play(3599);
        settle();
        assertEquals(queries + 1, server.count(LIMITS));
        play(1);
        await(() -> server.count(LIMITS) == queries + 2);
        settle();
        Intent flow = startedFromApp(MobileActivity.FLOW_REAL_NAME);
        assertEquals(105, flow.getIntExtra("real_name_type", 0));
        // Closing the 105 form triggers another limits query, after which the form is started
        // again with type 105, so the player can't keep playing unverified.
        open(flow).findViewById(R.id.lg_rl_close).performClick();
        await(() -> server.count(LIMITS) == queries + 3);
        assertEquals(105, startedFromApp(MobileActivity.FLOW_REAL_NAME).getIntExtra("real_name_type", 0));
    }

    @Test
    public void atNightAMinorJustVerifiedGetsThe201Notice() throws Exception {
        // At 23:00 server time, a minor verified through the popup form triggers a limits query
        // and a notice of type 201, started for result from the form itself. The manager still
        // counts the player as authenticated.
        serverClockAt(23);
        checkConfig(new SdkConfig.Builder().setLoginMode(SdkConfig.LoginMode.NO_USE_LOGIN));
        Intent flow = startedFromApp(MobileActivity.FLOW_REAL_NAME);
        assertEquals(102, flow.getIntExtra("real_name_type", 0));
        MobileActivity form = open(flow);
        fill(form, "Li Si", MINOR_CARD);
        int queries = server.count(LIMITS);
        submit(form, DEVICE);
        await(() -> server.count(LIMITS) == queries + 1);
        await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        assertEquals(201, shadowOf(form).getNextStartedActivityForResult().intent.getIntExtra("type", 0));
        assertTrue(AntiAddictionManager.getInstance().isAuthenticated());
    }

    @Test
    public void aGuestRefusedAtTheLimitGets205WhenTheFormIsClosed() throws Exception {
        // showRealNameDialog opens the form with type 103. Closing it sets the form's result
        // error_code to 50000 and starts notice 205 from the form.
        AntiAddictionManager.getInstance().showRealNameDialog(activity);
        Intent flow = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(103, flow.getIntExtra("real_name_type", 0));
        MobileActivity form = open(flow);
        form.findViewById(R.id.lg_rl_close).performClick();
        assertEquals(50000, shadowOf(form).getResultIntent().getIntExtra("error_code", 0));
        assertEquals(205, shadowOf(form).getNextStartedActivityForResult().intent.getIntExtra("type", 0));
    }

    @Test
    public void aFailedLoginLeavesThePlayTimerRunning() throws Exception {
        serverClockAt(10);
        int queries = server.count(LIMITS);
        checkConfig(new SdkConfig.Builder().setLoginMode(SdkConfig.LoginMode.NO_USE_LOGIN));
        closePopup();
        await(() -> server.count(LIMITS) == queries + 1);
        // In no-login mode the login fails synchronously with -203. The trial timer started after
        // the popup keeps running: 3600 s later a limits query follows and form type 105 opens.
        GameSdk2.login(activity, new LoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onFail(LoginException error) {
                heard.add("fail " + error.getErrorCode());
            }
        });
        assertEquals("[fail -203]", heard.toString());
        settle();
        play(3600);
        await(() -> server.count(LIMITS) == queries + 2);
        assertEquals(105, startedFromApp(MobileActivity.FLOW_REAL_NAME).getIntExtra("real_name_type", 0));
    }
}
