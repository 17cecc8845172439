/*
 * Callbacks for fragment start, stop, pause and resume, delivered by BaseLifecycleFragment.
 */
package com.ss.union.core.lifecycle;

public interface LifecycleObserver {
    void onStart();

    void onStop();

    void onPause();

    void onResume();
}
