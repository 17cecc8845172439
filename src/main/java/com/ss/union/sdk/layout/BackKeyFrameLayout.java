/*
 * A FrameLayout that takes the Back key for itself. Every constructor makes it focusable, in touch
 * mode too, so that it can receive key events. Back key-down is passed to an optional listener,
 * and the matching key-up is consumed so the default Back handling does not run.
 */
package com.ss.union.sdk.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class BackKeyFrameLayout extends FrameLayout {

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public BackKeyFrameLayout(Context context) {
        super(context);
        initFocus();
    }

    public BackKeyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocus();
    }

    public BackKeyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFocus();
    }

    /**
     * Key events reach a view only through focus, which is why each constructor calls this.
     */
    private void initFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private OnBackPressedListener listener;     // 回退监听

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(listener != null){
                listener.onBackPressed();
            }
            // Returns true even when no listener is set, so Back is consumed either way.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Consuming key-up too keeps the half of the Back event that was not handled from
            // reaching the default handling.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void setListener(OnBackPressedListener listener){
        this.listener = listener;
    }
}
