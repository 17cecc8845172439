package com.ss.union.applog;

import android.content.Context;

import com.bytedance.applog.a_2;
import com.ss.union.appid.TaskPriority;
import com.ss.union.core.util.NetUtils;

import lightgame.core.common.module.storage.db.PlayCountStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owner of the SDK's log thread (LogReaper) and its queue. The upload header carries the common
 * request parameters, and the device id once the applog SDK reports it. Every event is stored
 * (PlayCountStore) and followed by a flush, which uploads all stored events; events that fail to
 * upload stay stored for the next flush. In test mode an event is instead sent at once, as a
 * batch of its own, to the debug log, and never reaches the store.
 */
public final class AppLog {
    private static AppLog instance;

    private final Context context;
    private final BlockingQueue<LogMessage> queue = new LinkedBlockingQueue<>();
    private final LogReaper reaper;

    private AppLog(Context context) {
        this.context = context;
        // Built with an empty header; the common parameters are added just below, before the
        // thread starts.
        reaper = new LogReaper(context, new JSONObject(), queue);
        List<TaskPriority> params = new ArrayList<>();
        NetUtils.addCommonParams(params, true, true);
        Map<String, Object> header = new HashMap<>();
        for (TaskPriority param : params) {
            header.put(param.getName(), param.getValue());
        }
        reaper.addHeaderInfo(header);
        // Registered before start; the device id reaches the header later, whenever the applog SDK
        // reports it.
        a_2.addObserver(new a_2.IdObserver() {
            @Override
            public void onIdLoaded(String deviceId) {
                // The applog SDK has no install id to give.
                reaper.updateDeviceIds(deviceId, null);
            }
        });
        reaper.start();
    }

    /**
     * Starts the log thread for the SDK being set up; the thread of an earlier setup is stopped.
     */
    public static synchronized void start(Context context) {
        // The old thread is stopped first so that only one thread uploads the store.
        if (instance != null) {
            instance.reaper.shutdown();
        }
        instance = new AppLog(context.getApplicationContext());
    }

    /**
     * Queues an event for upload; with debug (test mode) it goes straight to the debug log.
     */
    public static void onEvent(JSONObject event, boolean debug) {
        // Read once so both branches use the same queue even if start replaces the instance
        // meanwhile; start must have run first.
        AppLog log = instance;
        if (debug) {
            EventBatch batch = new EventBatch();
            batch.events = new JSONArray().put(event);
            batch.timestamp = System.currentTimeMillis();
            EventMessage message = new EventMessage();
            message.batch = batch;
            log.queue.add(message);
        } else {
            // Stored before the flush is queued, so the flush finds this event.
            PlayCountStore.getInstance(log.context).insertEvent(event);
            // Each event queues its own flush, and each flush uploads every stored event.
            log.queue.add(new FlushMessage());
        }
    }
}
