package com.ss.union.login.sdk.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down the wait before a code may be sent again. It ticks once a second on the main
 * thread with the whole seconds left, counted from the time the code was sent; the last tick
 * reports 0 or less and then it stops. A wait of -1 (none given) means no wait.
 */
public class ResendCountDown {

    public interface Listener {
        void onTick(long secondsLeft);
    }

    /**
     * Ticks run on the main thread, whichever thread builds this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    /**
     * Wall-clock time, compared with System.currentTimeMillis(), so startMillis and nowMillis must
     * be on that clock too.
     */
    private long endMillis;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long leftMillis = endMillis - System.currentTimeMillis();
            // Rounds up while time is left: 2500 ms shows 3 and 1 ms shows 1. Once time has run
            // out, the count is 0 or negative.
            long seconds = leftMillis <= 0 ? leftMillis / 1000 : (leftMillis + 999) / 1000;
            listener.onTick(seconds);
            // With 2500 ms left the next tick comes 500 ms from now, when the display should drop
            // to 2.
            if (seconds > 0) {
                // next tick when the shown second runs out
                handler.postAtTime(this, SystemClock.uptimeMillis() + (leftMillis - (seconds - 1) * 1000));
            } else {
                // Only the ending tick clears running, so resume() after the end does nothing.
                running = false;
            }
        }
    };

    /** Starts ticking at once. */
    public ResendCountDown(long startMillis, int retrySeconds, Listener listener) {
        this.listener = listener;
        restart(startMillis, retrySeconds);
    }

    /** Starts again for a code sent at nowMillis with the given wait. */
    public void restart(long nowMillis, int retrySeconds) {
        // A negative wait such as -1 counts as 0. The first tick then reports 0 or less and stops,
        // unless nowMillis is ahead of the clock.
        endMillis = nowMillis + Math.max(retrySeconds, 0) * 1000L;
        // Removes a pending tick so two chains of ticks never run at once.
        handler.removeCallbacks(tick);
        running = true;
        handler.post(tick);
    }

    /** Stops the ticks; the end time stays. */
    public void pause() {
        // running stays true, so resume() continues from the same end time.
        handler.removeCallbacks(tick);
    }

    /** Ticks again if the wait has not ended yet. */
    public void resume() {
        if (running) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }
}
