package com.ss.union.overlay;

/**
 * Told by ActivityLifecycleWatcher whenever an activity resumes, or pauses while finishing.
 */
interface OverlayCallback {
    /**
     * Called on the main thread from activity lifecycle callbacks, possibly many times.
     */
    void update();
}
