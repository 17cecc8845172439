// Stand-in for the ad SDK's full-screen video ad (skippable).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd extends VideoAdPlayer {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(StandInAd ad) {
        super(ad);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        play(activity);
    }

    /** The scene only labels the showing; it changes nothing in the stand-in. */
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String sceneDescription) {
        play(activity);
    }

    @Override
    boolean canSkip() {
        return true;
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

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
