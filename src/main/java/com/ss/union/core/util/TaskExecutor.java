package com.ss.union.core.util;

import android.os.AsyncTask;

import com.ss.union.core.BaseTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;

/**
 * Runs {@link BaseTask}s in {@link BaseTask#compareTo} order: higher priority first, first in
 * first out within a priority. One dispatcher thread takes the next task whenever a worker is
 * free, so waiting tasks are always picked by priority.
 * <ul>
 * <li>A blocking task ({@link BaseTask#isBlocking()}) holds up the queue: the dispatcher waits
 * for the running tasks to finish, runs it alone on its own thread, and only then takes the
 * next task.</li>
 * <li>Once run() returns the task is marked done; a repeatable task
 * ({@link BaseTask#isRepeatable()}) may then be executed again.</li>
 * </ul>
 */
public class TaskExecutor {
    private static final String TAG = "TaskExecutor";
    private static final int WORKERS = 4;

    private final PriorityBlockingQueue<BaseTask> queue = new PriorityBlockingQueue<>();
    /**
     * One permit per idle worker. The dispatcher takes a permit before each task, and the worker
     * returns it when the task is done.
     */
    private final Semaphore freeWorkers = new Semaphore(WORKERS);
    /**
     * Daemon threads, so queued or running tasks do not keep the process alive.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(WORKERS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskExecutor-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Runs an AsyncTask on the shared thread pool; params reach doInBackground unchanged.
     */
    public static void execute(AsyncTask task, Object... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, unlike plain execute(), which runs them one
        // at a time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Starts the dispatcher. Tasks submitted before are kept and run in order.
     */
    public void start() {
        Thread dispatcher = new Thread(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        }, TAG);
        dispatcher.setDaemon(true);
        dispatcher.start();
    }

    public void submit(BaseTask task) {
        queue.add(task);
    }

    private void dispatch() {
        try {
            while (true) {
                // The permit is taken before take(), so the task chosen is the highest-priority
                // one at the moment a worker becomes free.
                freeWorkers.acquire();
                final BaseTask task = queue.take();
                if (task.isBlocking()) {
                    // One permit is already held. Taking the other WORKERS - 1 waits until every
                    // running task has returned its permit.
                    freeWorkers.acquire(WORKERS - 1);
                    // Runs on the dispatcher thread itself, so no further task is taken until it
                    // returns.
                    runTask(task);
                    // Returns all WORKERS permits: the one taken before the task plus the WORKERS
                    // - 1 taken for it.
                    freeWorkers.release(WORKERS);
                } else {
                    workers.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                runTask(task);
                            } finally {
                                // Released in finally so the slot is freed even when the task
                                // throws.
                                freeWorkers.release();
                            }
                        }
                    });
                }
            }
        } catch (InterruptedException e) {
            // Interruption ends dispatching for good; tasks still queued never run.
            LogUtils.warn(TAG, "dispatcher interrupted");
        }
    }

    private static void runTask(BaseTask task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            // One failing task must not stop the queue.
            LogUtils.error(TAG, task.getName() + " failed: " + e);
        } finally {
            // finish runs after an exception too, so a repeatable task that threw can still be
            // executed again.
            task.finish();
        }
    }
}
