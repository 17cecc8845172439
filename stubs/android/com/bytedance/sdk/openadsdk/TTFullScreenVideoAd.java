// Stand-in for the ad SDK's full-screen video ad (skippable).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd extends VideoAdPlayer {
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

    public interface FullScreenVideoAdInteractionListener extends Listener {
    }
}
