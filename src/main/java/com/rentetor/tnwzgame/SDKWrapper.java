/*
 * One lazily made instance forwards every activity call to its services in list order,
 * OpenInstallSDK first, then GameSdkService. The loops have no catch, so an exception in one
 * service stops that call from reaching the services after it.
 */
package com.rentetor.tnwzgame;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.rentetor.tnwzgame.service.GameSdkService;
import com.rentetor.tnwzgame.service.SDKClass;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the app's services and hands each call of AppActivity to every one of them. The services
 * exist from the start, because setGLSurfaceView comes from inside super.onCreate, before init.
 */
public class SDKWrapper {
    private static SDKWrapper mInstance;
    /**
     * Filled once in the constructor and never changed, so its order is the order every call is
     * delivered in.
     */
    private final List<SDKClass> sdkClasses = new ArrayList<>();

    private SDKWrapper() {
        sdkClasses.add(new OpenInstallSDK());
        sdkClasses.add(new GameSdkService());
    }

    /**
     * Synchronized so the first caller, possibly from inside super.onCreate, builds the only
     * instance.
     */
    public static synchronized SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public void init(Context context) {
        for (SDKClass sdk : sdkClasses) {
            sdk.init(context);
        }
    }

    /**
     * The context is not passed on; services get the Cocos view as a plain GLSurfaceView.
     */
    public void setGLSurfaceView(Cocos2dxGLSurfaceView view, Context context) {
        for (SDKClass sdk : sdkClasses) {
            sdk.setGLSurfaceView(view);
        }
    }

    public void onResume() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onResume();
        }
    }

    public void onPause() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onPause();
        }
    }

    public void onDestroy() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onDestroy();
        }
    }

    /**
     * Every service sees every result, so each must skip request codes that are not its own;
     * GameSdkService keys on the "result_code" extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onNewIntent(intent);
        }
    }

    public void onRestart() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onRestart();
        }
    }

    public void onStop() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onStop();
        }
    }

    public void onStart() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onStart();
        }
    }

    /**
     * Each service is told, and none can consume the press, since the calls return nothing.
     */
    public void onBackPressed() {
        for (SDKClass sdk : sdkClasses) {
            sdk.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * All services write into the same Bundle, so their keys must not clash.
     */
    public void onSaveInstanceState(Bundle outState) {
        for (SDKClass sdk : sdkClasses) {
            sdk.onSaveInstanceState(outState);
        }
    }
}
