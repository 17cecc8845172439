/*
 * Fragment base that tracks whether it is started, resumed and has a view, and relays onStart,
 * onStop, onPause and onResume to observers added through addObserver. Observers are one-shot: the
 * first onResume that finds any observers notifies them and then empties the list. Each flag is
 * updated before observers run, so an observer holding the fragment sees the new state.
 */
package com.ss.union.core.lifecycle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.core.util.TaskQueue;

/**
 * 支持生命周期监听的 Fragment 基类
 */
public abstract class BaseLifecycleFragment extends Fragment implements LifecycleAware {
    /**
     * fragment 是否已启动
     */
    protected boolean started;
    protected boolean resumed;
    /**
     * View 创建状态
     */
    protected boolean viewCreated;
    private TaskQueue<LifecycleObserver> listeners = new TaskQueue<>();

    /**
     * 返回当前 View 状态
     */
    public boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * An observer added after onResume has run waits for the next resume, and gets any start, stop
     * or pause events before that; null entries are skipped when notifying.
     */
    public void addObserver(LifecycleObserver observer) {
        listeners.add(observer);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (!listeners.isEmpty()) {
            for (LifecycleObserver listener : listeners) {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        if (!listeners.isEmpty()) {
            for (LifecycleObserver listener : listeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on creation so no flag carries over into a new lifecycle of this instance.
        started = false;
        viewCreated = false;
        resumed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 向保存的状态中写入一个标记值
        if (outState != null) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (!listeners.isEmpty()) {
            for (LifecycleObserver listener : listeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (!listeners.isEmpty()) {
            for (LifecycleObserver listener : listeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
            // Example: an observer added in onCreate receives onStart and then onResume and is
            // dropped here, so the following onPause and onStop do not reach it.
            listeners.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewCreated goes back to true if onViewCreated runs again for a new view.
        viewCreated = false;
    }
}
