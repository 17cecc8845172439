// Stand-in for the Umeng social API (a sign-in service): the WeChat app is not here, so the
// profile is made from the configured app id and the device's ANDROID_ID and handed to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    /**
     * This stub ignores the activity argument, while Umeng uses it to open the platform app's
     * sign-in screen.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final String appId = PlatformConfig.appId(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    listener.onError(platform, ACTION_GET_PROFILE, new Throwable(platform + " is not configured"));
                    return;
                }
                String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The openid is fixed for a given app id and device, unlike WeChat, whose server
                // issues it.
                String openId = UUID.nameUUIDFromBytes((appId + ":" + device).getBytes()).toString().replace("-", "");
                Map<String, String> data = new HashMap<>();
                data.put("openid", openId);
                data.put("uid", openId);
                data.put("name", platform.name().toLowerCase() + "_" + openId.substring(0, 6));
                data.put("gender", "0");
                data.put("iconurl", "");
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }
}
