/*
 * Adapts the SDK's TTRewardVideoAd to the RewardVideoAd interface, forwarding show, mute and
 * listener calls to the single wrapped ad and reporting "reward" events through EventLogger along
 * the way. The wrapped ad is set once by the package-private constructor and never replaced. SDK
 * callbacks are translated one by one onto the game-facing listeners, with a few renamed. Only
 * getInteractionType and setDownloadListener check the ad for null; every other method calls it
 * directly.
 */
package com.ss.union.sdk.ads2;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.sdk.ad.callback.AdInteractionConstants;
import com.ss.union.sdk.ad.callback.RewardVideoAd;
import com.ss.union.sdk.callback.DownloadListener;
import com.ss.union.login.sdk.event.EventLogger;
import lightgame.common.base.log.core.LightGameLogger;

public class RewardVideoAdWrapper implements RewardVideoAd {

    private TTRewardVideoAd ad;

    RewardVideoAdWrapper(TTRewardVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public AdInteractionConstants.InteractionType getInteractionType() {
        // A null ad yields UNKNOWN. Otherwise the SDK's integer interaction code is converted
        // through fromCode.
        return ad == null ? AdInteractionConstants.InteractionType.UNKNOWN : AdInteractionConstants.InteractionType.fromCode(ad.getInteractionType());
    }

    @Override
    @MainThread
    public void showAd(Activity activity) {
        LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        // The "ad_show" event is reported right after the show request returns, before the SDK
        // confirms display; that confirmation is logged separately in onAdShow.
        ad.showRewardVideoAd(activity);
        EventLogger.reportAdEvent("ad_show", null, "reward", -1);
    }

    @Override
    public void setDownloadListener(final DownloadListener downloadListener) {
        // A null ad or a null listener makes this a no-op, so the SDK ad receives no new download
        // listener.
        if (ad == null || downloadListener == null) {
            return;
        }
        // Each SDK download callback is forwarded with its arguments unchanged. The listener is
        // final so that these anonymous methods can capture it.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                downloadListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                downloadListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                downloadListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                downloadListener.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                downloadListener.onInstalled(fileName, appName);
            }

            @Override
            public void onIdle() {
                downloadListener.onIdle();
            }
        });
    }

    @Override
    public void setAdData(final RewardVideoAdListener listener) {

        // The ad and the listener must both be non-null: the ad is dereferenced here, and the
        // listener is called from every callback. onAdVideoBarClick maps to onAdClick and
        // onSkippedVideo maps to onSkip.
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
                // The listener runs before the event is reported, so an exception thrown by the
                // listener skips the report. onVideoError reports this same event name with 0
                // instead of 1.
                EventLogger.reportAdEvent("ad_show_callback", null, "reward", 1);
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
                // The close event is reported after the listener has handled the close.
                EventLogger.reportAdEvent("ad_close", null, "reward", -1);

            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                listener.onVideoError();
                EventLogger.reportAdEvent("ad_show_callback", null, "reward", 0);

            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // The verification flag, amount and name are passed through without any check in
                // this method.
                listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkip();
            }
        });
    }

    @Override
    public void setMuted(boolean muted) {
        ad.setMuted(muted);
    }

    @Override
    public void showAdWithScenes(Activity activity, TTAdConstant.RitScenes scenes, String sceneDescription) {
        LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        // This does the same as showAd but passes the scene and its description to the SDK. It logs the
        // same "ad_show" event.
        ad.showRewardVideoAd(activity, scenes, sceneDescription);
        EventLogger.reportAdEvent("ad_show", null, "reward", -1);
    }
}
