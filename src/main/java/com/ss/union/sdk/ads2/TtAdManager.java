/*
 * Implements the ad provider on top of the ad SDK. It lazily initialises the SDK, builds ad slots
 * from the game's ad configs, and starts loads whose results are forwarded to the caller's
 * callbacks. Full-screen and reward loads go through dedicated listener classes that log events
 * and defer delivery. Express and splash loads pass SDK events straight through, and native loads
 * wrap each ad. Showing express and splash ads is posted to the main thread, where views are added
 * to the activity's content frame or window.
 */
package com.ss.union.sdk.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.ad.callback.NativeAd;
import com.ss.union.sdk.ads.AdProvider;
import com.ss.union.sdk.callback.IdleListener;
import com.ss.union.sdk.config.AdConfig;
import com.ss.union.sdk.config.BannerConfig;
import com.ss.union.sdk.config.FullScreenVideoConfig;
import com.ss.union.sdk.config.RewardVideoConfig;
import lightgame.common.base.log.core.LightGameLogger;

import java.util.ArrayList;
import java.util.List;

public class TtAdManager implements AdProvider {
  /**
   * Lazily created shared instance; see getInstance.
   */
  private static TtAdManager instance;
  /**
   * Set once the SDK has been initialised, so later loads skip initialisation.
   */
  private boolean adSdkReady;

  /**
   * Wires listeners on the main thread that forward every event to the caller's listener, then
   * renders. The rendered view is added to the activity's content frame and removed again when the
   * user dislikes the ad.
   */
  @Override
  public void showExpressAd(@NonNull final Activity activity, final TTNativeExpressAd ad,
      final TTNativeExpressAd.ExpressAdInteractionListener listener,
      final TTAdDislike.DislikeInteractionCallback callback) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // A one-element array lets the anonymous callbacks below share and update the rendered
        // view. It stays null until rendering succeeds.
        final View adView[] = new View[] { null };
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int type) {
            listener.onAdClicked(view, type);
          }

          @Override
          public void onAdShow(View view, int type) {
            listener.onAdShow(view, type);
          }

          @Override
          public void onRenderFail(View view, String msg, int code) {
            listener.onRenderFail(view, msg, code);
          }

          @Override
          public void onRenderSuccess(View view, float width, float height) {
            listener.onRenderSuccess(view, width, height);
            adView[0] = view;
            // The rendered size goes through dp2px before it becomes the view's layout size in the
            // content frame.
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(DimensionUtils.dp2px(activity, width),
                DimensionUtils.dp2px(activity, height));
            ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
            // If the activity has no content frame, the ad is rendered but never added.
            if (frame != null) {
              frame.addView(view, lp);
            }
          }
        });
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
          @Override
          public void onCancel() {
            callback.onCancel();
            ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
            // A dislike that arrives before rendering succeeds finds no view and removes nothing.
            if (frame != null && adView[0] != null) {
              frame.removeView(adView[0]);
            }
          }

          @Override
          public void onSelected(int position, String value) {
            callback.onSelected(position, value);
            ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
            if (frame != null && adView[0] != null) {
              frame.removeView(adView[0]);
            }
          }
        });
        // Rendering starts only after both listeners are set, so render and dislike events reach
        // them.
        ad.render();
      }
    });

  }

  @Override
  public void showSplashAd(@NonNull final Activity activity, @NonNull final TTSplashAd ad,
      final @NonNull TTSplashAd.AdInteractionListener listener) {
    Handler handler = new Handler(Looper.getMainLooper());
    // The same handler is passed on, so the splash view's later removal is also posted to the main
    // thread.
    handler.post(new SplashViewRunnable(this, ad, activity, listener, handler));

  }

  @Override
  public void loadExpressAd(@NonNull final Context context, AdSlot adSlot,
      @NonNull final TTAdNative.NativeExpressAdListener listener) {
    // The application context both initialises the SDK, on the first load, and creates the loader;
    // the caller's context is not used for either.
    Context applicationContext = context.getApplicationContext();
    adNative(applicationContext).loadNativeExpressAd(adSlot,
        new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        listener.onError(code, message);
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        listener.onNativeExpressAdLoad(list);
      }
    });

  }

  @Override
  public void loadSplashAd2(@NonNull final Context context, AdSlot adSlot, @NonNull final TTAdNative.SplashAdListener listener,
      int timeout) {
    Context applicationContext = context.getApplicationContext();
    // The timeout is passed unchanged to the SDK, and each event is only forwarded.
    adNative(applicationContext).loadSplashAd(adSlot,
        new TTAdNative.SplashAdListener() {
      @Override
      public void onError(int code, String message) {
        listener.onError(code, message);
      }

      @Override
      public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        listener.onSplashAdLoad(ttSplashAd);
      }

      @Override
      public void onTimeout() {
        listener.onTimeout();
      }
    }, timeout);

  }

  /**
   * Starts a full-screen video load, and the listener delivers the ad or the error later. Both log
   * calls here run before any result: one once the code id is known, one after the request is
   * handed to the SDK. An invalid config throws in buildAdSlot before anything is logged.
   */
  @Override
  public void loadFeedAd(FullScreenVideoConfig config, FeedAdCallback callback) {
    AdSlot adSlot = buildAdSlot(config);
    String codeId = adSlot.getCodeId();
    EventLogger.logEvent("init_code_id", codeId, "full", -1);
    adNative(config.context.getApplicationContext())
        .loadFullScreenVideoAd(adSlot, new FullScreenLoadListener(this, callback, codeId));
    EventLogger.logEvent("ad_load", codeId, "full", -1);

  }

  /**
   * Loads native banner ads and wraps each one. A null list from the SDK reaches the callback as
   * an empty list, not null.
   */
  @Override
  public void loadNativeAd2(BannerConfig bannerConfig, @NonNull final NativeAdCallback callback) {
    AdSlot adSlot = buildAdSlot(bannerConfig);
    adNative(bannerConfig.context.getApplicationContext()).loadNativeAd(adSlot,
        new TTAdNative.NativeAdListener() {
          // 广告加载失败
          @Override
          public void onError(int code, String message) {
            callback.onError(code, message);
          }

          // 广告加载成功回调
          @Override
          public void onNativeAdLoad(List<TTNativeAd> ads) {
            LightGameLogger.log("LightGameLog", "fun_ad 网盟广告", "loadNativeAd() AdLoad");
            List<NativeAd> nativeAdList = new ArrayList<>();
            if (ads != null) {
              for (TTNativeAd ttNativeAd : ads) {
                nativeAdList.add(new NativeAdWrapper(ttNativeAd));
              }
            }
            callback.onNativeLoaded(nativeAdList);
          }
        });
  }

  /**
   * Reward counterpart of loadFeedAd. buildAdSlot also rejects an empty user id before any event
   * is logged.
   */
  @Override
  public void loadRewardVideoAd2(RewardVideoConfig rewardVideoConfig, @NonNull final RewardAdCallback callback) {
    AdSlot adSlot = buildAdSlot(rewardVideoConfig);
    String codeId = adSlot.getCodeId();
    EventLogger.logEvent("init_code_id", codeId, "reward", -1);
    adNative(rewardVideoConfig.context.getApplicationContext())
        .loadRewardVideoAd(adSlot, new RewardVideoLoadListener(this, callback, codeId));
    EventLogger.logEvent("ad_load", codeId, "reward", -1);

  }

  /**
   * Returns whatever the SDK reports from its exit-install dialog attempt. The idle listener may
   * be null, and it is called only when the SDK reports an exit install.
   */
  @Override
  public boolean canShowAd(Context context, final IdleListener listener) {
    return TTAdSdk.getAdManager().tryShowInstallDialogWhenExit(context, new ExitInstallListener() {
      @Override
      public void onExitInstall() {
        if (listener != null) {
          listener.onIdle();
        }
      }
    });
  }

  /**
   * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
   * check inside the lock stops two threads from both creating one.
   */
  public static TtAdManager getInstance() {
    if (instance == null) {
      synchronized (TtAdManager.class) {
        if (instance == null) {
          instance = new TtAdManager();
        }
      }
    }
    return instance;
  }

  /**
   * The ad loader; before the first load, initialises the ad SDK with the ad app id the SDK holds
   * (the app id until the app-id reply has been stored).
   */
  private TTAdNative adNative(Context context) {
    // The flag is set only after init returns, so if init throws, the next load tries again.
    if (!adSdkReady) {
      TTAdSdk.init(context, new TTAdConfig.Builder().appId(GameSdk.getInstance().getStoredAppId("ad_appID")).build());
      adSdkReady = true;
    }
    // A new loader is created on every call; only initialisation happens once.
    return TTAdSdk.getAdManager().createAdNative(context);
  }

  // Removes the splash view from the window on the handler's thread.
  void removeViewDelayed(Handler handler, final WindowManager windowManager, final View view) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        windowManager.removeView(view);
      }
    });
  }

  /**
   * Throws IllegalArgumentException on a null config, a null context or an empty code id. It then
   * fills the slot with the common settings and the per-type settings.
   */
  private AdSlot buildAdSlot(AdConfig config) {
    if (config == null) {
      throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
    }
    if (config.context == null) {
      throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
    }
    if (TextUtils.isEmpty(config.codeId)) {
      throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
    }
    AdSlot.Builder builder = new AdSlot.Builder()
        .setCodeId(config.codeId)
        .setSupportDeepLink(config.supportDeepLink)
        .setOrientation(config.orientation);
    // imageSize is read without a check, so a config without one throws NullPointerException here.
    AdConfig.ImageSize size = config.imageSize;
    builder.setImageAcceptedSize(size.width, size.height);
    // adType must match the config's class, because each case casts to that subclass. Other types,
    // such as full-screen video, get only the common settings.
    switch (config.adType) {
      case TYPE_REWARD_VIDEO:
        RewardVideoConfig rewardVideoConfig = (RewardVideoConfig) config;
        // A reward slot needs a user id; a null or empty one throws before the slot is built.
        if (TextUtils.isEmpty(rewardVideoConfig.userId)) {
          throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
        }
        builder.setUserID(rewardVideoConfig.userId);
        builder.setRewardName(rewardVideoConfig.rewardName);
        builder.setRewardAmount(rewardVideoConfig.rewardAmount);
        builder.setMediaExtra(rewardVideoConfig.extra);
        break;

      case TYPE_BANNER:
        BannerConfig bannerConfig = (BannerConfig) config;
        // Banner loads combine the requested ad count with the native type code of TYPE_BANNER.
        builder.setAdCount(bannerConfig.adCount);
        builder.setNativeAdType(AdConfig.AdType.TYPE_BANNER.getTypeCode());
        break;
    }
    LightGameLogger.log("LightGameLog", "fun_ad 网盟广告",
        "codeID:" + config.codeId + ",height:" + config.imageSize.height + ",width:" + config.imageSize.width);
    return builder.build();
  }
}
