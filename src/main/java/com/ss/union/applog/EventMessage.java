/*
 * Queue message whose EventBatch LogReaper posts straight away, without storing it.
 */
package com.ss.union.applog;

/**
 * @brief 数据上报消息
 */
public class EventMessage extends LogMessage {
    public EventBatch batch;
}
