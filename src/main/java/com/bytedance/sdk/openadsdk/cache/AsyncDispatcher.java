/*
 * Moves queue items onto a background DispatchWorker thread by posting Messages to a Handler that
 * is bound to the worker's looper, with the worker itself handling them. start() launches the
 * worker, first replacing it if it has left the NEW state, creates the Handler, posts a code 5
 * message and only then marks the dispatcher running. enqueue() posts each item as a code 1
 * message while running. stop() clears the flag, quits the worker and discards pending messages.
 * Two lazily created singleton subclasses ignore all three calls.
 */
package com.bytedance.sdk.openadsdk.cache;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.core.EventSender;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands items to a background {@link DispatchWorker} thread through a {@link Handler}.
 */
public class AsyncDispatcher<T extends QueueItem> {

    private DispatchWorker<T> worker;
    private Handler handler;
    /**
     * Set true only after handler is assigned, so an enqueue() that reads true finds a usable
     * handler.
     */
    private AtomicBoolean running;
    /**
     * Kept so that start() can build a fresh worker from the same parts.
     */
    private EventQueue<T> queue;
    private EventSender<T> sender;
    private DispatchWorker.WorkerCallback workerCallback;
    private DispatchWorker.LoopCallback loopCallback;

    public AsyncDispatcher(EventQueue<T> queue, EventSender<T> sender,
                           DispatchWorker.WorkerCallback workerCallback, DispatchWorker.LoopCallback loopCallback) {
        this.worker = new DispatchWorker<>(queue, sender, workerCallback, loopCallback);
        this.running = new AtomicBoolean(false);
        this.queue = queue;
        this.sender = sender;
        this.workerCallback = workerCallback;
        this.loopCallback = loopCallback;
    }

    public static NoopDispatcher getNoopDispatcher() {
        return NoopDispatcher.getInstance();
    }

    public static NoopEventDispatcher getNoopEventDispatcher() {
        return NoopEventDispatcher.getInstance();
    }

    public synchronized void start() {
        if (this.running != null && this.running.get()) {
            return;
        }

        // A worker thread that has been started before cannot be started again (a stop() quits
        // it), so a new worker with the same parts takes its place.
        if (this.worker.getState() != Thread.State.NEW) {
            this.worker = new DispatchWorker<>(queue, sender, workerCallback, loopCallback);
        }

        if (this.running != null && !this.running.get()) {
            this.worker.start();

            this.handler = new Handler(this.worker.getLooper(), this.worker);
            Message msg = handler.obtainMessage();
            // Posted before any item, so the worker handles this code 5 message ahead of every
            // code 1 message.
            msg.what = 5;
            handler.sendMessage(msg);
            this.running.set(true);
        }

    }

    public void stop() {
        // Cleared first, so later enqueue() calls return before they touch the handler.
        this.running.set(false);

        this.worker.quit();

        // The handler is still null if start() never ran.
        if (this.handler != null) {
            // Passing null removes every pending message, so items that were enqueued but not yet
            // handled are dropped.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Takes a prepared worker instead of building one; start() still replaces it if it is no
     * longer in the NEW state.
     */
    public AsyncDispatcher(EventQueue<T> queue, EventSender<T> sender,
                           DispatchWorker.WorkerCallback workerCallback, DispatchWorker.LoopCallback loopCallback,
                           DispatchWorker<T> worker) {

        this.worker = worker;
        this.running = new AtomicBoolean(false);
        this.queue = queue;
        this.sender = sender;
        this.workerCallback = workerCallback;
        this.loopCallback = loopCallback;
    }

    /**
     * Leaves every field null, so subclasses built with it must override start(), enqueue() and
     * stop(), which in the base class read those fields.
     */
    AsyncDispatcher() {
    }

    public void enqueue(@NonNull T item) {
        if (!this.running.get()) {
            // Items that arrive before start() or after stop() are dropped without notice.
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = item;
        handler.sendMessage(msg);
    }


    /**
     * Dispatcher that ignores every call.
     */
    private static class NoopDispatcher extends AsyncDispatcher<AdEvent> {

        private static volatile NoopDispatcher instance = null;

        NoopDispatcher() {
        }

        /**
         * Double-checked locking: the volatile field lets the unlocked first check see a fully
         * built instance, and the lock ensures only one instance is created.
         */
        public static NoopDispatcher getInstance() {
            if (instance == null) {
                synchronized (NoopDispatcher.class) {
                    if (instance == null) {
                        instance = new NoopDispatcher();
                    }
                }
            }
            return instance;
        }

        @Override
        public synchronized void start() {

        }

        @Override
        public void enqueue(@NonNull AdEvent item) {
        }

        @Override
        public void stop() {

        }
    }

    /**
     * Dispatcher that ignores every call.
     */
    private static class NoopEventDispatcher extends AsyncDispatcher<com.bytedance.sdk.openadsdk.stats.log.LogEvents.Entry> {

        private static volatile NoopEventDispatcher instance = null;

        NoopEventDispatcher() {
        }

        public static NoopEventDispatcher getInstance() {
            if (instance == null) {
                synchronized (NoopEventDispatcher.class) {
                    if (instance == null) {
                        instance = new NoopEventDispatcher();
                    }
                }
            }
            return instance;
        }

        @Override
        public synchronized void start() {

        }

        @Override
        public void enqueue(@NonNull com.bytedance.sdk.openadsdk.stats.log.LogEvents.Entry item) {
        }

        @Override
        public void stop() {

        }
    }
}
