// Stand-in for the ad SDK's native (self-rendered) ad: its content, click/show reporting and dislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app draws the ad from these getters and registers its views: clicks on them are reported
 * as clicks, and the container's first showing as onAdShow.
 */
public class TTNativeAd {
    private final StandInAd ad;
    private final List<FilterWord> filterWords;
    private TTAppDownloadListener downloadListener;

    TTNativeAd(StandInAd ad) {
        this.ad = ad;
        this.filterWords = ad.filterWords();
    }

    public String getTitle() {
        return ad.title();
    }

    public String getDescription() {
        return ad.description();
    }

    public String getButtonText() {
        return "Open";
    }

    public String getSource() {
        return ad.slot.codeId;
    }

    public TTImage getIcon() {
        return new TTImage(ad.slot.imageWidth / 4, ad.slot.imageWidth / 4, "stand-in://icon/" + ad.slot.codeId + ".png");
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(ad.image());
    }

    /** Picture ads: no video, so no cover and no video view. */
    public TTImage getVideoCoverImage() {
        return null;
    }

    public View getAdView() {
        return null;
    }

    public int getInteractionType() {
        return StandInAd.INTERACTION_LANDING_PAGE;
    }

    /** The accepted native ad type of the request. */
    public int getImageMode() {
        return ad.slot.nativeAdType;
    }

    /** The native ad type the request asked for. */
    public int getNativeAdType() {
        return ad.slot.nativeAdType;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return ad.mediaExtraInfo();
    }

    /** The small "ad" mark drawn in a corner of the ad: a plain grey square. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity, filterWords);
    }

    public TTAdDislike getDislikeDialog(TTDislikeDialogAbstract dialog) {
        return new TTAdDislike(dialog);
    }

    /** Nothing is downloading, so the listener hears the idle state. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
        listener.onIdle();
    }

    public DownloadStatusController getDownloadStatusController() {
        return new DownloadStatusController() {
            @Override
            public void changeDownloadStatus() {
                reportIdle();
            }

            @Override
            public void cancelDownload() {
                reportIdle();
            }
        };
    }

    private void reportIdle() {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    public void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.singletonList(clickView), null, null, listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    /**
     * A click on a click view is onAdClicked, on a creative view onAdCreativeClick; the dislike
     * view opens the dislike dialog (over the download activity, when one was given).
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity host = (Activity) v.getContext();
                    getDislikeDialog(host).showDislikeDialog();
                }
            });
        }
        StandInAd.whenShown(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    /** Start/pause and cancel of an app download of the ad. */
    public interface DownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }
}
