// Stand-in for the ad SDK's full-screen video player screen, shared by the full-screen and reward video ads.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plays the "video" (the ad's text, no footage) for PLAY_MILLIS in a full-screen dialog over the
 * activity: onAdShow when it appears, onVideoComplete when the time is up, onAdClose when the
 * user closes it. While it plays, the button skips it (where the ad allows) and the download bar
 * (the ad's text) reports a bar click.
 */
abstract class VideoAdPlayer {
    static final long PLAY_MILLIS = 5000;

    final StandInAd ad;
    /** The ad's listener, set through the ad's own setter. */
    Listener listener;
    private boolean muted;

    VideoAdPlayer(StandInAd ad) {
        this.ad = ad;
    }

    public int getInteractionType() {
        return StandInAd.INTERACTION_LANDING_PAGE;
    }

    /** There is no footage and so no sound: a muted player says so on its screen. */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** Nothing is downloading, so the listener hears the idle state. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        listener.onIdle();
    }

    void play(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView bar = ad.makeView();
        if (muted) {
            bar.append("\n(muted)");
        }
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        });
        final Button button = new Button(activity);
        button.setText("Skip");
        button.setEnabled(canSkip());
        root.addView(bar);
        root.addView(button);
        dialog.setContentView(root);

        final boolean[] ended = {false};
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                ended[0] = true;
                button.setText("Close");
                button.setEnabled(true);
                onComplete();
            }
        };
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended[0]) {
                    button.removeCallbacks(complete);
                    ended[0] = true;
                    button.setText("Close");
                    if (listener != null) {
                        listener.onSkippedVideo();
                    }
                    return;
                }
                dialog.dismiss();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
        button.postDelayed(complete, PLAY_MILLIS);
    }

    abstract boolean canSkip();

    void onComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    /** What each video ad's listener hears; the ads' listener interfaces extend it. */
    interface Listener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
