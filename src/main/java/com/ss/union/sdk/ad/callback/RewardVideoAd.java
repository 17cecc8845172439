/*
 * Declares the public contract for a rewarded video ad, with the same show, scene, muting and
 * download-listener methods as FullScreenAd, but with a listener that also reports the reward
 * outcome.
 */
package com.ss.union.sdk.ad.callback;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.ss.union.sdk.callback.DownloadListener;

/**
 * 激励广告对外接口
 */
public interface RewardVideoAd extends AdInteractionConstants {

    @MainThread
    void showAd(Activity activity);

    void showAdWithScenes(Activity activity, TTAdConstant.RitScenes scenes, String sceneDesc);

    void setDownloadListener(DownloadListener downloadListener);

    void setAdData(RewardVideoAdListener videoAdListener);

    void setMuted(boolean muted);

    InteractionType getInteractionType();

    interface RewardVideoAdListener {
        void onAdShow();

        /**
         * rewardVerify tells whether the reward was confirmed, and rewardAmount and rewardName
         * describe what to grant.
         */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName); // 激励视频奖励回调

        void onAdClose();

        void onAdClick();

        void onVideoComplete(); //视频播放完成

        void onVideoError();

        void onSkip();
    }

}
