/*
 * Drives GameSdk2's login entry points (silent and popup login, account switch, visitor bind)
 * against the stub server, with a fresh process launched for each test and setup waiting until the
 * real-name popup config is in place. Results come back through Heard, one object that records
 * whichever of success or failure fires; a test can therefore also check that a call did neither.
 * Pages the SDK opens are reached through the Flow helper by flow type and driven by button ids,
 * platform entry activities and SMS codes. Server hit counts per path show which login route ran,
 * and aSecondLater moves the SDK's last click time back so back-to-back calls are not dropped.
 */
package com.ss.union.game.sdk;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.core.SdkConfig;
import com.ss.union.login.sdk.ApiPaths;
import com.ss.union.login.sdk.LoginException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.BindCallback;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.SwitchCallback;
import com.ss.union.login.sdk.model.LocalAccount;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.login.activity.TTLoginEntryActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import light.game.sdk.impl.account.manager.AccountManager;
import stubserver.StubServer;

/** The login jobs as the game calls them: silent and popup login, switching account, visitor bind. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Started for each test; its login part can age tokens and hold a set of guest-limited
     * devices.
     */
    private StubServer server;
    /**
     * Reassigned by tests that relaunch the process, so the helpers always use the latest game
     * activity.
     */
    private AppActivity activity;

    /** Hears a login, switch or bind. */
    static class Heard implements LoginCallback, SwitchCallback, BindCallback {
        /**
         * Set only by onSuccess; it stays null when no success arrives, which several tests
         * assert.
         */
        User user;
        /**
         * Set only by onFail; a test reads the error code from it.
         */
        LoginException error;

        @Override
        public void onSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onFail(LoginException error) {
            this.error = error;
        }
    }

    @Before
    public void launch() throws Exception {
        server = StubServer.start();
        activity = NewProcess.launch().get();
        // Login tests need the account real-name config loaded, so setup blocks until the store
        // reports it.
        await(() -> ConfigStore.getInstance().isAccountRealNamePopupShown());
    }


    /** The next call is not a rapid click: the last accepted one was a second ago. */
    private static void aSecondLater() {
        // Moves the field back 1000 ms: with last = 50,000 it becomes 49,000, so a call at 50,010
        // sees a gap of 1,010 ms since the last accepted click.
        long last = ReflectionHelpers.getField(GameSdk.getInstance(), "lastClickTime");
        ReflectionHelpers.setField(GameSdk.getInstance(), "lastClickTime", last - 1000);
    }

    private void popupMode() {
        // Re-inits the SDK with normal login mode and auto login off, so login opens the login
        // page; idling the main looper lets the work posted by init run.
        GameSdk2.init(activity, new SdkConfig.Builder().setAppId("209071").setChannel("official").setAppName("tnwzgame")
                .setLoginMode(SdkConfig.LoginMode.LOGIN_NORMAL).setAutoLogin(false).setShowLog(true).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A silent login; the player closes the real-name form that follows it. */
    private Heard silentLogin() throws Exception {
        Heard heard = new Heard();
        GameSdk2.login(activity, heard);
        // The real-name form that follows the login is answered with null, and only then does the
        // test wait for either callback.
        Flow.answerRealNameForm(activity, Flow.loginRealNameForm(activity), null);
        await(() -> heard.user != null || heard.error != null);
        return heard;
    }

    private Intent started(Class<? extends Activity> target, int flowType) throws Exception {
        return Flow.started(activity, target, flowType);
    }

    /** The flow the SDK started from the game activity, running. */
    private Flow flow(int type) throws Exception {
        return Flow.of(activity, type);
    }

    // Silent login (the app's own config)

    @Test
    public void silentLoginWithoutSessionLogsInAsTheDevicesGuest() throws Exception {
        // With no saved session, the silent login hits guest_login once and saves the guest as the
        // local account.
        int guests = server.count("/game_sdk/light_game/guest_login");
        User user = silentLogin().user;
        assertEquals("guest", user.loginType);
        assertEquals(guests + 1, server.count("/game_sdk/light_game/guest_login"));
        assertEquals(user.openId, AccountManager.getInstance().getLocalAccount(activity).user.openId);
    }

    @Test
    public void silentLoginSignsTheCachedAccountInByItsToken() throws Exception {
        User guest = silentLogin().user;
        // Relaunching keeps the saved account, so the second silent login goes through auto_login
        // with the stored token and makes no new guest login.
        activity = NewProcess.launch().get();
        await(() -> ConfigStore.getInstance().isAccountRealNamePopupShown());
        int autos = server.count("/game_sdk/light_game/auto_login");
        int guests = server.count("/game_sdk/light_game/guest_login");

        User user = silentLogin().user;
        assertEquals(guest.openId, user.openId);
        assertEquals(guest.token, user.token);
        assertEquals(autos + 1, server.count("/game_sdk/light_game/auto_login"));
        assertEquals(guests, server.count("/game_sdk/light_game/guest_login"));
    }

    @Test
    public void aRefusedTokenStopsAutoLoginClearsTheSessionAndOpensThePopup() throws Exception {
        User guest = silentLogin().user;
        // Ages the token one millisecond past its lifetime so the server refuses it; logout and
        // aSecondLater let a fresh login call through.
        server.login.age(guest.token, server.login.tokenLifetimeMillis + 1);
        AccountManager.getInstance().logout();
        aSecondLater();
        Heard heard = new Heard();
        GameSdk2.login(activity, heard);
        // The refused token leads to the login page instead of a callback: no user and no error,
        // the in-memory user is gone and the saved account's autoLogin flag is off.
        started(MobileActivity.class, MobileActivity.FLOW_LOGIN);
        assertNull(AccountManager.getInstance().getUser());
        assertFalse(AccountManager.getInstance().getLocalAccount(activity).autoLogin);
        assertNull(heard.user);
        assertNull(heard.error);

        // The next silent login skips the refused account: a guest login again, the same guest.
        int autos = server.count("/game_sdk/light_game/auto_login");
        aSecondLater();
        // Auto login is skipped now; the guest login gives this device the same openId but a new
        // token.
        User again = silentLogin().user;
        assertEquals(autos, server.count("/game_sdk/light_game/auto_login"));
        assertEquals(guest.openId, again.openId);
        assertNotEquals(guest.token, again.token);
    }

    @Test
    public void theGuestLimitOpensTheDevicesRealNameForm() throws Exception {
        // The value a_2.l() returns goes into the server's guest-limited set; login then opens the
        // real-name page with the guest-fail result key and no error reaches the callback.
        server.login.guestLimitedDevices.add(com.bytedance.applog.a_2.l());
        Heard heard = new Heard();
        GameSdk2.login(activity, heard);
        Intent form = started(MobileActivity.class, MobileActivity.FLOW_REAL_NAME);
        assertEquals(MobileActivity.GUEST_FAIL_REAL_NAME_SUC_KEY, form.getStringExtra(MobileActivity.RESULT_CODE_KEY));
        assertNull(heard.error);
    }

    @Test
    public void withoutADeviceIdTheReadyCheckFailsTheLoginWithMinus25() throws Exception {
        ReflectionHelpers.setStaticField(com.bytedance.applog.a_2.class, "deviceId", "");
        // With the static deviceId emptied and ready cleared, login has no device id; after 1600
        // ms of main-looper time the callback must hold error -25.
        ReflectionHelpers.setField(GameSdk.getInstance(), "ready", false);
        Heard heard = new Heard();
        GameSdk2.login(activity, heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(-25, heard.error.getErrorCode());
    }

    // Popup login

    @Test
    public void aClickBeforeTheDeviceIdIsKnownLogsInOnceWhenItComes() throws Exception {
        popupMode();
        String deviceId = com.bytedance.applog.a_2.l();
        // The visitor click is made while deviceId is empty, and the id comes back only after 2000
        // ms of looper time and then through onDeviceIdReady, so both the page and the listener
        // learn of it.
        ReflectionHelpers.setStaticField(com.bytedance.applog.a_2.class, "deviceId", "");
        GameSdk2.login(activity, new Heard());
        Flow flow = flow(MobileActivity.FLOW_LOGIN);
        int logins = guestLogins();
        flow.click("visitor_login_btn");
        // The id comes after the page's wait is over, and then its listener hears it too.
        ReflectionHelpers.setStaticField(com.bytedance.applog.a_2.class, "deviceId", deviceId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        AccountManager.getInstance().onDeviceIdReady(deviceId);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> guestLogins() > logins);
        // The sleep and the idle give a duplicate login time to reach the server; exactly one more
        // guest or auto login is allowed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logins + 1, guestLogins());
    }

    /** Guest logins: new ones, and a saved guest's by its token. */
    private int guestLogins() {
        // Both paths are summed because a guest already saved on this device may sign in by
        // auto_login instead of guest_login.
        return server.count("/game_sdk/light_game/guest_login") + server.count("/game_sdk/light_game/auto_login");
    }

    @Test
    public void popupGuestButtonLogsIn() throws Exception {
        popupMode();
        Heard heard = new Heard();
        GameSdk2.login(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_LOGIN);
        flow.click("visitor_login_btn");
        // finish returns the page's result intent, and "login" is the result code of the login
        // flow.
        assertEquals("login", flow.finish().getStringExtra(MobileActivity.RESULT_CODE_KEY));
        assertEquals("guest", heard.user.loginType);
    }

    @Test
    public void popupDouyinAndToutiaoButtonsLogInByTheirAuthCodes() throws Exception {
        popupMode();
        // Each pair is a button id and the loginType expected once that platform's entry activity
        // hands back an auth code; both go through authorized_login.
        String[][] platforms = {{"dy_login_btn", "douyin"}, {"tt_login_btn", "toutiao"}};
        for (String[] platform : platforms) {
            int logins = server.count("/game_sdk/light_game/authorized_login");
            Heard heard = new Heard();
            // Each round starts logged out and outside the rapid-click window, so the second
            // round's login opens the page again.
            AccountManager.getInstance().logout();
            aSecondLater();
            GameSdk2.login(activity, heard);
            Flow flow = flow(MobileActivity.FLOW_LOGIN);
            flow.authorize(platform[0], platform[1].equals("douyin") ? TikTokLoginEntryActivity.class : TTLoginEntryActivity.class);
            flow.finish();
            assertEquals(platform[1], heard.user.loginType);
            assertEquals(logins + 1, server.count("/game_sdk/light_game/authorized_login"));
        }
    }

    @Test
    public void popupSmsLoginTakesTheTextedCodeAfterAWrongOne() throws Exception {
        popupMode();
        Heard heard = new Heard();
        GameSdk2.login(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_LOGIN);
        flow.click("sms_login_btn");
        String code = flow.sendCode("13812345678");
        // sendCode returns the code the server sent, and the first entry is chosen to differ from
        // it ("1111" if the code is "0000", else "0000"); it must show an error and keep the page
        // open.
        flow.enterCode(code.equals("0000") ? "1111" : "0000");
        await(() -> ((TextView) flow.view("sms_code_error_tv")).length() > 0);
        assertFalse(flow.page.isFinishing());
        flow.enterCode(code);
        flow.finish();
        assertEquals("app_cloud_mobile", heard.user.loginType);
        // The phone number comes back masked, keeping its first three and last four digits.
        assertEquals("138****5678", heard.user.maskedMobile);
    }

    @Test
    public void popupAgreementOpensInTheWebPageAndBackEndsTheFlow() throws Exception {
        popupMode();
        Heard heard = new Heard();
        GameSdk2.login(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_LOGIN);
        flow.click("btn_user_agreement");
        WebView web = (WebView) flow.view("lg_web_view");
        assertEquals(ApiPaths.DEAL_PATH, shadowOf(web).getLastLoadedUrl());

        // Two back presses leave the agreement page and the flow, which then ends with error -1004
        // and no user.
        flow.page.onBackPressed();
        flow.page.onBackPressed();
        flow.finish();
        assertEquals(-1004, heard.error.getErrorCode());
    }

    // Switch account

    @Test
    public void switchAccountNeedsALoginThenSwitchesToTheNewAccount() throws Exception {
        Heard notLoggedIn = new Heard();
        GameSdk2.switchAccount(activity, notLoggedIn);
        // With no one logged in, switching fails at once with -4001 and opens no page.
        assertEquals(-4001, notLoggedIn.error.getErrorCode());

        // Each call comes right after an accepted one, so the click time is moved back before it.
        aSecondLater();
        User guest = silentLogin().user;
        aSecondLater();
        Heard heard = new Heard();
        GameSdk2.switchAccount(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_SWITCH_ACCOUNT);
        flow.authorize("dy_login_btn", TikTokLoginEntryActivity.class);
        assertEquals("switch_account", flow.finish().getStringExtra(MobileActivity.RESULT_CODE_KEY));
        assertEquals("douyin", heard.user.loginType);
        // The switched-to account gets an openId other than the guest's, and AccountManager now
        // reports it.
        assertNotEquals(guest.openId, heard.user.openId);
        assertEquals(heard.user.openId, AccountManager.getInstance().getOpenId());
    }

    @Test
    public void theSwitchPagesGuestButtonGivesTheDevicesGuestAfterAnotherAccount() throws Exception {
        // After a switch to another platform, the switch page's visitor button returns the
        // device's original guest openId, not a new guest.
        User guest = silentLogin().user;
        aSecondLater();
        GameSdk2.switchAccount(activity, new Heard());
        Flow toutiao = flow(MobileActivity.FLOW_SWITCH_ACCOUNT);
        toutiao.authorize("tt_login_btn", TTLoginEntryActivity.class);
        toutiao.finish();
        aSecondLater();
        Heard heard = new Heard();
        GameSdk2.switchAccount(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_SWITCH_ACCOUNT);
        flow.click("visitor_login_btn");
        flow.finish();
        assertEquals("guest", heard.user.loginType);
        assertEquals(guest.openId, heard.user.openId);
    }

    @Test
    public void switchAccountInANewRunOffersTheSavedAccountWhoseButtonSignsItIn() throws Exception {
        User saved = silentLogin().user;
        activity = NewProcess.launch().get();
        await(() -> ConfigStore.getInstance().isAccountRealNamePopupShown());
        Heard heard = new Heard();
        GameSdk2.switchAccount(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_SWITCH_ACCOUNT);
        // After a relaunch, the switch page shows the saved account's openId as the button text,
        // and tapping the button signs that account back in.
        assertEquals(saved.openId, ((TextView) flow.view("lg_saved_account_btn")).getText().toString());
        flow.click("lg_saved_account_btn");
        flow.finish();
        assertEquals(saved.openId, heard.user.openId);
        assertEquals(saved.openId, AccountManager.getInstance().getOpenId());
    }

    // Visitor bind

    @Test
    public void visitorBindNeedsAGuestAndBindsItToDouyin() throws Exception {
        Heard notLoggedIn = new Heard();
        GameSdk2.registerAccountCallback(activity, notLoggedIn);
        // Bind without a login fails with -4001; after a bind the account is no longer a guest, so
        // a further bind fails with -4002.
        assertEquals(-4001, notLoggedIn.error.getErrorCode());

        aSecondLater();
        User guest = silentLogin().user;
        aSecondLater();
        Heard heard = new Heard();
        GameSdk2.registerAccountCallback(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_VISITOR_BIND);
        // A Douyin user who has no account of this game yet (one on another device).
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        flow.authorize("dy_bind_btn", TikTokLoginEntryActivity.class);
        assertEquals("visitor_bind", flow.finish().getStringExtra(MobileActivity.RESULT_CODE_KEY));
        // Binding keeps the guest's openId and changes only the login type.
        assertEquals(guest.openId, heard.user.openId);
        assertEquals("douyin", heard.user.loginType);

        aSecondLater();
        Heard notGuest = new Heard();
        GameSdk2.registerAccountCallback(activity, notGuest);
        assertEquals(-4002, notGuest.error.getErrorCode());
    }

    @Test
    public void visitorBindsAPhoneBySmsCode() throws Exception {
        User guest = silentLogin().user;
        aSecondLater();
        Heard heard = new Heard();
        GameSdk2.registerAccountCallback(activity, heard);
        Flow flow = flow(MobileActivity.FLOW_VISITOR_BIND);
        flow.click("sms_bind_btn");
        // The code sendCode returns is entered as is, so the first try binds the phone.
        flow.enterCode(flow.sendCode("13912345678"));
        flow.finish();
        assertEquals(guest.openId, heard.user.openId);
        assertEquals("app_cloud_mobile", heard.user.loginType);
        // The bound account also replaces the saved local account.
        assertEquals(heard.user.openId, AccountManager.getInstance().getLocalAccount(activity).user.openId);
    }

    // Rapid clicks

    @Test
    public void aSecondCallWithinASecondIsIgnoredAndTheFirstFlowCompletes() throws Exception {
        popupMode();
        Heard first = new Heard();
        Heard second = new Heard();
        GameSdk2.login(activity, first);
        // The second call comes within the rapid-click window and is dropped: neither of its
        // callbacks fires.
        GameSdk2.login(activity, second);
        Flow flow = flow(MobileActivity.FLOW_LOGIN);
        // Drains the other activities started for result; each must be the announcements flow,
        // which shows the second call opened no login page of its own.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertEquals(MobileActivity.FLOW_ANNOUNCES, next.intent.getIntExtra(MobileActivity.FLOW_TYPE_KEY, 0));
        }
        flow.click("visitor_login_btn");
        flow.finish();
        assertNotNull(first.user);
        assertNull(second.user);
        assertNull(second.error);
    }
}
