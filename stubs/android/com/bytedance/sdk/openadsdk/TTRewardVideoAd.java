// Stand-in for the ad SDK's reward video ad: watched to the end, it verifies the requested reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Not skippable; when the video completes, onRewardVerify grants the reward name and amount of
 * the request, then onVideoComplete follows.
 */
public class TTRewardVideoAd extends VideoAdPlayer {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(StandInAd ad) {
        super(ad);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        play(activity);
    }

    /** The scene only labels the showing; it changes nothing in the stand-in. */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneDescription) {
        play(activity);
    }

    @Override
    boolean canSkip() {
        return false;
    }

    @Override
    void onShow() {
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    void onBarClick() {
        if (listener != null) {
            listener.onAdVideoBarClick();
        }
    }

    @Override
    void onComplete() {
        if (listener != null) {
            listener.onRewardVerify(true, ad.slot.rewardAmount, ad.slot.rewardName);
            listener.onVideoComplete();
        }
    }

    @Override
    void onSkip() {
        if (listener != null) {
            listener.onSkippedVideo();
        }
    }

    @Override
    void onClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
