/*
 * Worker thread that drains a BlockingQueue of LogMessage objects and uploads analytics events. A
 * FlushMessage whose sent flag is false makes it read the stored events from PlayCountStore, wrap
 * them with the shared header and a magic tag, and post them gzip-compressed to ApiPaths.LOG_PATH.
 * Those events are deleted from the store once the server answers success. An EventMessage posts
 * its batch straight to ApiPaths.DEBUG_LOG_PATH without touching the store. Header updates and
 * header serialization synchronize on this object, and shutdown sets a flag and then interrupts
 * the blocking take.
 */
package com.ss.union.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.NetUtils;
import com.ss.union.login.sdk.ApiPaths;
import lightgame.core.common.module.storage.db.PlayCountStore;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief 日志收割线程
 */
public class LogReaper extends Thread {
    /**
     * Volatile so that the value written by shutdown on another thread is seen by run after the
     * interrupt wakes it.
     */
    private volatile boolean stopped = false;
    private final Context context;
    /**
     * Kept by reference and changed by the synchronized update methods; every upload serializes
     * its state at that moment, under the same lock.
     */
    private final JSONObject header;
    private final BlockingQueue<LogMessage> eventQueue;
    /**
     * Read once at construction, so later changes to the LogUtils debug state do not affect this
     * thread.
     */
    private final boolean debug;

    /**
     * @brief 构造函数
     */
    LogReaper(Context context, final JSONObject header, final BlockingQueue<LogMessage> queue) {
        super("LogReaper");
        this.context = context;
        this.header = header;
        this.eventQueue = queue;
        this.debug = LogUtils.isDebug();
    }

    /**
     * @brief 获取存储端实例
     */
    private PlayCountStore getEventStore(Context context) {
        return PlayCountStore.getInstance(context);
    }

    /**
     * @brief 获取上报url
     */
    private String getSendUrl() {
        return ApiPaths.LOG_PATH;
    }

    /**
     * @brief 从数据库取出数据，上报到服务端
     */
    private void reportEvents() {
        //网络可用再进行上报
        if (!NetUtils.isNetworkAvailable(context)) {
            // With no network the events stay in the store for a later flush.
            return;
        }

        try {
            PlayCountStore eventDB = getEventStore(context);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("magic_tag", "ss_app_log");
            jsonObj.put("header", header);
            JSONArray jsonArray = eventDB.queryEvents();
            if (jsonArray.length() <= 0) {
                //无数据后提前推出，不发送空数据到服务端
                return;
            }
            jsonObj.put("event", jsonArray);
            String log;
            synchronized (this) {
                log = jsonObj.toString();
            }
            if (this.debug) {
                Log.e("LGAppLog", "sendEvent: log ---" + log);
            }
            boolean enabled = true;
            //最多尝试两次，仅在网络异常时重试
            for (int k = 0; k < 2; k++) {
                if (!enabled) {
                    break;
                }
                // Example: attempt one throws IOException, so enabled stays true; attempt two
                // returns true and the events are deleted. If attempt two also throws, the loop
                // ends and the events remain stored for the next flush.
                try {
                    enabled = postJson(getSendUrl(), log);
                    if (this.debug) {
                        Log.e("LGAppLog", "sendEvent:  the result of event for send is " + enabled);
                    }
                    if (enabled) {
                        // Uploaded: these events leave the store.
                        eventDB.deleteEvents(jsonArray);
                        break;
                    }
                } catch (IOException e) {
                    enabled = true;
                    continue;
                } catch (Throwable th) {
                    // Any failure other than IOException, such as an answer that is not JSON, is
                    // not retried.
                    enabled = false;
                    Log.e("LGAppLog", "send event exception: " + th);
                }
            }
        } catch (Exception e) {
            // Errors from building the JSON or reading the store are logged here, so the worker
            // thread keeps running.
            LogUtils.error("LGAppLog", "send event exception: " + e);
        }
    }

    /**
     * @brief 更新公共头中的设备id和安装id
     * @param deviceId device id
     * @param installId install id
     */
    synchronized void updateDeviceIds(String deviceId, String installId) {
        // The new values replace any earlier device_id and install_id in the header, and the next
        // upload sends them.
        try {
            this.header.put("device_id", deviceId);
            this.header.put("install_id", installId);
        } catch (Exception e) {
            if (this.debug) {
                LogUtils.error("LGAppLog", "updateDeviceIDAndInstallID exception: "
                        + e);
            }
        }
    }

    /**
     * @brief 线程主循环，不断消耗队列上传数据
     */
    @Override
    public void run() {
        // 循环直到被停止
        //noinspection InfiniteLoopStatement
        while (true) {
            try {
                // take blocks until a message arrives, and each message is handled completely
                // before the next one is taken.
                dispatch(eventQueue.take());
            } catch (InterruptedException e) {
                // Interrupted
                if (stopped) {
                    // An interrupt without the stopped flag is ignored and the loop waits again,
                    // so the thread ends only after shutdown.
                    return;
                }
            }
        }
    }

    /**
     * @brief 以 gzip 压缩 POST 上报数据，服务端返回成功时为 true
     */
    private boolean postJson(String url, String json) throws Throwable {
        // The body is the UTF-8 bytes of the JSON, sent gzip-compressed with a JSON content type,
        // and the response text comes back as a string.
        String response = NetUtils.post(url, json.getBytes("UTF-8"), NetUtils.CompressType.GZIP, "application/json; charset=utf-8");
        boolean result = false;
        // A null or empty answer counts as failure without throwing, so the caller does not retry
        // it.
        if (!(response == null || response.length() == 0)) {
            if (this.debug) {
                LogUtils.debug("LGAppLog", "app_log response: " + response);
            }
            // Text that is not a JSON object throws JSONException here, which reaches the caller
            // as a non-IO Throwable and stops further attempts.
            JSONObject responseJson = new JSONObject(response);
            // Success needs magic_tag "ss_app_log" and message "success"; for example
            // {"magic_tag":"ss_app_log","message":"fail"} gives false, and since optString returns
            // "" for absent keys, missing fields also give false.
            if ("ss_app_log".equals(responseJson.optString("magic_tag")) && "success".equals(responseJson.optString("message"))) {
                result = true;
            }
            if (result) {
                try {
                    long serverTime = responseJson.optLong("server_time");
                    if (serverTime > 0) {
                        // 服务器时间信息只被构造，未被使用
                        JSONObject timeJson = new JSONObject();
                        timeJson.put("server_time", serverTime);
                        timeJson.put("local_time", System.currentTimeMillis() / 1000);
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * @brief 添加主公共头
     */
    synchronized void addHeaderInfo(Map<String, Object> map) {
        try {
            // A null or empty map changes nothing; entries with an empty key or a null value are
            // skipped, and existing keys are overwritten.
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        this.header.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            // An exception part way through leaves in the header the entries that were already
            // put.
            LogUtils.warn("LGAppLog", "addHeaderInfo()"
                    + Log.getStackTraceString(e));
        }
    }

    /**
     * @brief
     *
     * @param oaid Open Anonymous Device Id
     */
    synchronized void updateOaid(String oaid) {
        try {
            this.header.put("oaid", oaid);
        } catch (Exception e) {
            LogUtils.error("LGAppLog", "updateOaid exception: " + e);
        }
    }

    /**
     * @brief 分发立即上报消息
     */
    private void dispatch(LogMessage logMessage) {
        if (logMessage == null) {
            return;
        }
        if (logMessage instanceof FlushMessage) {
            // A FlushMessage already marked sent is dropped without reading the store.
            if (!((FlushMessage) logMessage).sent) {
                reportEvents();
            }
        } else if (logMessage instanceof EventMessage) {
            EventMessage eventMessage = (EventMessage) logMessage;
            // Other LogMessage subclasses match neither branch and are ignored.
            sendEvent(eventMessage.batch);
        }
    }

    /**
     * @brief 立即发送
     */
    private void sendEvent(EventBatch batch) {
        if (batch == null) {
            return;
        }
        //网络可用再进行上报

        if (!NetUtils.isNetworkAvailable(context)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject();
            // Unlike reportEvents, this body has no magic_tag and omits the batch timestamp, and
            // because the batch is never stored it is lost if both attempts fail.
            jsonObj.put("header", header);
            jsonObj.put("event", batch.events);
            String log;
            synchronized (this) {
                log = jsonObj.toString();
            }
            boolean enabled = true;
            for (int k = 0; k < 2; k++) {
                if (!enabled) {
                    break;
                }
                try {
                    // Same retry rule as in reportEvents: a second attempt is made only after an
                    // IOException.
                    enabled = postJson(ApiPaths.DEBUG_LOG_PATH, log);
                    if (enabled) {
                        break;
                    }
                } catch (IOException e) {
                    enabled = true;
                    continue;
                } catch (Throwable th) {
                    enabled = false;
                    Log.e("LGAppLog", "send event exception: " + th);
                }
            }
        } catch (Exception e) {
            LogUtils.error("LGAppLog", "send event exception: " + e);
        }
    }

    /**
     * @brief 停止这个收割线程
     */
    public void shutdown() {
        // The flag is set before the interrupt, so run already sees stopped as true when the
        // interrupt wakes it.
        stopped = true;
        this.interrupt();
    }
}
