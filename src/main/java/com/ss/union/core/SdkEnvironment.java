/*
 * Gives access to the app's id, channel, name, Context and version code, and receives TaskPriority
 * result lists.
 */
package com.ss.union.core;

import android.content.Context;

import com.ss.union.appid.TaskPriority;

import java.util.List;

public interface SdkEnvironment {
    String getAppId();

    Context getContext();

    String getChannel();

    String getAppName();

    int getVersionCode();

    void dispatchResults(List<TaskPriority> results, boolean background);
}
