package com.ss.union.applog;

import org.json.JSONArray;

/**
 * events becomes the "event" array of an immediate upload; a null batch is dropped.
 */
public class EventBatch {
    /**
     *
     *  定义数据结构，需要包含 timestamps 与 events
     */

    public JSONArray events;
    public long timestamp;
}
