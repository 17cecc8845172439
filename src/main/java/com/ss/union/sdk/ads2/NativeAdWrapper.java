/*
 * Adapts one SDK TTNativeAd to the NativeAd interface, so callers read its text, images, filter
 * words and interaction type and register views without handling SDK types. Methods check the
 * wrapped ad for null and then fall back to a neutral result: an empty string, 0, an empty list,
 * UNKNOWN or null, and void methods make no SDK call. SDK images and filter words are converted on
 * each call into new ImageInfo and FilterOption objects. SDK click, show and download callbacks
 * reach the caller's listeners through small adapters, and the interaction adapter wraps each ad
 * it reports in a new NativeAdWrapper.
 */
package com.ss.union.sdk.ads2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.callback.AdInteractionConstants;
import com.ss.union.sdk.ad.callback.NativeAd;
import com.ss.union.sdk.ad.dislike.DislikeDialogWrapper;
import com.ss.union.sdk.callback.DownloadListener;
import com.ss.union.sdk.model.FilterOption;
import com.ss.union.sdk.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeAdWrapper implements NativeAd {
    /**
     * The one SDK ad that every method reads; it is assigned only in the constructor and may be
     * null, so methods check it before use.
     */
    private TTNativeAd nativeAd;

    /**
     * Package-private, so wrappers are built inside this package, including by the interaction
     * adapter for every event it relays.
     */
    NativeAdWrapper(TTNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    @Nullable
    public ImageInfo getAdLogo() {
        if (nativeAd == null) {
            return null;
        }
        // Uses the ad's video cover image, wrapped in ImageInfo; the result is null when there is
        // no ad or no cover.
        TTImage cover = nativeAd.getVideoCoverImage();
        return cover == null ? null : new ImageInfo(cover);
    }

    @Override
    public DislikeDialogWrapper getDislikeDialog(Activity activity) {
        if (nativeAd == null) {
            return null;
        }
        // Each call asks the SDK for a dislike dialog bound to the given activity and wraps it in
        // a new DislikeDialogWrapper.
        return new DislikeDialogWrapper(nativeAd.getDislikeDialog(activity));
    }

    @Override
    public void registerView(@NonNull ViewGroup container, @NonNull View clickView, final NativeAdInteractionListener callback) {
        if (nativeAd == null) {
            return;
        }
        // The adapter turns SDK click, creative-click and show events into calls on callback.
        nativeAd.registerViewForInteraction(container, clickView, new NativeAdInteractionAdapter(callback));
    }

    @Override
    public void setDownloadListener(final DownloadListener listener) {
        // Without an ad or a listener the call returns early, so no SDK download listener is
        // installed.
        if (nativeAd == null || listener == null) {
            return;
        }
        // Each SDK download event is forwarded to listener with the same arguments and no
        // filtering.
        nativeAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                listener.onIdle();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                listener.onDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                listener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                listener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                listener.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                listener.onInstalled(fileName, appName);
            }
        });
    }

    @Override
    public Bitmap getAdImage() {
        if (nativeAd == null) {
            return null;
        }
        // Returns the SDK's logo bitmap directly rather than an ImageInfo.
        return nativeAd.getAdLogo();
    }

    @Override
    public void showDislikeDialog(@NonNull Activity hostActivity) {
        if (nativeAd == null) {
            return;
        }
        // Builds a dislike dialog for hostActivity and shows it at once; the dialog object is not
        // kept.
        nativeAd.getDislikeDialog(hostActivity).showDislikeDialog();
    }

    @Override
    public String getTitle() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getTitle();
    }

    @Override
    public String getDescription() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getDescription();
    }

    @Override
    public String getSource() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getSource();
    }

    @Override
    public int getImageWidth() {
        // Width of the first listed image, or 0 when there is no ad or the image list is null or
        // empty; getImageHeight follows the same rule.
        TTImage image = firstImage();
        return image == null ? 0 : image.getWidth();
    }

    @Override
    public int getImageHeight() {
        TTImage image = firstImage();
        return image == null ? 0 : image.getHeight();
    }

    @Override
    public int getAdType() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getNativeAdType();
    }

    @Override
    public String getButtonText() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getButtonText();
    }

    /**
     * The ad's main picture (the first of its image list), or null.
     */
    private TTImage firstImage() {
        List<TTImage> images = nativeAd == null ? null : nativeAd.getImageList();
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    @Override
    public ImageInfo getAdInfo() {
        if (nativeAd == null) {
            return null;
        }
        // Unlike getAdLogo, this wraps the icon even when it is null, so the result is non-null
        // whenever an ad exists and then reads as an empty ImageInfo.
        return new ImageInfo(nativeAd.getIcon());
    }

    @Override
    public List<ImageInfo> getAdInfoList() {
        // A new list is built on each call, with one ImageInfo per SDK image in the same order; it
        // is empty, never null, when the ad or its list is missing.
        ArrayList<ImageInfo> list = new ArrayList<>();
        if (nativeAd == null) {
            return list;
        }
        List<TTImage> images = nativeAd.getImageList();
        if (images == null) {
            return list;
        }
        for (TTImage image : images) {
            list.add(new ImageInfo(image));
        }
        return list;
    }

    @Override
    public AdInteractionConstants.InteractionType getInteractionType() {
        if (nativeAd == null) {
            return AdInteractionConstants.InteractionType.UNKNOWN;
        }
        // fromCode maps the SDK's integer interaction type onto the enum.
        return AdInteractionConstants.InteractionType.fromCode(nativeAd.getInteractionType());
    }

    @Override
    public int getImageMode() {
        if (nativeAd == null) {
            return 0;
        }
        return nativeAd.getImageMode();
    }

    @Override
    public List<FilterOption> getImageList() {
        // Collects the ad's filter words, not its images: one FilterOption tree per word, in
        // order, and an empty list when there is no ad or no word list.
        ArrayList<FilterOption> list = new ArrayList<>();
        if (nativeAd == null) {
            return list;
        }
        List<FilterWord> filterWords = nativeAd.getFilterWords();
        if (filterWords == null) {
            return list;
        }
        for (FilterWord filterWord : filterWords) {
            list.add(new FilterOption(filterWord));
        }
        return list;
    }

    @Override
    public NativeAdActionListener getVideoController() {
        // Returns a new listener on each call. Both methods look up the download status controller
        // only when invoked, so they act on the ad's current controller and do nothing if the ad
        // or the controller is null.
        return new NativeAdActionListener() {
            @Override
            public void onAdClicked() {
                if (nativeAd == null||nativeAd.getDownloadStatusController() == null) {
                    return;
                }
                nativeAd.getDownloadStatusController().changeDownloadStatus();
            }

            @Override
            public void onAdDismissed() {
                if (nativeAd == null||nativeAd.getDownloadStatusController() == null) {
                    return;
                }
                // Dismissal cancels the download through the same controller.
                nativeAd.getDownloadStatusController().cancelDownload();
            }
        };
    }

    @Override
    public View getAdView() {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAdView();
    }

    @Override
    public Map<String, Object> getExtraInfo() {
        if (nativeAd == null) {
            // Returns null rather than an empty map when there is no ad, so callers must check.
            return null;
        }
        return nativeAd.getMediaExtraInfo();
    }

    @Override
    public DislikeDialogWrapper getDislikeDialogForAd(TTDislikeDialogAbstract dislikeDialogAbstract) {
        if (nativeAd == null) {
            return null;
        }
        // Same as getDislikeDialog, but the dialog is built from a caller-supplied implementation
        // instead of an activity.
        return new DislikeDialogWrapper(nativeAd.getDislikeDialog(dislikeDialogAbstract));
    }

    @Override
    public void registerClickViews(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, NativeAdInteractionListener callback) {
        if (nativeAd == null) {
            return;
        }
        // Registers several click views plus optional creative views, and routes SDK events to
        // callback through the same adapter as registerView.
        nativeAd.registerViewForInteraction(container, clickViews, creativeViews, new NativeAdInteractionAdapter(callback));
    }

    @Override
    public void registerViewWithCreative(@NonNull ViewGroup container, @NonNull List<View> clickViews, @Nullable List<View> creativeViews, @Nullable View dislikeView, NativeAdInteractionListener callback) {
        if (nativeAd == null) {
            return;
        }
        // Also passes dislikeView to the SDK, alongside the click and creative lists.
        nativeAd.registerViewForInteraction(container, clickViews, creativeViews, dislikeView, new NativeAdInteractionAdapter(callback));
    }

    /**
     * A new adapter is made for each register call, so each registration keeps its own callback.
     */
    private class NativeAdInteractionAdapter implements TTNativeAd.AdInteractionListener {
        private NativeAdInteractionListener callback;


        public NativeAdInteractionAdapter(NativeAdInteractionListener callback) {
            this.callback = callback;
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            callback.onAdClick(view, new NativeAdWrapper(ad));
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            callback.onAdCreativeClick(view, new NativeAdWrapper(ad));
        }

        @Override
        public void onAdShow(final TTNativeAd ad) {
            callback.onAdShow(new NativeAdWrapper(ad));
        }
    }
}
