package com.ss.union.core.lifecycle;

/**
 * Fragment 标记接口
 */
public interface LifecycleAware {
}
