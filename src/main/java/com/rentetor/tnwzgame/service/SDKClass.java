/*
 * Empty bodies let a service override only the hooks it needs, as GameSdkService does with init
 * and onActivityResult; SDKWrapper calls each hook on every registered service.
 */
package com.rentetor.tnwzgame.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Base of the app services that SDKWrapper drives. Every call does nothing unless a service
 * overrides it.
 */
public abstract class SDKClass {
    public void init(Context context) {
    }

    /**
     * SDKWrapper passes its Cocos2dxGLSurfaceView here, and this can come before init.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Called for every activity result, including those of other services' requests.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
