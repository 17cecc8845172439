// Stand-in for the ad SDK's reward video ad: watched to the end, it verifies the requested reward.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Not skippable; when the video completes, onRewardVerify grants the reward name and amount of
 * the request, then onVideoComplete follows.
 */
public class TTRewardVideoAd extends VideoAdPlayer {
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
    void onComplete() {
        if (listener != null) {
            ((RewardAdInteractionListener) listener).onRewardVerify(true, ad.slot.rewardAmount, ad.slot.rewardName);
        }
        super.onComplete();
    }

    public interface RewardAdInteractionListener extends Listener {
        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
