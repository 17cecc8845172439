/*
 * Queue message asking LogReaper to upload stored events; it is skipped when sent is true.
 */
package com.ss.union.applog;

public class FlushMessage extends LogMessage {
    public LogEvent event;
    public volatile boolean sent = false;
}
