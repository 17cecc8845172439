package light.game.sdk.impl.account.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.core.SdkBase;
import com.ss.union.core.SdkConfig;
import com.ss.union.login.sdk.model.LocalAccount;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.AuthResult;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.base.settings.ui.theme.ThemeSettings;

/**
 * The login session: the current user and its token, the last account kept on the device for
 * auto-login (in the SDK's preferences, as User JSON plus the auto-login flag), the login modes
 * derived from the SdkConfig, and the listeners waiting for the device id.
 */
public class AccountManager {
    private static final String KEY_LOCAL_ACCOUNT = "local_account";
    /**
     * This is set by the constructor and stays null until one is built. A later instance replaces
     * it.
     */
    private static AccountManager instance;
    private final SdkBase owner;
    /**
     * A copy-on-write list lets onDeviceIdReady remove entries while it iterates, and lets other
     * threads add entries meanwhile.
     */
    private final List<DeviceIdListener> deviceIdListeners = new CopyOnWriteArrayList<>();
    private volatile User user;

    public interface DeviceIdListener {
        void onDeviceIdReady(String deviceId);
    }

    public AccountManager(SdkBase owner, int sdkId) {
        this.owner = owner;
        instance = this;
        // The saved account that may auto-login is the local session until a login of this run.
        LocalAccount saved = getLocalAccount(owner.getContext());
        // Only an account saved with autoLogin on is restored.
        if (saved != null && saved.autoLogin) {
            user = saved.user;
            // The restored user keeps its token but is not logged in for this run. So isLoggedIn
            // is false while hasLocalSession can be true.
            user.loggedIn = false;
        }
    }

    public static AccountManager getInstance() {
        return instance;
    }

    private SdkConfig config() {
        return owner.getConfig();
    }

    /** The SDK shows its own error toasts on its login paths. */
    public boolean isShowErrorToast() {
        return true;
    }

    public boolean isNoUseLogin() {
        return config().getLoginMode() == SdkConfig.LoginMode.NO_USE_LOGIN;
    }

    /** Auto-login: log in without a page, by the cached token or as a guest. */
    public boolean isSilentMode() {
        // Silent and popup modes exclude each other, and both are false in no-use-login mode.
        return !isNoUseLogin() && config().isAutoLogin();
    }

    public boolean isPopupLogin() {
        return !isNoUseLogin() && !config().isAutoLogin();
    }

    public boolean isDarkMode() {
        return ThemeSettings.getInstance().isNightMode();
    }

    public User getUser() {
        return user;
    }

    /** The session belongs to the device rather than an account: nobody or a guest is logged in. */
    public boolean isDeviceLogin() {
        // A user with a null loginType is not counted as a guest.
        return user == null || AuthResult.LoginType.LOGIN_TYPE_GUEST.getType().equals(user.loginType);
    }

    /** Sets the session; with persist, the user also becomes the local account for auto-login. */
    public void setUser(User user, boolean persist) {
        this.user = user;
        // Without persist, or with a null user, only the in-memory session changes and the stored
        // account is left as it was.
        if (persist && user != null) {
            LocalAccount account = new LocalAccount();
            account.user = user;
            account.autoLogin = true;
            saveLocalAccount(owner.getContext(), account);
        }
    }

    public boolean isLoggedIn() {
        return user != null && user.loggedIn;
    }

    public boolean hasLocalSession() {
        return user != null && user.token != null && !user.token.isEmpty();
    }

    public String getToken() {
        return user == null ? null : user.token;
    }

    public String getOpenId() {
        return user == null ? null : user.openId;
    }

    public String getUserId() {
        return user == null ? null : user.userId;
    }

    public void setAdultInfo(boolean isAdult, boolean realNameChecked) {
        if (user != null) {
            user.adult = isAdult;
            user.realNameAuthed = realNameChecked;
            // This persists the new flags, which also marks the account for auto-login.
            setUser(user, true);
        }
    }

    /** Ends the session; the local account stays for the next login. */
    public void logout() {
        // The stored account is not touched. The next constructor restores it if auto_login is
        // set.
        user = null;
    }

    public LocalAccount getLocalAccount(Context context) {
        String json = prefs(context).getString(KEY_LOCAL_ACCOUNT, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            LocalAccount account = new LocalAccount();
            // getBoolean and getJSONObject throw on a missing key. Any parse failure returns null,
            // as if nothing were stored.
            account.autoLogin = object.getBoolean("auto_login");
            account.user = User.fromJson(object.getJSONObject("user"));
            return account;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveLocalAccount(Context context, LocalAccount account) {
        try {
            User u = account.user;
            // Only these seven fields are stored. loggedIn is not among them.
            JSONObject userJson = new JSONObject().put("open_id", u.openId).put("user_id", u.userId)
                    .put("token", u.token).put("login_type", u.loginType).put("mobile", u.maskedMobile)
                    .put("has_identify_validated", u.realNameAuthed).put("is_adult", u.adult);
            String json = new JSONObject().put("auto_login", account.autoLogin).put("user", userJson).toString();
            prefs(context).edit().putString(KEY_LOCAL_ACCOUNT, json).apply();
        } catch (Exception e) {
            // A failure here is rethrown unchecked, unlike reading, which falls back to null.
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences prefs(Context context) {
        // The context argument is not used. The preferences are always the owner's.
        return owner.getPreferences();
    }

    public void addDeviceIdListener(DeviceIdListener listener) {
        deviceIdListeners.add(listener);
    }

    /** Called by the SDK once the device id is known; each listener hears it once. */
    public void onDeviceIdReady(String deviceId) {
        for (DeviceIdListener listener : deviceIdListeners) {
            // The listener is removed before it is called, so each one hears the id once. A
            // listener added during the loop is outside this iteration and waits for the next
            // call.
            deviceIdListeners.remove(listener);
            listener.onDeviceIdReady(deviceId);
        }
    }
}
