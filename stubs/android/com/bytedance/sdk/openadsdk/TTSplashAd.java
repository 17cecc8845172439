// Stand-in for the ad SDK's splash ad: a full-screen view with a skip mark and a countdown.
package com.bytedance.sdk.openadsdk;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Once the splash view is shown, onAdShow is reported and the ad runs for SHOW_MILLIS; then
 * onAdTimeOver, unless the skip mark was tapped first (onAdSkip). A tap on the ad is onAdClicked.
 */
public class TTSplashAd {
    static final long SHOW_MILLIS = 3000;

    private final FrameLayout splashView;

    TTSplashAd(StandInAd ad) {
        this.splashView = new FrameLayout(ad.context);
        splashView.addView(ad.makeView());
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        final FrameLayout view = splashView;
        final TextView skip = new TextView(view.getContext());
        skip.setText("Skip");
        final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        };
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.removeCallbacks(timeOver);
                listener.onAdSkip();
            }
        });
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, StandInAd.INTERACTION_LANDING_PAGE);
            }
        });
        StandInAd.whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, StandInAd.INTERACTION_LANDING_PAGE);
                view.postDelayed(timeOver, SHOW_MILLIS);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
