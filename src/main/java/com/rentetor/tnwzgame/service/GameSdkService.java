package com.rentetor.tnwzgame.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ss.union.core.SdkConfig;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.game.sdk.GameSdk2;

/**
 * Starts the game SDK with the app's config (manifest meta-data SDK_APP_ID, SDK_CHANNEL,
 * SDK_LOGIN_MODE and the app's label as its name) and hands the SDK's flow results, which come
 * back to the game activity, to GameSdk.handleActivityResult.
 */
public class GameSdkService extends SDKClass {
    @Override
    public void init(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package always exists, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        // String.valueOf turns a numeric meta-data value into text; an absent key becomes the text
        // "null".
        SdkConfig config = new SdkConfig.Builder()
                .setAppId(String.valueOf(meta.get("SDK_APP_ID")))
                .setChannel(String.valueOf(meta.get("SDK_CHANNEL")))
                .setAppName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .setLoginMode(meta.getInt("SDK_LOGIN_MODE"))
                .build();
        GameSdk2.init(context, config);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only intents carrying "result_code" go to the SDK; every other result belongs to other
        // services.
        if (data != null && data.hasExtra("result_code")) {
            GameSdk.getInstance().handleActivityResult(data);
        }
    }
}
