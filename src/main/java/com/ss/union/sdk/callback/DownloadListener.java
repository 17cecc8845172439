/*
 * Callback for an app download's life cycle: idle, in progress, paused, failed, finished and
 * installed, with byte counts and file and app names. NativeAdWrapper relays SDK download events
 * to it one for one.
 */
package com.ss.union.sdk.callback;

public interface DownloadListener {


    void onIdle();


    void onDownloadActive(long totalBytes, long currBytes, String fileName,
                          String appName);


    void onDownloadFinished(long totalBytes, String fileName, String appName);


    void onInstalled(String fileName, String appName);


    void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                          String appName);


    void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                          String appName);
}
