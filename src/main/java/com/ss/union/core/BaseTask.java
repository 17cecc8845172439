/*
 * Abstract base for units of work that all run on one TaskExecutor shared by every task, started
 * the first time any task calls execute(). execute() submits a task only while it is not already
 * started, and stamps it with a new number from a global counter. compareTo orders tasks by
 * priority, higher first, then by that number. finish() marks completion and, when isRepeatable()
 * returns true, lets execute() submit the task again.
 */
package com.ss.union.core;

import com.ss.union.core.util.StringUtils;
import com.ss.union.core.util.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基本任务类
 */
public abstract class BaseTask implements Comparable, Runnable {
    //任务优先级
    public enum Priority {
        //优先级级别
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    //任务调度执行器
    private static TaskExecutor executor = new TaskExecutor();
    //执行器是否已启动
    private static AtomicBoolean executorStarted = new AtomicBoolean(false);
    //序列计数器
    private static AtomicInteger sequenceCounter = new AtomicInteger();
    private final Priority priority;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean done = new AtomicBoolean(false);
    /**
     * Set on each successful execute(), so earlier submissions get smaller values; it stays 0
     * until then.
     */
    private int sequence;
    private final String name;

    protected BaseTask() {
        this(null, Priority.NORMAL);
    }

    protected BaseTask(String name, Priority priority) {
        this.priority = priority;
        this.name = StringUtils.isEmpty(name) ? getClass().getSimpleName() : name;
    }

    /**
     * 任务优先级
     */
    private Priority getPriority() {
        return priority;
    }

    public boolean isRepeatable() {
        return false;
    }

    /**
     * 任务是否执行完成
     */
    public boolean isDone() {
        return done.get();
    }

    /**
     * 是否是阻断型Task，默认为false
     */
    public boolean isBlocking() {
        return false;
    }

    /**
     * 获取任务名称
     */
    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object another) {
        return compareTaskOrder((BaseTask) another);
    }

    /**
     * 开始执行
     */
    public final void execute() {
        //任务未执行过
        if (started.compareAndSet(false, true)) {
            // Cleared so that a repeatable task submitted again after finish() reports not done
            // while it waits.
            done.set(false);
            //增加序列计数
            sequence = sequenceCounter.incrementAndGet();
            //启动执行器
            if (executorStarted.compareAndSet(false, true)) {
                executor.start();
            }
            //提交任务
            executor.submit(this);
        }
    }

    @Override
    public void run() {
        //由子类复写
    }

    /**
     * Called by the executor when run() has returned: marks the task done, and lets a repeatable
     * task be executed again.
     */
    public final void finish() {
        done.set(true);
        if (isRepeatable()) {
            // Non-repeatable tasks keep started true, so any later execute() call on them does
            // nothing.
            started.set(false);
        }
    }

    /**
     * 比较执行任务的顺序，base on {@link Priority} and sequence
     */
    public int compareTaskOrder(BaseTask another) {
        Priority lPriority = getPriority();
        Priority rPriority = another.getPriority();
        lPriority = lPriority == null ? Priority.NORMAL : lPriority;
        rPriority = rPriority == null ? Priority.NORMAL : rPriority;
        // Nulls count as NORMAL. Example: HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1, so
        // HIGH sorts first; at equal priority, sequences 3 and 5 give -2, so the earlier one sorts
        // first.
        return lPriority == rPriority ? sequence - another.sequence : rPriority.ordinal() - lPriority.ordinal();
    }
}
