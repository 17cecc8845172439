package com.ss.union.applog;

/**
 * @brief 给log的线程添加消息(消息)
 */
public abstract class LogMessage {
    // Marker object
}
