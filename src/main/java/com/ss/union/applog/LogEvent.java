package com.ss.union.applog;

/**
 * An app-log event that asks the log thread to flush.
 */
public class LogEvent {
}
