package com.ss.union.game.sdk;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Predicate;

/** Test helper: a flow page (MobileActivity) that the SDK started from the game activity, used as the player does. */
class Flow {
    /**
     * Only forms that carry from_login match; forms the play-time limits open lack it.
     */
    private static final Predicate<Intent> LOGIN_FORM = intent -> intent.getBooleanExtra("from_login", false)
            && intent.getIntExtra(MobileActivity.FLOW_TYPE_KEY, 0) == MobileActivity.FLOW_REAL_NAME;
    final Activity game;
    final Intent intent;
    final MobileActivity page;

    private Flow(Activity game, Intent intent) {
        this.game = game;
        this.intent = intent;
        // Building the page starts the activity, so constructing a Flow runs it.
        this.page = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    /** The flow of this type that the SDK started from the game activity, running. */
    static Flow of(Activity game, int type) throws Exception {
        return new Flow(game, started(game, MobileActivity.class, type));
    }

    /**
     * Waits for the activity (and flow type) to be started from this one; activities that other
     * jobs start meanwhile, such as the notices flow, are passed over.
     */
    static Intent started(Activity from, Class<? extends Activity> target, int flowType) throws Exception {
        return started(from, intent -> intent.getComponent().getClassName().equals(target.getName())
                && intent.getIntExtra(MobileActivity.FLOW_TYPE_KEY, 0) == flowType);
    }

    static Intent started(Activity from, Predicate<Intent> wanted) throws Exception {
        // The array holds the match because the lambda cannot assign a local.
        Intent[] found = new Intent[1];
        await(() -> {
            // Intents that do not match are consumed and dropped. Polling stops at the first
            // match, leaving later intents queued.
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                found[0] = wanted.test(next.intent) ? next.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The real-name form that a login hands over to (forms that the play-time limits open are passed over). */
    static Intent loginRealNameForm(Activity from) throws Exception {
        return started(from, LOGIN_FORM);
    }

    /**
     * The real-name form that a login hands over to: the player submits the card, or closes the
     * form when card is null. The form's result goes back to the activity that opened it.
     */
    static MobileActivity answerRealNameForm(Activity from, Intent form, String card) throws Exception {
        MobileActivity page = Robolectric.buildActivity(MobileActivity.class, form).setup().get();
        if (card == null) {
            page.findViewById(R.id.lg_rl_close).performClick();
        } else {
            ((TextView) page.findViewById(R.id.lg_rl_name_et)).setText("Li Si");
            ((TextView) page.findViewById(R.id.lg_rl_card_et)).setText(card);
            page.findViewById(R.id.lg_submit_fl).performClick();
        }
        // The result is read only once the page is finishing, after it has set it.
        await(page::isFinishing);
        shadowOf(from).receiveResult(form, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return page;
    }

    View view(String id) {
        return page.findViewById(ResourceHelper.getInstance().getIdentifier("id", id));
    }

    void click(String id) {
        view(id).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the sign-in app: its answer goes to the entry activity it names. */
    void authorize(String button, Class<? extends Activity> entry) throws Exception {
        click(button);
        // The entry activity is started with no flow type, so getIntExtra's default of 0 is what
        // matches.
        Robolectric.buildActivity(entry, started(game, entry, 0)).setup();
    }

    /**
     * Waits for the flow to finish, the real-name form it hands over to answered with the card
     * (closed when null), and hands its result to the game activity, as the app does.
     */
    Intent finish(String card) throws Exception {
        Intent[] form = new Intent[1];
        await(() -> {
            // The form is started from the flow page, not the game, so the page's queue is polled.
            for (ShadowActivity.IntentForResult next; form[0] == null
                    && (next = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
                form[0] = LOGIN_FORM.test(next.intent) ? next.intent : null;
            }
            // Either the flow ended with no form, or it handed over to one.
            return page.isFinishing() || form[0] != null;
        });
        if (form[0] != null) {
            answerRealNameForm(page, form[0], card);
        }
        // Read after the form is answered, since the form's result can change the page's own
        // result.
        Intent result = shadowOf(page).getResultIntent();
        shadowOf(game).receiveResult(intent, shadowOf(page).getResultCode(), result);
        return result;
    }

    Intent finish() throws Exception {
        return finish(null);
    }

    /** Has a code texted to the number; the code page shows, its resend waiting. Returns the code. */
    String sendCode(String mobile) throws Exception {
        ((TextView) view("lg_mobile_et")).setText(mobile);
        click("lg_send_code_btn");
        // The code field is null until the code page is shown.
        await(() -> view("sms_code_et") != null);
        assertFalse(view("lg_sms_code_resend_btn").isEnabled());
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PassportSms")) {
            // The last matching log line wins; the code is its last four characters, or null if
            // none matched.
            code = item.msg.startsWith("SMS to " + mobile) ? item.msg.substring(item.msg.length() - 4) : code;
        }
        return code;
    }

    void enterCode(String code) {
        ((TextView) view("sms_code_et")).setText(code);
    }
}
