// Stand-in for the ad SDK's express (SDK-rendered) ad: render() builds the ad view and reports it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * render() reports onRenderSuccess with a view the size of the requested image (in dp, as the
 * real SDK reports it); the view reports its showing and clicks, and its close mark opens the
 * dislike dialog over the activity given with the dislike callback.
 */
public class TTNativeExpressAd {
    private final StandInAd ad;
    private ExpressAdInteractionListener listener;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(StandInAd ad) {
        this.ad = ad;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                final FrameLayout view = new FrameLayout(ad.context);
                view.addView(ad.makeView());
                TextView close = new TextView(ad.context);
                close.setText("\u00d7");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dislikeActivity == null) {
                            return;
                        }
                        TTAdDislike dislike = new TTAdDislike(dislikeActivity, ad.filterWords());
                        dislike.setDislikeInteractionCallback(dislikeCallback);
                        dislike.showDislikeDialog();
                    }
                });
                view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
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
                    }
                });
                float density = ad.context.getResources().getDisplayMetrics().density;
                // Rendering always succeeds in the stub and onRenderFail is never called, unlike
                // the SDK, whose rendering can fail.
                listener.onRenderSuccess(view, ad.slot.imageWidth / density, ad.slot.imageHeight / density);
            }
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
