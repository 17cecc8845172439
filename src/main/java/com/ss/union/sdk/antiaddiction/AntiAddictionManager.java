package com.ss.union.sdk.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.ss.union.core.util.RealNameHandler;
import com.ss.union.game.sdk.ConfigStore;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.RealNameCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionDeviceInfo;
import com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.network.RealNameRequester;
import com.ss.union.sdk.antiaddiction.request.AntiAddictionRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import light.game.sdk.impl.account.manager.AccountManager;

/**
 * Real-name authentication and anti-addiction of the session.
 * <ul>
 * <li>A guest, or a game without login, is a device session: its real-name record is the
 * device's, kept in the SDK's preferences. An account session uses the flags on its User.</li>
 * <li>After a login the real-name form (MobileActivity flow 17, RealNameAuthFragment) opens for a
 * player who is not authenticated, when the config asks for the popup.</li>
 * <li>Otherwise, unless the player is an authenticated adult, anti_addiction_info is fetched and a
 * timer runs to the end of the play time left: the day's remaining time or the curfew at 22:00,
 * whichever comes first. When it fires the server is asked again (it counts the time played);
 * with no time left, an unauthenticated player gets the real-name form and an authenticated minor
 * the notice that ends play (flow 18, PayFragment).</li>
 * </ul>
 */
public class AntiAddictionManager implements com.ss.union.sdk.account.AccountManager, RealNameHandler.Callback {
    /** real_name_type values; RealNameAuthFragment picks its text and its exits by them. */
    private static final int TYPE_AFTER_LOGIN = 101;
    private static final int TYPE_VISITOR = 102;
    private static final int TYPE_GUEST_LIMIT = 103;
    private static final int TYPE_TIME_UP = 105;
    private static final int TYPE_CURFEW = 107;
    private static final int TYPE_OUTER = 108;
    /**
     * Preference key of the device's real-name record as JSON.
     */
    private static final String KEY_DEVICE_INFO = "anti_addiction_device_info";

    private static volatile AntiAddictionManager instance;

    /**
     * Server replies and the play-time timer are both handled on the main thread.
     */
    private final RealNameHandler handler = new RealNameHandler(Looper.getMainLooper(), this);
    private final DeviceAntiAddictionHandler deviceAntiAddictionHandler = new DeviceAntiAddictionHandler();
    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            // The scheduled time has been played. The cache moves on by it, so that a failed
            // query still finds no time left.
            long played = scheduledMillis / 1000;
            // remainingTime and serverTime are in seconds. A 600 000 ms timer takes 600 off
            // remainingTime, never below 0, and adds 600 to serverTime.
            antiAddictionInfo.remainingTime = Math.max(0, antiAddictionInfo.remainingTime - played);
            antiAddictionInfo.serverTime += played;
            queryAntiAddictionInfo();
        }
    };
    private AntiAddictionDeviceInfo deviceInfo;
    /**
     * Has no limits until the first reply. A failed query keeps the last one.
     */
    private AntiAddictionInfo antiAddictionInfo = new AntiAddictionInfo();
    private RealNameCallback realNameCallback;
    /**
     * Starts with no activity, so uiContext() falls back to the SDK context.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    /** The limits are applied (between a start and a stop). */
    private boolean running;
    /**
     * The delay of the pending timeUp, in milliseconds, so timeUp knows how much time was played.
     */
    private long scheduledMillis;

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to other
     * threads.
     */
    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionManager.class) {
                if (instance == null) {
                    instance = new AntiAddictionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isAuthenticated() {
        // A device session uses the stored device record; an account session uses the flags of the
        // current user.
        return AccountManager.getInstance().isDeviceLogin() ? getDeviceRealNameInfo().realNameAuthed
                : AccountManager.getInstance().getUser().realNameAuthed;
    }

    private boolean isAdult() {
        return AccountManager.getInstance().isDeviceLogin() ? getDeviceRealNameInfo().adult
                : AccountManager.getInstance().getUser().adult;
    }

    @Override
    public void startRealNameAuth(Activity activity, RealNameCallback callback) {
        // Already authenticated: the callback hears success at once and no form opens.
        if (isAuthenticated()) {
            callback.onSuccess(true, isAdult());
            return;
        }
        // Read back through getRealNameCallback; a second call replaces an earlier callback.
        realNameCallback = callback;
        MobileActivity.launchRealName(activity, MobileActivity.FLOW_REAL_NAME, AccountManager.getInstance().getUser(),
                false, null, false, TYPE_OUTER);
    }

    public RealNameCallback getRealNameCallback() {
        return realNameCallback;
    }

    public void setRealNameCallback(RealNameCallback callback) {
        realNameCallback = callback;
    }

    /**
     * Runs once a login or bind has stored its user. Returns true when the real-name form took
     * over: it then finishes the flow with the login result, made of extras (result_code and
     * error_code; "login" and 0 when null) and the user. Otherwise the session's limits are
     * applied and the caller finishes the login.
     */
    public boolean check(Activity activity, User user, Bundle extras, boolean fromLogin) {
        // No user means nothing to check; the caller finishes the login itself.
        if (user == null) {
            return false;
        }
        // Kept so that later time-up screens open over this activity while it is on screen.
        activityRef = new WeakReference<>(activity);
        return takeOver(activity, user, extras, fromLogin);
    }

    private boolean takeOver(Context context, User user, Bundle extras, boolean fromLogin) {
        boolean device = AccountManager.getInstance().isDeviceLogin();
        AntiAddictionDeviceInfo info = getDeviceRealNameInfo();
        boolean authed = device ? info.realNameAuthed : user.realNameAuthed;
        // Device and account sessions have separate popup switches in the config.
        boolean popup = device ? ConfigStore.getInstance().isDeviceRealNamePopupShown()
                : ConfigStore.getInstance().isAccountRealNamePopupShown();
        // Without the popup an unauthenticated player is not stopped here; the limits below still
        // apply.
        if (!authed && popup) {
            MobileActivity.launchRealName(context, MobileActivity.FLOW_REAL_NAME, user, fromLogin, extras, false,
                    device ? TYPE_VISITOR : TYPE_AFTER_LOGIN);
            return true;
        }
        // Limits start only when the form did not take over. The form's flow then carries the
        // session on.
        if (device) {
            startDeviceAntiAddiction(authed, info.adult);
        } else {
            startAccountAntiAddiction();
        }
        return false;
    }

    /**
     * A guest login was refused with 50000 (the device's guest limit): opens the device's
     * real-name form. Submitted, the flow ends with result_code guest_fail_real_name_suc and the
     * guest login is tried again; closed, the notice 205 ends play.
     */
    public void showRealNameDialog(Activity activity) {
        // Extras the form returns with when it finishes the flow.
        Bundle extras = new Bundle();
        extras.putString(MobileActivity.RESULT_CODE_KEY, MobileActivity.GUEST_FAIL_REAL_NAME_SUC_KEY);
        extras.putInt(MobileActivity.ERROR_CODE_KEY, 0);
        MobileActivity.launchRealName(activity, MobileActivity.FLOW_REAL_NAME, null, true, extras, false, TYPE_GUEST_LIMIT);
    }

    /**
     * Runs after each config check: fetches the device's real-name record from the server and
     * keeps it (the stored one stays when that fails). A game without login then applies the
     * device's real-name popup and limits, as a login does.
     */
    public void refreshStatus() {
        AntiAddictionDeviceInfo info = new AntiAddictionDeviceInfo();
        info.deviceId = com.bytedance.applog.a_2.l();
        // The reply comes back to handleMessage as an AntiAddictionDeviceInfo.
        new RealNameRequester(context()).send(handler, info);
    }

    /**
     * A failed or cancelled login changes no session: a running play-time count goes on.
     */
    public void onLoginFailed() {
    }

    /**
     * The device's record; the stored one, or a blank (not authenticated) one for this device.
     */
    public AntiAddictionDeviceInfo getDeviceRealNameInfo() {
        // Read from the preferences once, then served from memory.
        if (deviceInfo == null) {
            AntiAddictionDeviceInfo info = new AntiAddictionDeviceInfo();
            info.deviceId = com.bytedance.applog.a_2.l();
            // Without a stored record the blank one stays: not authenticated, not adult.
            String json = preferences().getString(KEY_DEVICE_INFO, null);
            if (json != null) {
                try {
                    info.parse(new JSONObject(json));
                } catch (JSONException e) {
                    // Unparsable JSON leaves the blank record in place.
                    e.printStackTrace();
                }
            }
            deviceInfo = info;
        }
        return deviceInfo;
    }

    public void saveDeviceRealNameInfo(AntiAddictionDeviceInfo info) {
        // The memory copy changes at once; apply() writes the preference in the background.
        deviceInfo = info;
        preferences().edit().putString(KEY_DEVICE_INFO, info.toJson().toString()).apply();
    }

    /**
     * The last anti_addiction_info this manager received; one without limits before any.
     */
    public AntiAddictionInfo getAntiAddictionInfo() {
        return antiAddictionInfo;
    }

    public void startAccountAntiAddiction() {
        User user = AccountManager.getInstance().getUser();
        startAntiAddiction(user != null && user.realNameAuthed, user != null && user.adult);
    }

    public void startDeviceAntiAddiction(boolean realNameAuthed, boolean adult) {
        startAntiAddiction(realNameAuthed, adult);
    }

    private void startAntiAddiction(boolean realNameAuthed, boolean adult) {
        // Clears any earlier timer, so a second start never leaves two timers running.
        stopAntiAddiction();
        // An authenticated adult has no limits; running stays false, so a late reply schedules
        // nothing.
        if (realNameAuthed && adult) {
            return;
        }
        running = true;
        queryAntiAddictionInfo();
    }

    public void stopAntiAddiction() {
        running = false;
        handler.removeCallbacks(timeUp);
    }

    public DeviceAntiAddictionHandler getDeviceAntiAddictionHandler() {
        return deviceAntiAddictionHandler;
    }

    /**
     * A logged-in player is asked for by account, anyone else by device.
     */
    private void queryAntiAddictionInfo() {
        AntiAddictionRequest request = new AntiAddictionRequest();
        User user = AccountManager.getInstance().getUser();
        // Without a logged-in user the request keeps its default type, which asks by device.
        if (user != null && user.loggedIn) {
            request.type = AntiAddictionRequest.RequestType.ACCOUNT;
            request.userId = user.userId;
            request.token = user.token;
        }
        new RealNameRequester(context()).send(handler, request);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what counts as failure.
        boolean success = msg.what == RealNameRequester.MSG_SUCCESS;
        if (msg.obj instanceof AntiAddictionRequest) {
            // On failure the cached info, already moved on by timeUp, is applied again.
            if (success) {
                antiAddictionInfo = (AntiAddictionInfo) msg.obj;
            }
            applyAntiAddictionInfo();
        } else if (msg.obj instanceof AntiAddictionDeviceInfo) {
            if (success) {
                saveDeviceRealNameInfo((AntiAddictionDeviceInfo) msg.obj);
            }
            // Only a game without login starts the popup and limits from the device record here; a
            // login does this in check.
            if (AccountManager.getInstance().isNoUseLogin()) {
                takeOver(uiContext(), null, null, false);
            }
        }
    }

    private void applyAntiAddictionInfo() {
        AntiAddictionInfo info = antiAddictionInfo;
        // A reply after stopAntiAddiction is kept but schedules nothing.
        if (!running) {
            return;
        }
        // The server turned the limits off for this session, so the timer stops.
        if (!info.isAntiAddictionEnabled()) {
            stopAntiAddiction();
            return;
        }
        // serverTime is in seconds; the helper gets milliseconds.
        long untilCurfew = TimeUtils.calculateRemainingTime(info.serverTime * 1000L);
        // Whichever ends first: 1800 s of play left and 3 600 000 ms to curfew gives a timer of 1
        // 800 000 ms.
        long left = Math.min(info.remainingTime * 1000L, untilCurfew);
        if (left > 0) {
            scheduledMillis = left;
            handler.postDelayed(timeUp, left);
            return;
        }
        // No time left: limits stop before any screen opens, so nothing is scheduled twice.
        stopAntiAddiction();
        // The player's state now: a real-name form may have succeeded since the limits started.
        if (isAuthenticated()) {
            // untilCurfew == 0 is read as being in the curfew; otherwise the day's time has run
            // out.
            deviceAntiAddictionHandler.handle(uiContext(), untilCurfew == 0, true);
        } else {
            MobileActivity.launchRealName(uiContext(), MobileActivity.FLOW_REAL_NAME, AccountManager.getInstance().getUser(),
                    false, null, false, untilCurfew == 0 ? TYPE_CURFEW : TYPE_TIME_UP);
        }
    }

    /**
     * The last activity a login was checked in while it is on screen, else the SDK's context.
     */
    private Context uiContext() {
        Activity activity = activityRef.get();
        // A finishing activity cannot host a new screen, so the SDK context is used instead.
        return activity != null && !activity.isFinishing() ? activity : context();
    }

    private static Context context() {
        return GameSdk.getInstance().getContext();
    }

    private static SharedPreferences preferences() {
        return GameSdk.getInstance().getPreferences();
    }

    /**
     * Shows the notice that ends play: in the curfew 201 (authenticated) or 202 (not), otherwise
     * 203 when the trial of an unauthenticated player is over and 204 when a minor's time for
     * today is used up (the restricted flag of the last anti_addiction_info).
     */
    public class DeviceAntiAddictionHandler {
        public void handle(Context context, boolean curfew, boolean realNameAuthed) {
            int type = curfew ? (realNameAuthed ? 201 : 202) : (antiAddictionInfo.restricted ? 203 : 204);
            MobileActivity.launchWithFlowType(context, type);
        }
    }
}
