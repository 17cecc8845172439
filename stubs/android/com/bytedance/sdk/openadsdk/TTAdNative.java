// Stand-in for the ad SDK's ad loader: answers each request with stand-in ads made from the AdSlot.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every load answers on the main thread, as the real loader does. A load before TTAdSdk.init
 * (ERROR_NOT_INITIALIZED) or with an empty code id (ERROR_INVALID_SLOT) gets onError. Video ads
 * report "loaded" and then "cached".
 */
public class TTAdNative {
    static final int ERROR_NOT_INITIALIZED = 40000;
    static final int ERROR_INVALID_SLOT = 40006;

    private final TTAdManager manager;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(TTAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        post(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(new StandInAd(context, slot, i)));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener) {
        post(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(new StandInAd(context, slot, 0)));
            }
        });
    }

    /**
     * As loadSplashAd, but when no ad has arrived within timeoutMillis the listener hears
     * onTimeout instead (and nothing after it).
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        final boolean[] answered = {false};
        loadSplashAd(slot, new SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (!answered[0]) {
                    answered[0] = true;
                    listener.onError(code, message);
                }
            }

            @Override
            public void onTimeout() {
                // The plain load never times out.
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (!answered[0]) {
                    answered[0] = true;
                    listener.onSplashAdLoad(ad);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!answered[0]) {
                    answered[0] = true;
                    listener.onTimeout();
                }
            }
        }, timeoutMillis);
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        post(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(new StandInAd(context, slot, 0)));
                // Cached is reported on the next main-loop turn right after the load because the
                // stub fetches no video file, whereas the SDK reports it only once the video has
                // downloaded.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFullScreenVideoCached();
                    }
                });
            }
        });
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        post(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeAd(new StandInAd(context, slot, i)));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        post(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(new StandInAd(context, slot, 0)));
                // As with the full-screen video, cached comes at once here, not after a download.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                    }
                });
            }
        });
    }

    private void post(final AdSlot slot, final ErrorListener listener, final Runnable onLoad) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only these two checks can fail a load, so every other request fills, unlike the
                // SDK, whose loads can also end in onError when the server has no ad or the
                // network fails.
                if (manager.appId == null) {
                    listener.onError(ERROR_NOT_INITIALIZED, "ad sdk not initialized: call TTAdSdk.init first");
                } else if (slot == null || TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(ERROR_INVALID_SLOT, "invalid ad request: empty code id");
                } else {
                    onLoad.run();
                }
            }
        });
    }

    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends ErrorListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface NativeAdListener extends ErrorListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
