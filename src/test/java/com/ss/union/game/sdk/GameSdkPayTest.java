/*
 * Drives the pay calls as the game makes them, against the stub server, in a new process for each
 * test. Setup waits until the config store reports the account real-name popup shown. askForLogin,
 * handBack and login bring about a logged-in or half-logged-in user. next and started fish a given
 * flow type out of the started-intent queue, and payload builds pay JSON signed with the stub's
 * key. openCashDesk and payOnPage run the cash-desk page and return its outcome to the game
 * activity. Callbacks are recorded as "code msg" strings, and the tests compare their codes and
 * order.
 */
package com.ss.union.game.sdk;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.core.SdkConfig;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.LoginException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.PayCallback;
import com.ss.union.login.sdk.callback.PayOrderCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Pay jobs as the game calls them: the pay payload, pay through the cash desk, the can-pay check. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkPayTest {
    /**
     * The create-order count shows that rejected payments never reached order creation.
     */
    private static final String CREATE = "/game_sdk/light_game/trade/create_order";
    private static final String NOTIFY = "https://game.example/notify";
    private StubServer server;
    private AppActivity activity;

    /** What a pay or can-pay callback heard, as "code msg". */
    static final class Heard implements PayCallback, PayOrderCallback {
        /**
         * Appended in call order, each as the code, a space and the message.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public void onResult(int code, String msg) {
            results.add(code + " " + msg);
        }
    }

    @Before
    public void launch() throws Exception {
        server = StubServer.start();
        activity = NewProcess.launch().get();
        await(() -> ConfigStore.getInstance().isAccountRealNamePopupShown());
    }


    /** The game asks for a login; the SDK opens its login popup. */
    private void askForLogin() {
        // This sets the same app config as the game but with auto-login off; the login call then
        // starts the FLOW_LOGIN page that handBack and login wait for.
        GameSdk2.init(activity, new SdkConfig.Builder().setAppId("209071").setChannel("official")
                .setAppName("tnwzgame").setLoginMode(SdkConfig.LoginMode.LOGIN_NORMAL).setAutoLogin(false).build());
        GameSdk2.login(activity, new LoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onFail(LoginException error) {
            }
        });
    }

    /** The login popup hands this user back, as a login flow does. */
    private void handBack(String userId, String token) throws Exception {
        askForLogin();
        Intent flow = started(MobileActivity.FLOW_LOGIN);
        User user = new User();
        user.userId = userId;
        user.token = token;
        user.loggedIn = true;
        // Fakes the popup's answer: RESULT_OK with result_code "login" and the given user marked
        // logged in. An empty userId gives a session without a user id.
        shadowOf(activity).receiveResult(flow, Activity.RESULT_OK,
                new Intent().putExtra("result_code", "login").putExtra("user", user));
    }

    /**
     * A new Douyin user logs in through the login popup; the real-name form that follows gets the
     * card (closed when null).
     */
    private void login(String card) throws Exception {
        askForLogin();
        // Gives each login a fresh hex device id taken from nanoTime.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
        Flow flow = Flow.of(activity, MobileActivity.FLOW_LOGIN);
        flow.authorize("dy_login_btn", TikTokLoginEntryActivity.class);
        flow.finish(card);
    }

    /** The next flow of this type the game activity started (others, like notices, are passed over), or null. */
    private Intent next(int flow) {
        ShadowActivity.IntentForResult next;
        // Entries passed over are consumed, not put back, so a later call cannot find them.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getIntExtra(MobileActivity.FLOW_TYPE_KEY, 0) == flow) {
                return next.intent;
            }
        }
        return null;
    }

    private Intent started(int flow) throws InterruptedException {
        Intent[] found = new Intent[1];
        // The array keeps the found intent between polls; once it is set, the condition stays true
        // without reading the queue again.
        await(() -> found[0] != null || (found[0] = next(flow)) != null);
        return found[0];
    }

    private String payload(String amount, String notifyUrl) {
        // Each call gets a new order id from nanoTime. The last argument is the key that
        // server.pay returns for the current app id.
        return GameSdk2.buildPayJson("open1", "g-" + System.nanoTime(), "60 gems", amount, notifyUrl, null, null,
                0, 0, null, null, server.pay.appKey(GameSdk.getInstance().getAppId()));
    }

    /** Pays and returns the cash desk the SDK opened. */
    private Intent openCashDesk(String payload, PayCallback callback) throws Exception {
        GameSdk2.pay(activity, payload, callback);
        return started(MobileActivity.FLOW_CASH_DESK);
    }

    /** Runs the cash desk; the page's link for the pay way is the URL the page would open; returns its result. */
    private Intent payOnPage(Intent desk, int payWay) throws Exception {
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, desk).setup().get();
        WebView web = mobile.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_web_view"));
        ShadowWebView page = shadowOf(web);
        String url = desk.getStringExtra("cash_desk_h5_url");
        // The page must load the URL from cash_desk_h5_url and send the stub server's root as
        // Referer.
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(server.url(""), page.getLastAdditionalHttpHeaders().get("Referer"));
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // For payWay 2 this finds the href ending in pay_way=2; the test fetches the HTML itself
        // because the shadow WebView renders nothing.
        Matcher link = Pattern.compile("href=\"([^\"]+pay_way=" + payWay + ")\"").matcher(html);
        assertTrue(link.find());
        // A true return means the page's WebViewClient took the link over, and the page must then
        // have set RESULT_OK.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, server.url(link.group(1))));
        assertEquals(Activity.RESULT_OK, shadowOf(mobile).getResultCode());
        Intent result = shadowOf(mobile).getResultIntent();
        // Delivers the cash desk's result to the game activity, as the platform would when the
        // desk finishes.
        shadowOf(activity).receiveResult(desk, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void buildPayJsonPutsGivenFieldsDefaultsAndASign() throws Exception {
        // With no optional fields and no key: amount 600, no product_id or sign, empty body and
        // callback info, MD5 as sign_type, valid_time 600, and trade_time within a minute of now.
        JSONObject bare = new JSONObject(GameSdk2.buildPayJson("open1", "g1", "60 gems", "600", NOTIFY, null, null,
                0, 0, null, null, null));
        assertEquals(600, bare.getLong("total_amount"));
        assertFalse(bare.has("product_id") || bare.has("sign"));
        assertEquals("", bare.getString("body") + bare.getString("custom_callback_info"));
        assertEquals("MD5", bare.getString("sign_type"));
        assertEquals(600, bare.getInt("valid_time"));
        assertTrue(Math.abs(System.currentTimeMillis() - bare.getLong("trade_time")) < 60_000);

        // Fields that are given are kept as they are, for example trade_time 1234 and valid_time
        // 30. The sign is 32 lowercase hex characters.
        JSONObject full = new JSONObject(GameSdk2.buildPayJson("open1", "g1", "60 gems", "600", NOTIFY, "p9",
                "gem pack", 1234L, 30, "slot=2", "MD5", "key1"));
        assertEquals("p9 gem pack 1234 30 slot=2", full.getString("product_id") + " " + full.getString("body") + " "
                + full.getLong("trade_time") + " " + full.getInt("valid_time") + " " + full.getString("custom_callback_info"));
        assertTrue(full.getString("sign").matches("[0-9a-f]{32}"));
    }

    @Test
    public void payChecksThePayloadTheSessionAndTheIdsBeforeAnyOrder() throws Exception {
        int orders = server.count(CREATE);
        Heard heard = new Heard();
        // Expected in turn: bad JSON, amount 0 and a missing notify_url each give 103; no login
        // gives 101; after a login without a user id, 105.
        GameSdk2.pay(activity, "{not json", heard);
        GameSdk2.pay(activity, payload("0", NOTIFY), heard);
        GameSdk2.pay(activity, payload("600", null), heard);
        GameSdk2.pay(activity, payload("600", NOTIFY), heard);
        handBack("", "tok-noid");
        GameSdk2.pay(activity, payload("600", NOTIFY), heard);
        assertEquals(Arrays.asList(103, 103, 103, 101, 105), codes(heard));
        assertTrue(heard.results.get(2).contains("notify_url"));
        assertTrue(heard.results.get(4).contains("user_id"));
        assertEquals(orders, server.count(CREATE));
    }

    private static List<Integer> codes(Heard heard) {
        List<Integer> codes = new ArrayList<>();
        for (String result : heard.results) {
            // The code is the text before the first space, so "-1004 -1---..." gives -1004.
            codes.add(Integer.parseInt(result.substring(0, result.indexOf(' '))));
        }
        return codes;
    }

    @Test
    public void payOpensTheCashDeskAndItsOutcomeReachesThePayCallback() throws Exception {
        login(null);
        List<String> heard = new ArrayList<>();
        // The game keeps no reference to its callback, which may be collected while the order is made.
        GameSdk2.pay(activity, payload("600", NOTIFY), (code, msg) -> heard.add(code + " " + msg));
        // Asks for a collection before the desk opens; the result can only arrive if the SDK still
        // holds the callback.
        System.gc();
        Intent desk = started(MobileActivity.FLOW_CASH_DESK);
        // The order was never marked paid, so pay way 2 reports 104, order not paid.
        assertEquals("result_pay", payOnPage(desk, 2).getStringExtra("result_code"));
        assertEquals(Arrays.asList("104 2---order not paid"), heard);
    }

    @Test
    public void onlyAnOrderTheBillingMarkedPaidReportsPaidAndLeavingReportsCancelled() throws Exception {
        login(null);
        Heard heard = new Heard();
        Intent desk = openCashDesk(payload("600", NOTIFY), heard);
        // The billing marks this order paid before the page picks pay way 1.
        server.pay.markPaid(desk.getStringExtra("order_no"));
        Intent result = payOnPage(desk, 1);
        // A repeated result after the payment has been reported reaches nobody.
        shadowOf(activity).receiveResult(desk, Activity.RESULT_OK, result);

        Intent left = openCashDesk(payload("600", NOTIFY), heard);
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, left).setup().get();
        // Leaving with back yields the cancel result, code -1004.
        mobile.onBackPressed();
        shadowOf(activity).receiveResult(left, shadowOf(mobile).getResultCode(), shadowOf(mobile).getResultIntent());
        // Only two results arrive, so the repeated delivery of the paid result added nothing.
        assertEquals(Arrays.asList("0 1---paid", "-1004 -1---您好，您已取消操作"), heard.results);
    }

    @Test
    public void rechargeAsksWhetherTheUserMayPayTheAmount() throws Exception {
        Heard heard = new Heard();
        // Called before any login, so it is answered 101.
        GameSdk2.recharge(activity, 600, heard);
        // A child born in 2015 verifies at 10:00, out of the minors' curfew.
        server.realName.clockOffset = ZonedDateTime.now(ZoneId.of("Asia/Shanghai")).withHour(10).toEpochSecond()
                - System.currentTimeMillis() / 1000;
        // Moves the stub's real-name clock to 10:00 Shanghai time for the login only, and resets
        // it in finally.
        try {
            login("110105201501014560");
        } finally {
            server.realName.clockOffset = 0;
        }
        // Each recharge waits for its answer so that the codes keep their order: 6000 is over the
        // minor's per-payment limit (40103) and 5000 is allowed (0).
        GameSdk2.recharge(activity, 6000, heard);
        await(() -> heard.results.size() == 2);
        GameSdk2.recharge(activity, 5000, heard);
        await(() -> heard.results.size() == 3);
        // With can_be_paid failing, the same 5000 is answered -1; clearing the failures in finally
        // leaves the server working for later tests.
        server.failing.add("/game_sdk/light_game/trade/can_be_paid");
        try {
            GameSdk2.recharge(activity, 5000, heard);
            await(() -> heard.results.size() == 4);
        } finally {
            server.failing.clear();
        }
        assertEquals(Arrays.asList(101, 40103, 0, -1), codes(heard));
        assertEquals("40103 over the per-payment limit for minors", heard.results.get(1));
    }
}
