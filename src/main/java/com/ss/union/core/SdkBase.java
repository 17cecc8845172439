package com.ss.union.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.ss.union.appid.TaskPriority;
import com.ss.union.applog.AppLog;
import com.ss.union.core.appid.AppIdUpdateThread;
import com.ss.union.core.util.AppIdCipher;
import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.NetUtils;
import com.ss.union.core.util.ResourceHelper;

import org.json.JSONObject;

import java.util.List;

import light.game.sdk.impl.account.manager.AccountManager;

/**
 * The SDK's base: it holds the context, the config and the SDK's preferences, builds the
 * AccountManager, and asks the applog SDK for the device id. The id arrives later on the main
 * thread (never inside this constructor) and is handed to onIdLoaded.
 */
public abstract class SdkBase implements SdkEnvironment {
    private static final String PREFS_NAME = "light_game_sdk";
    /** Where AppIdUpdateThread keeps the open-platform and ad app ids it fetched. */
    private static final String APP_ID_PREFS = "game_applog_stats";

    protected SharedPreferences preferences;
    private Context context;
    private SdkConfig config;

    protected SdkBase(Context context, SdkConfig config) {
        // Every later step uses the application context that setContext keeps, not the one passed
        // in.
        setContext(context);
        // setConfig switches LogUtils debug output on or off before anything below logs.
        setConfig(config);
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ResourceHelper.init(this.context);
        // Kept before AppLog.start, which builds its header from NetUtils.addCommonParams.
        NetUtils.setEnvironment(this);
        AppLog.start(this.context);
        // An abstract call from a constructor runs before the subclass's field initialisers, so
        // the override must not rely on them.
        createAccountManager(getSdkId());
        // Uses the stored Douyin key, or the app id until AppIdUpdateThread has stored one.
        TikTokOpenApiFactory.init(new TikTokOpenConfig(getDouyinClientKey()));
        // The observer is registered before init so that the id is not missed.
        com.bytedance.applog.a_2.addObserver(new com.bytedance.applog.a_2.IdObserver() {
            @Override
            public void onIdLoaded(String deviceId) {
                SdkBase.this.onIdLoaded(deviceId);
            }
        });
        com.bytedance.applog.a_2.init(this.context);
    }

    protected abstract AccountManager createAccountManager(int sdkId);

    public abstract int getSdkId();

    public abstract String getSdkName();

    /** The device id is known: the account manager tells its listeners, and the app ids are refreshed. */
    public void onIdLoaded(String did) {
        AccountManager.getInstance().onDeviceIdReady(did);
        // TikTokOpenApiFactory was already set up in the constructor, so refreshed ids apply only
        // from the next construction.
        AppIdUpdateThread.startUpdate(getAppId());
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
        LogUtils.setDebug(config.isShowLog());
    }

    public String getAppId() {
        return config.getAppId();
    }

    @Override
    public String getChannel() {
        return config.getChannel();
    }

    @Override
    public String getAppName() {
        return config.getAppName();
    }

    @Override
    public int getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // 0 when the package info cannot be read.
            return 0;
        }
    }

    @Override
    public void dispatchResults(List<TaskPriority> results, boolean background) {
    }

    public boolean isDebug() {
        return config.isTestMode();
    }

    /** Analytics events are sent unless the app runs in test mode. */
    public boolean isEventEnabled() {
        return !config.isTestMode();
    }

    public boolean shouldReportInit() {
        return isEventEnabled();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /**
     * One of the ids (dy_appID, ad_appID, ap_appID) in the reply that AppIdUpdateThread stored
     * under "appID"; the app id until one is stored.
     */
    public String getStoredAppId(String key) {
        // The value is encrypted JSON; a missing key, a failed decryption or bad JSON all fall
        // back to the app id.
        String data = context.getSharedPreferences(APP_ID_PREFS, Context.MODE_PRIVATE).getString("appID", null);
        try {
            if (data != null) {
                return new JSONObject(AppIdCipher.decrypt(data)).getString(key);
            }
        } catch (Exception e) {
            LogUtils.error("SdkBase", "stored app ids: " + e);
        }
        return getAppId();
    }

    /** The Douyin open-platform client key. */
    public String getDouyinClientKey() {
        return getStoredAppId("dy_appID");
    }

    /** The Toutiao open-platform client key. */
    public String getTtClientKey() {
        return getStoredAppId("ap_appID");
    }

    public String getClientKey() {
        // The client key is the Toutiao key.
        return getTtClientKey();
    }
}
