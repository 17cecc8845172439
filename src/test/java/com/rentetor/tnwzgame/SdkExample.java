/*
 * Walks the public GameSdk2 calls in order and prints every answer and callback without asserting
 * anything. The steps are a new process with the launcher started, a settle, version and support
 * queries, a login, closing any real-name form, an authentication check, a recharge of 600, a pay
 * payload and the share config. Between steps, settle gives background work time to post back to
 * the main looper so that callbacks print before the next call.
 */
package com.rentetor.tnwzgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.union.game.sdk.GameSdk2;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.LoginException;
import com.ss.union.login.sdk.callback.LoginCallback;
import com.ss.union.login.sdk.callback.PayOrderCallback;
import com.ss.union.login.sdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * README example: the game calls the SDK's public API (GameSdk2) after the app has started it,
 * and each answer and callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        StubServer.start();
        AppActivity game = NewProcess.launch().get();
        // Lets the app's start-up work finish and post its results before the first SDK call.
        settle();
        System.out.println("== getSdkVersion: " + GameSdk2.getSdkVersion());
        System.out.println("== isSupported: " + GameSdk2.isSupported(game));
        GameSdk2.login(game, new LoginCallback() {
            @Override
            public void onSuccess(User user) {
                System.out.println("== login onSuccess: user " + user.userId + " (" + user.loginType + ")");
            }

            @Override
            public void onFail(LoginException error) {
                System.out.println("== login onFail: " + error.getErrorCode() + " " + error.getErrorMessage());
            }
        });
        settle();
        // A player who is not verified gets the real-name form after the login, and closes it here.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getIntExtra(MobileActivity.FLOW_TYPE_KEY, 0) == MobileActivity.FLOW_REAL_NAME) {
                System.out.println("== real-name form opened: real_name_type " + next.intent.getIntExtra("real_name_type", 0));
                MobileActivity form = Robolectric.buildActivity(MobileActivity.class, next.intent).setup().get();
                // Closing the form and feeding its result code and intent back to the game lets
                // the SDK's result handling run, as if the player had dismissed it.
                form.findViewById(R.id.lg_rl_close).performClick();
                shadowOf(game).receiveResult(next.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            }
        }
        settle();
        System.out.println("== isAuthenticated: " + GameSdk2.isAuthenticated());
        // The amount is 600; its answer is printed once settle has let the check finish.
        GameSdk2.recharge(game, 600, new PayOrderCallback() {
            @Override
            public void onResult(int code, String msg) {
                System.out.println("== recharge onResult: " + code + " " + msg);
            }
        });
        settle();
        System.out.println("== buildPayJson: " + GameSdk2.buildPayJson("open1", "order1", "gems", "600",
                "https://example.com/notify", "p1", null, 0, 0, null, null, "key"));
        System.out.println("== getShareConfig: " + GameSdk2.getShareConfig().getCode() + " " + GameSdk2.getShareConfig().getMessage());
    }

    /**
     * Runs thirty rounds of a 50 ms sleep followed by a main-looper idle, about 1.5 s in all. That
     * leaves time for work on other threads to post to the main thread, which idle then runs. idle
     * does not move the clock, so delayed messages stay pending.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
