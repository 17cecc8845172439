// Stand-in for the ad SDK's dispatch thread, part of the ad service: it takes the dispatcher's
// messages and sends nothing.
package com.bytedance.sdk.openadsdk.cache;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.sdk.openadsdk.core.EventSender;

public class DispatchWorker<T extends QueueItem> extends HandlerThread implements Handler.Callback {
    public DispatchWorker(EventQueue<T> queue, EventSender<T> sender, WorkerCallback workerCallback,
                          LoopCallback loopCallback) {
        super("ad_dispatch_worker");
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    public interface WorkerCallback {
    }

    public interface LoopCallback {
    }
}
