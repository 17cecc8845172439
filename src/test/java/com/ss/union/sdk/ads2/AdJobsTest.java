/*
 * Robolectric tests that drive the game's ad provider through loading and showing each kind of ad
 * (native banner, express, splash, full-screen video, reward video), plus the SDK's permissions,
 * version and event dispatcher. Before each test, launch starts the stub server and a new process,
 * clears the ad SDK's appId, builds the AppActivity and takes the provider from
 * GameSdk2.getUserInfo(). Listeners are dynamic proxies that append each call, with its plain
 * arguments, to heard and keep the first argument of load callbacks in loaded. Tests then take the
 * ad to show from loaded. Callbacks arrive on the paused main looper, so each step is followed by
 * idleFor before its calls are asserted in order.
 */
package com.ss.union.sdk.ads2;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.cache.AdEvent;
import com.bytedance.sdk.openadsdk.cache.AsyncDispatcher;
import com.bytedance.sdk.openadsdk.cache.EventQueue;
import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdk2;
import com.ss.union.sdk.ad.callback.FullScreenAd;
import com.ss.union.sdk.ad.callback.NativeAd;
import com.ss.union.sdk.ad.callback.RewardVideoAd;
import com.ss.union.sdk.ads.AdProvider;
import com.ss.union.sdk.config.AdConfig;
import com.ss.union.sdk.config.BannerConfig;
import com.ss.union.sdk.config.FullScreenVideoConfig;
import com.ss.union.sdk.config.RewardVideoConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The ad jobs as the game calls them: GameSdk2.getUserInfo() is the AdProvider. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private AppActivity activity;
    private AdProvider ads;
    /** What the game's listeners heard: "method" or "method:arg,arg". */
    private final List<String> heard = new ArrayList<>();
    /**
     * First argument of each listener method whose name contains Load, in call order;
     * loaded.get(0) is the ad or list from the first load.
     */
    private final List<Object> loaded = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        StubServer.start();
        NewProcess.start();
        // A new process: the ad SDK has not been initialised.
        ReflectionHelpers.setField(TTAdSdk.getAdManager(), "appId", null);
        // Built after appId is cleared; the initialisation test still finds appId null after this
        // setup, so launching the activity does not set it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ads = GameSdk2.getUserInfo();
    }


    /**
     * With Robolectric's paused looper, this advances the main clock by millis and runs the tasks
     * due by then; idleFor(0) runs only tasks that are already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A listener of the given type that records its calls (with their plain arguments); loaded ads are kept. */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered without recording: equals by identity, hashCode 0 and
            // toString the interface name, so hashing or logging a listener leaves heard
            // unchanged.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            StringBuilder call = new StringBuilder(method.getName());
            // Load callbacks carry the loaded ad or list of ads first, as in onNativeExpressAdLoad
            // with its list or onSplashAdLoad with its TTSplashAd.
            if (method.getName().contains("Load")) {
                loaded.add(args[0]);
            }
            String sep = ":";
            // Only String, Number and Boolean arguments are kept, so onRenderSuccess(view, 600f,
            // 300f) is heard as onRenderSuccess:600.0,300.0 and the view is dropped.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof String || arg instanceof Number || arg instanceof Boolean) {
                    call.append(sep).append(arg);
                    sep = ",";
                }
            }
            heard.add(call.toString());
            return null;
        }));
    }

    /**
     * Fills the context and code id and returns the same object typed as its subclass, so it can
     * be passed straight to the matching load method.
     */
    private static <T extends AdConfig> T config(T config, Context context, String codeId) {
        config.context = context;
        config.codeId = codeId;
        return config;
    }

    /** The screen of the video player showing now: its text over the video, then its close/skip button. */
    private static ViewGroup player() {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    /**
     * Child 1 of the player, after the text at child 0; clicking it closes the video, which the
     * tests hear as onAdClose.
     */
    private static Button playerButton() {
        return (Button) player().getChildAt(1);
    }

    @Test
    public void theEventDispatcherStartsAgainAfterAStop() {
        // Start, stop, start: the running flag must be true again after the second start, and the
        // final stop leaves no dispatcher running after the test.
        AsyncDispatcher<AdEvent> dispatcher = new AsyncDispatcher<>(new EventQueue<AdEvent>(), null, null, null);
        dispatcher.start();
        dispatcher.stop();
        dispatcher.start();
        assertTrue(((AtomicBoolean) ReflectionHelpers.getField(dispatcher, "running")).get());
        dispatcher.stop();
    }

    @Test
    public void theAdSdkIsInitialisedWithTheStoredAdAppIdBeforeTheFirstLoad() throws Exception {
        // Waits until game_applog_stats holds appID before reading the stored ad_appID.
        await(() -> activity.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).contains("appID"));
        String adAppId = GameSdk.getInstance().getStoredAppId("ad_appID");
        assertTrue(adAppId.startsWith("ad"));
        // After launch and storage the ad SDK still has no appId, so initialisation waits for the
        // first ad load.
        assertNull(ReflectionHelpers.getField(TTAdSdk.getAdManager(), "appId"));

        ads.loadNativeAd2(config(new BannerConfig(), activity, "b1"), listener(AdProvider.NativeAdCallback.class));
        // This is checked before any looper idling, so the SDK is initialised inside the
        // loadNativeAd2 call itself; the load callback needs the idleFor(0) below.
        assertEquals(adAppId, ReflectionHelpers.getField(TTAdSdk.getAdManager(), "appId"));
        idleFor(0);
        assertEquals(Arrays.asList("onNativeLoaded"), heard);
    }

    @Test
    public void expressAdIsRenderedIntoTheContentAndTakenOffOnDislike() throws Exception {
        ads.loadExpressAd(activity, new AdSlot.Builder().setCodeId("e1").setImageAcceptedSize(600, 300).build(),
                listener(TTAdNative.NativeExpressAdListener.class));
        idleFor(0);
        // loaded.get(0) is the list handed to onNativeExpressAdLoad; the test shows its first ad.
        TTNativeExpressAd ad = ((List<TTNativeExpressAd>) loaded.get(0)).get(0);
        ads.showExpressAd(activity, ad, listener(TTNativeExpressAd.ExpressAdInteractionListener.class),
                listener(TTAdDislike.DislikeInteractionCallback.class));
        idleFor(0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The shown ad view is the last child added to the activity's content frame.
        FrameLayout adView = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        // The SDK reports dp, the view is laid out in pixels.
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are reported divided by density: at density 2 the same request would be heard as
        // onRenderSuccess:300.0,150.0, while the layout width stays 600 pixels.
        assertEquals(Arrays.asList("onNativeExpressAdLoad", "onRenderSuccess:" + 600 / density + "," + 300 / density,
                "onAdShow:3"), heard);
        assertEquals(600, adView.getLayoutParams().width);

        // Child 1 of the ad view opens the dislike dialog; picking item 0 is heard as the fourth
        // call, at index 3, after which the ad view has no parent.
        adView.getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleFor(0);
        assertEquals("onSelected:0,Not interested", heard.get(3));
        assertNull(adView.getParent());
    }

    @Test
    public void nativeBannerAdsAreWrappedWithTheirOwnFields() throws Exception {
        BannerConfig banner = config(new BannerConfig(), activity, "b2");
        ads.loadNativeAd2(banner, listener(AdProvider.NativeAdCallback.class));
        idleFor(0);
        List<NativeAd> list = (List<NativeAd>) loaded.get(0);
        // Banner code b2 gives two ads; index 1 is the second, so its title ends in #2, and its
        // source and its code_id extra are the code id.
        assertEquals(2, list.size());
        NativeAd ad = list.get(1);
        assertEquals("Ad b2#2", ad.getTitle());
        assertEquals("b2", ad.getSource());
        assertEquals("Open", ad.getButtonText());
        assertEquals(600, ad.getImageWidth());
        assertEquals(257, ad.getImageHeight());
        assertEquals(AdConfig.AdType.TYPE_BANNER.getTypeCode(), ad.getAdType());
        assertNull(ad.getAdLogo());
        assertNotNull(ad.getAdImage());
        assertEquals("b2", ad.getExtraInfo().get("code_id"));

        FrameLayout container = new FrameLayout(activity);
        Button click = new Button(activity);
        container.addView(click);
        // onAdShow is heard before the click with no looper idling, so it comes synchronously from
        // registering the view or from attaching the container.
        ad.registerView(container, click, listener(NativeAd.NativeAdInteractionListener.class));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        click.performClick();
        assertEquals(Arrays.asList("onNativeLoaded", "onAdShow", "onAdClick"), heard);

        // A loaded native ad can open its dislike dialog given only the activity.
        ad.showDislikeDialog(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void splashAdIsShownOverTheActivityUntilItsTimeIsOver() throws Exception {
        ads.loadSplashAd2(activity, new AdSlot.Builder().setCodeId("s1").build(),
                listener(TTAdNative.SplashAdListener.class), 2000);
        // Idling as long as the 2000 passed to loadSplashAd2 is enough for onSplashAdLoad to be
        // heard.
        idleFor(2000);
        assertEquals(Arrays.asList("onSplashAdLoad"), heard);
        TTSplashAd ad = (TTSplashAd) loaded.get(0);
        ads.showSplashAd(activity, ad, listener(TTSplashAd.AdInteractionListener.class));
        idleFor(0);
        assertTrue(ad.getSplashView().isAttachedToWindow());
        // Another 3000 ms of looper time runs the splash out: onAdTimeOver is heard and the splash
        // view is detached from the window.
        idleFor(3000);
        assertEquals(Arrays.asList("onSplashAdLoad", "onAdShow:3", "onAdTimeOver"), heard);
        assertTrue(!ad.getSplashView().isAttachedToWindow());
    }

    @Test
    public void fullScreenVideoIsDeliveredOnceCachedAndPlaysToTheEnd() throws Exception {
        ads.loadFeedAd(config(new FullScreenVideoConfig(), activity, "f1"), listener(AdProvider.FeedAdCallback.class));
        idleFor(0);
        assertEquals(Arrays.asList("onFeedLoaded"), heard);
        // Half a second later nothing new has been heard, so onFeedLoaded is delivered just once.
        idleFor(500);
        assertEquals(1, heard.size());
        FullScreenAd ad = (FullScreenAd) loaded.get(0);
        ad.setAdData(listener(FullScreenAd.FullScreenAdListener.class));
        ad.setMuted(true);
        // setMuted before showAd shows up in the player's text, which ends in (muted).
        ad.showAd(activity);
        assertTrue(((TextView) player().getChildAt(0)).getText().toString().endsWith("(muted)"));
        // 5000 ms of looper time lets the video play to its end and gives onVideoComplete; the
        // button click then closes it with onAdClose.
        idleFor(5000);
        playerButton().performClick();
        assertEquals(Arrays.asList("onFeedLoaded", "onAdShow", "onVideoComplete", "onAdClose"), heard);
    }

    @Test
    public void rewardVideoReportsTheRequestedReward() throws Exception {
        RewardVideoConfig reward = config(new RewardVideoConfig(), activity, "r1");
        reward.userId = "u1";
        reward.rewardName = "coin";
        reward.rewardAmount = 5;
        ads.loadRewardVideoAd2(reward, listener(AdProvider.RewardAdCallback.class));
        idleFor(0);
        RewardVideoAd ad = (RewardVideoAd) loaded.get(0);
        ad.setAdData(listener(RewardVideoAd.RewardVideoAdListener.class));
        ad.setMuted(true);
        ad.showAd(activity);
        assertTrue(((TextView) player().getChildAt(0)).getText().toString().endsWith("(muted)"));
        idleFor(5000);
        playerButton().performClick();
        // onRewardVerify echoes the request: true, then the amount 5 and the name coin from the
        // config.
        assertEquals(Arrays.asList("onRewardLoaded", "onAdShow", "onRewardVerify:true,5,coin", "onVideoComplete",
                "onAdClose"), heard);
    }

    @Test
    public void permissionsAndVersionComeFromTheAdSdk() {
        // Asking for permissions through GameSdk2 puts READ_PHONE_STATE in the activity's last
        // permission request.
        GameSdk2.requestPermissions(activity);
        assertTrue(Arrays.asList(shadowOf((Activity) activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        // The game's version string is 149, a separator and then the ad SDK's own version.
        assertEquals("149 - " + TTAdSdk.getAdManager().getSDKVersion(), GameSdk2.getSdkVersion());
    }
}
