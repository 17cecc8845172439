/*
 * Checks the order in which the executor runs blocking tasks. A first LOW task starts, then waits
 * on a gate latch, which holds the queue. Five more tasks of mixed priority are queued behind it,
 * and the gate opens. All six record their names in a shared synchronized list and count down one
 * shared latch. The expected order is the first task, then HIGH tasks in the order they were
 * submitted, then NORMAL, then LOW.
 */
package com.ss.union.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.core.BaseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    /** Blocking, so the executor runs them one at a time in queue order. */
    private static class RecordingTask extends BaseTask {
        final List<String> order;
        /**
         * Counted down as run starts, so the test knows this task holds the executor.
         */
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch gate;
        final CountDownLatch finished;

        RecordingTask(String name, Priority priority, List<String> order, CountDownLatch gate, CountDownLatch finished) {
            super(name, priority);
            this.order = order;
            this.gate = gate;
            this.finished = finished;
        }

        @Override
        public boolean isBlocking() {
            return true;
        }

        @Override
        public void run() {
            running.countDown();
            try {
                // The await result is ignored: after 5 s the task goes on and records itself
                // anyway.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            order.add(getName());
            finished.countDown();
        }
    }

    @Test
    public void higherPriorityFirstThenFirstInFirstOut() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch gate = new CountDownLatch(1);
        // A count of zero lets the five queued tasks pass through run without waiting.
        CountDownLatch open = new CountDownLatch(0);
        // Six is the first task plus the five queued ones.
        CountDownLatch finished = new CountDownLatch(6);
        // The first task holds the queue while the others are queued behind it.
        RecordingTask first = new RecordingTask("first", BaseTask.Priority.LOW, order, gate, finished);
        first.execute();
        // The others are queued only once the first is running; otherwise the LOW first task would
        // be sorted among them rather than going first.
        assertTrue(first.running.await(5, TimeUnit.SECONDS));
        List<RecordingTask> tasks = Arrays.asList(
                new RecordingTask("low", BaseTask.Priority.LOW, order, open, finished),
                new RecordingTask("normal1", BaseTask.Priority.NORMAL, order, open, finished),
                new RecordingTask("high1", BaseTask.Priority.HIGH, order, open, finished),
                new RecordingTask("normal2", BaseTask.Priority.NORMAL, order, open, finished),
                new RecordingTask("high2", BaseTask.Priority.HIGH, order, open, finished));
        for (RecordingTask task : tasks) {
            task.execute();
        }
        gate.countDown();

        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "high1", "high2", "normal1", "normal2", "low"), order);
        // finished is counted down inside run, before the executor marks the task done, so the
        // test allows a short pause before checking isDone on high2.
        Thread.sleep(100);
        assertTrue(tasks.get(4).isDone());
    }
}
