package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.sdk.videoshare.error.ScreenRecordError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the latest remote config (/game_sdk/config, parsed by ShareConfig) for its readers and
 * keeps the editing config's JSON in the SDK's preferences, so the effect and bgm versions
 * survive restarts. Until a config with status 0 arrives, the stored editing config and otherwise
 * the defaults of ShareConfig apply (recording unavailable).
 */
public class ConfigStore {
    private static final String KEY_VIDEO_CONFIG = "video_config";
    /**
     * getInstance returns null until init has run.
     */
    private static ConfigStore instance;
    private final SharedPreferences preferences;
    /**
     * volatile so a value written on one thread is seen by readers on others without locking.
     */
    private volatile int code = -1;
    /**
     * Starts from the ShareConfig defaults, so readers never see null before the first reply.
     */
    private volatile ShareConfig config = new ShareConfig();

    private ConfigStore(SharedPreferences preferences) {
        this.preferences = preferences;
        // Loaded here so the stored effect and bgm versions apply before any reply arrives.
        config.editingConfig = getVideoConfig();
    }

    static void init(Context context, SharedPreferences preferences) {
        // Later calls keep the first instance, and their preferences are ignored.
        if (instance == null) {
            instance = new ConfigStore(preferences);
        }
    }

    public static ConfigStore getInstance() {
        return instance;
    }

    /** The status of the last config reply; -1 until one arrives. */
    void setCode(int code) {
        this.code = code;
    }

    void setShareConfig(ShareConfig config) {
        this.config = config;
    }

    /** The stored editing config; an empty one when none is stored. */
    ShareConfig.EditingConfig getVideoConfig() {
        ShareConfig.EditingConfig editing = new ShareConfig.EditingConfig();
        String json = preferences.getString(KEY_VIDEO_CONFIG, null);
        if (json != null) {
            // An unreadable stored value does not fail start-up; its JSONException is dropped.
            try {
                editing.parse(new JSONObject(json));
            } catch (JSONException ignored) {
            }
        }
        return editing;
    }

    void saveVideoConfig(String json) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so
        // getVideoConfig right after sees it.
        preferences.edit().putString(KEY_VIDEO_CONFIG, json).apply();
    }

    public ShareConfig.EditingConfig getShareConfig() {
        // Read from the current config, which setShareConfig replaces as a whole.
        return config.editingConfig;
    }

    public boolean isRecordAvailable() {
        return config.recordScreenEnabled;
    }

    /** Why recording is unavailable: the config's code, or unsupported when it gives none. */
    public int getRecordErrorCode() {
        // A code of 0 in the config counts as no code given.
        return config.recordScreenCode != 0 ? config.recordScreenCode : ScreenRecordError.CODE_UNSUPPORTED;
    }

    public String getRecordErrorMsg() {
        return config.message;
    }

    public boolean isDeviceAntiAddictionEnabled() {
        // The config flags name what to skip, so each one is inverted here: ignore false means the
        // check is on.
        return !config.deviceIgnoreTimeProhibition;
    }

    public boolean isAccountAntiAddictionEnabled() {
        return !config.accountIgnoreTimeProhibition;
    }

    public boolean isDeviceRealNamePopupShown() {
        return config.devicePopupShow;
    }

    public boolean isAccountRealNamePopupShown() {
        return config.accountPopupShow;
    }

    public boolean isDeviceRealNameForced() {
        // Forced means the popup cannot be closed.
        return !config.devicePopupClosable;
    }

    public boolean isAccountRealNameForced() {
        return !config.accountPopupClosable;
    }
}
