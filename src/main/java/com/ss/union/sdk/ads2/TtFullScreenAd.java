/*
 * Wraps a loaded full-screen video ad from the SDK behind the game's own full-screen ad interface.
 * Instances are created by the load listener when the SDK reports a load. Both show methods ask
 * the SDK to show the ad and then log an ad_show event. The listener setters turn SDK download and
 * interaction callbacks into calls on the game's listeners, and also log show and close events.
 */
package com.ss.union.sdk.ads2;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.ad.callback.AdInteractionConstants;
import com.ss.union.sdk.ad.callback.FullScreenAd;
import com.ss.union.sdk.callback.DownloadListener;
import lightgame.common.base.log.core.LightGameLogger;

public class TtFullScreenAd implements FullScreenAd {


  private TTFullScreenVideoAd ad;

  TtFullScreenAd(TTFullScreenVideoAd ad) {
    this.ad = ad;
  }

  @Override
  public AdInteractionConstants.InteractionType getInteractionType() {
    // With no SDK ad the type is UNKNOWN. Otherwise the SDK's numeric code is mapped through
    // fromCode.
    if (ad == null) {
      return AdInteractionConstants.InteractionType.UNKNOWN;
    }
    return AdInteractionConstants.InteractionType.fromCode(ad.getInteractionType());
  }

  /**
   * Must run on the main thread, as annotated. The show event is logged after the SDK has been
   * asked to show the ad.
   */
  @Override
  @MainThread
  public void showAd(Activity activity) {
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
    ad.showFullScreenVideoAd(activity);
    EventLogger.logEvent("ad_show", null, "full", -1);
  }

  @Override
  public void setDownloadListener(final DownloadListener listener) {
    // Nothing is registered when either the ad or the listener is missing; every download event is
    // otherwise passed through unchanged.
    if (ad == null || listener == null) {
      return;
    }
    ad.setDownloadListener(new TTAppDownloadListener() {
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

      @Override
      public void onIdle() {
        listener.onIdle();
      }
    });
  }

  @Override
  public void setAdData(final FullScreenAdListener listener) {
    if (ad == null) {
      return;
    }
    // The SDK's bar-click becomes onAdClick and a skipped video becomes onAdSkip. Completion is
    // forwarded without logging.
    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
      @Override
      public void onAdShow() {
        listener.onAdShow();
        // The show is logged with 1 after the caller's listener returns, and the close is logged
        // the same way below.
        EventLogger.logEvent("ad_show_callback", null, "full", 1);
      }

      @Override
      public void onAdVideoBarClick() {
        listener.onAdClick();
      }

      @Override
      public void onAdClose() {
        listener.onAdClose();
        EventLogger.logEvent("ad_close", null, "full", -1);
      }

      @Override
      public void onVideoComplete() {
        listener.onVideoComplete();

      }

      @Override
      public void onSkippedVideo() {
        listener.onAdSkip();
      }

    });
  }

  @Override
  public void setMuted(boolean muted) {
    // Passed straight to the SDK ad.
    ad.setMuted(muted);
  }

  @Override
  public void showAdWithScenes(Activity activity, TTAdConstant.RitScenes scenes, String sceneDescription) {
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
    // Like showAd, but the scene and its description are passed to the SDK along with the
    // activity.
    ad.showFullScreenVideoAd(activity, scenes, sceneDescription);
    EventLogger.logEvent("ad_show", null, "full", -1);
  }
}
