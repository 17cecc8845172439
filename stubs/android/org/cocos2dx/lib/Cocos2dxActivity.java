// Stand-in for the Cocos2d-x engine's host activity (the engine, its GL renderer and JS VM are not here).
// It builds the frame layout, asks the subclass for its GL view and runs GL-thread tasks at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    protected RelativeLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new RelativeLayout(this);
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /** The engine's GL thread is not here: the task runs on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
