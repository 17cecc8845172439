// Stand-in for the ad SDK's dispatch thread: queues events and hands them to the sender.
package com.bytedance.sdk.openadsdk.cache;

import android.os.HandlerThread;
import android.os.Handler;
import android.os.Message;

import com.bytedance.sdk.openadsdk.core.EventSender;

import java.util.List;

/**
 * Message 5 (sent first) flushes what the queue already holds; message 1 queues its item and
 * flushes. Items the sender does not accept stay queued for the next flush.
 */
public class DispatchWorker<T extends QueueItem> extends HandlerThread implements Handler.Callback {
    private final EventQueue<T> queue;
    private final EventSender<T> sender;
    private final WorkerCallback workerCallback;
    private final LoopCallback loopCallback;

    public DispatchWorker(EventQueue<T> queue, EventSender<T> sender, WorkerCallback workerCallback,
                          LoopCallback loopCallback) {
        super("ad_dispatch_worker");
        this.queue = queue;
        this.sender = sender;
        this.workerCallback = workerCallback;
        this.loopCallback = loopCallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        if (msg.what == 5) {
            if (loopCallback != null) {
                loopCallback.onLoopStart();
            }
        } else if (msg.what == 1) {
            queue.add((T) msg.obj);
        } else {
            return false;
        }
        List<T> items = queue.snapshot();
        if (!items.isEmpty()) {
            boolean sent = sender.send(items);
            if (sent) {
                queue.removeAll(items);
            }
            if (workerCallback != null) {
                workerCallback.onSent(items.size(), sent);
            }
        }
        return true;
    }

    public interface WorkerCallback {
        void onSent(int count, boolean success);
    }

    public interface LoopCallback {
        void onLoopStart();
    }
}
