/*
 * Declares the public contract for a full-screen ad: callers can attach a download listener and an
 * event listener, toggle muting, and show the ad on an activity. Show, close, click, skip,
 * completion and error events arrive through the nested listener.
 */
package com.ss.union.sdk.ad.callback;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.ss.union.sdk.callback.DownloadListener;

/**
 * 全屏广告对外接口
 */
public interface FullScreenAd extends AdInteractionConstants {

    void setDownloadListener(DownloadListener downloadListener);

    void setAdData(FullScreenAdListener listener);

    @MainThread
    void showAd(Activity activity);

    /**
     * A variant of showAd that also passes a scene constant from the underlying ad library and a
     * free-text scene description.
     */
    void showAdWithScenes(Activity activity, TTAdConstant.RitScenes scenes, String sceneDesc);

    void setMuted(boolean muted);

    InteractionType getInteractionType();

    interface FullScreenAdListener {
        void onAdShow(); // 广告展示

        void onAdClose(); // 广告关闭

        void onAdClick(); // 广告点击

        void onAdSkip(); // 广告跳过

        void onVideoComplete(); // 视频播放完成

        void onAdError(); // 广告出错
    }
}
