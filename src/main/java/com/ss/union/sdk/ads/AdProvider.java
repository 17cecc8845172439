/*
 * Declares the contract an ad provider must meet: load methods take a config object or an SDK
 * AdSlot and deliver their result asynchronously, either through the SDK's own listeners or
 * through the nested callback interfaces. Show methods take an Activity plus an ad object that a
 * load already produced. Each nested callback pairs one success method with onError(code,
 * message), and all of those are marked for the main thread.
 */
package com.ss.union.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ss.union.sdk.ad.callback.FullScreenAd;
import com.ss.union.sdk.ad.callback.NativeAd;
import com.ss.union.sdk.ad.callback.RewardVideoAd;
import com.ss.union.sdk.callback.IdleListener;
import com.ss.union.sdk.config.BannerConfig;
import com.ss.union.sdk.config.FullScreenVideoConfig;
import com.ss.union.sdk.config.RewardVideoConfig;

import java.util.List;

public interface AdProvider {

    /**
     * Results arrive through the SDK's splash listener, not through SplashAdCallback below; the
     * timeout is passed as a bare int.
     */
    void loadSplashAd2(@NonNull Context context,
                       AdSlot adSlot,
                       @NonNull TTAdNative.SplashAdListener callback, int timeout);

    void loadRewardVideoAd2(RewardVideoConfig rewardVideoConfig,
                            @NonNull RewardAdCallback callback);

    void loadNativeAd2(BannerConfig bannerConfig,
                       @NonNull NativeAdCallback callback);

    @Deprecated
    void loadFeedAd(FullScreenVideoConfig fullScreenAdConfig,
                    FeedAdCallback callback);

    /**
     * The TTSplashAd comes from a loadSplashAd2 result, so a splash load must finish before this
     * call.
     */
    void showSplashAd(@NonNull Activity activity,
                      TTSplashAd ttSplashAd,
                      @NonNull TTSplashAd.AdInteractionListener listener);

    @Deprecated
    void showExpressAd(@NonNull Activity activity,
                       TTNativeExpressAd ad,
                       TTNativeExpressAd.ExpressAdInteractionListener listener,
                       TTAdDislike.DislikeInteractionCallback callback);

    boolean canShowAd(Context context, IdleListener listener);

    void loadExpressAd(@NonNull Context context, AdSlot adSlot, @NonNull TTAdNative.NativeExpressAdListener listener);

    interface SplashAdCallback {
        @MainThread
        void onSplashLoaded(TTSplashAd splashAd);

        @MainThread
        void onError(int code, String message);

        void onAdTimeout();
    }

    interface RewardAdCallback {
        @MainThread
        void onRewardLoaded(RewardVideoAd rewardVideoAd);

        @MainThread
        void onError(int code, String message);

    }

    interface FeedAdCallback {
        @MainThread
        void onFeedLoaded(FullScreenAd fullScreenAd);

        @MainThread
        void onError(int code, String message);
    }

    /**
     * The success method receives a list, so one load can hand back several native ads at once.
     */
    interface NativeAdCallback {
        @MainThread
        void onNativeLoaded(List<NativeAd> nativeAds);

        @MainThread
        void onError(int code, String message);
    }
}
