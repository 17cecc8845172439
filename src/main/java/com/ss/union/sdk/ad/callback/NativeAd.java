/*
 * Declares the public contract for a feed ad. It exposes creative content such as title,
 * description, images, logo and button text so the app can render the ad itself. The app registers
 * its own container and clickable views so that clicks, creative clicks and impressions come back
 * through NativeAdInteractionListener. Dislike dialogs are returned inside DislikeDialogWrapper.
 */
package com.ss.union.sdk.ad.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.ss.union.sdk.ad.dislike.DislikeDialogWrapper;
import com.ss.union.sdk.callback.DownloadListener;
import com.ss.union.sdk.model.FilterOption;
import com.ss.union.sdk.model.ImageInfo;

import java.util.List;
import java.util.Map;

/**
 * 信息流广告对外接口
 */
public interface NativeAd extends AdInteractionConstants {

    void setDownloadListener(DownloadListener downloadListener);

    Bitmap getAdImage();

    /**
     * 注册容器
     *
     * @param container     容器
     * @param clickViews    可点击的View
     * @param creativeViews 用于标记图片、视频关键创意（包含icon、title、desc等）
     * @param listener      广告交互回调
     */
    void registerClickViews(@NonNull ViewGroup container, @NonNull List<View> clickViews,
                            @Nullable List<View> creativeViews, NativeAdInteractionListener listener);

    /**
     * A single-view form of registration that takes one clickable view instead of a list and no
     * creative views.
     */
    void registerView(@NonNull ViewGroup container, @NonNull View clickView, NativeAdInteractionListener listener);

    /**
     * 注册容器
     */
    void registerViewWithCreative(@NonNull ViewGroup container, @NonNull List<View> clickViews,
                                  @Nullable List<View> creativeViews, @Nullable View logoIconView,
                                  NativeAdInteractionListener listener);

    String getTitle();

    String getDescription();

    String getSource();

    /** 获取图片宽度 **/
    int getImageWidth();

    /** 获取图片高度 **/
    int getImageHeight();

    int getAdType();

    String getButtonText();

    /**
     * 展示 dislike 对话框
     *
     * @param activity
     */
    void showDislikeDialog(@NonNull Activity activity);

    InteractionType getInteractionType();

    int getImageMode();

    List<FilterOption> getImageList();

    /**
     * Despite the method name, the return type is NativeAdActionListener, the nested click and
     * dismiss callback interface.
     */
    NativeAdActionListener getVideoController();

    View getAdView();

    /**
     * May return null, so callers must check the result before drawing a logo.
     */
    @Nullable
    ImageInfo getAdLogo();

    /**
     * Returns a single image's info, as opposed to getAdInfoList below, which serves group-image
     * ads.
     */
    ImageInfo getAdInfo();

    /**
     * 获取组图list
     */
    List<ImageInfo> getAdInfoList();

    Map<String, Object> getExtraInfo();

    /**
     * A two-method hook for click and dismiss, separate from NativeAdInteractionListener, which
     * also reports impressions and creative clicks.
     */
    interface NativeAdActionListener {
        /**
         * 点击事件
         */
        void onAdClicked();

        void onAdDismissed();
    }

    /**
     * 广告交互回调
     */
    interface NativeAdInteractionListener {
        /**
         * 广告点击回调
         */
        void onAdClick(View view, NativeAd ad);

        /**
         * 广告创意主动点击回调
         */
        void onAdCreativeClick(View view, NativeAd ad);

        /**
         * 广告展示回调
         */
        void onAdShow(NativeAd ad);
    }


    /**
     * Builds the built-in dislike dialog for the given activity; call show() on the returned
     * wrapper to display it, and set a DislikeCallback on it to receive the user's choice.
     */
    DislikeDialogWrapper getDislikeDialog(Activity activity);

    /**
     * 通过自定义 dislike 对话框获取
     */
    DislikeDialogWrapper getDislikeDialogForAd(TTDislikeDialogAbstract dislike);

}
