/*
 * Shows a floating download button that promotes another game. It is added to the activity's
 * window through its `WindowManager` and styled from a `PromotionMaterial`. `setContentView` must
 * be called first, and `setSize` and `setPosition` should be, because `show` looks views up in the
 * content view and adds it with the layout params it has at that moment. `show` also binds a
 * download listener through `AdStatsManager`. That listener updates the progress bar and label,
 * records status in `PlayCountStore`, and sets the `downloading` flag, which `onClick` reads to
 * suppress repeated clicks. `dismiss` undoes `show`, so it must follow it.
 */
package com.ss.union.overlay;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.promotion.PromotionMaterial;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.DimensionUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.common.download.api.base.download.DownloadInfo;
import sdk.common.download.api.base.download.DownloadListener;
import sdk.common.download.api.base.download.DownloadStatus;
import sdk.common.download.api.base.info.DownloadTask;
import sdk.common.stats.core.ad.AdStatsManager;
import sdk.common.stats.core.event.store.EventTracker;
import lightgame.core.common.module.storage.db.PlayCountStore;
import lightgame.common.base.log.core.LightGameLogger;

class CrossPromotionWindow extends FloatBase implements View.OnClickListener {
    private static final String TAG = "CrossPromotionWindow";

    /**
     * Holds the application context rather than the activity; it is used for stats, the play-count
     * store and dp conversion.
     */
    private Context context;
    /**
     * The activity's window manager; the button is attached to that activity's window.
     */
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;

    private View contentView;
    private ImageView iconView;
    private TextView titleView;
    private ProgressBar progressBar;
    private final PromotionMaterial material;
    private int offsetX;
    private int offsetY;
    /**
     * Set to the material's rec id in `startDownload`; it is the key for bind, unbind and click
     * reporting.
     */
    private long downloadId = 0;
    private RelativeLayout rootLayout;

    //是否正在下载
    private boolean downloading = false;
    //统计相关
    private AdStatsManager statsManager;

    /**
     * No views are created here; the caller supplies them through `setContentView`.
     */
    CrossPromotionWindow(Activity activity, PromotionMaterial material) {
        windowManager = activity.getWindowManager();
        this.material = material;
        layoutParams = new WindowManager.LayoutParams();
        context = activity.getApplicationContext();
        statsManager = AdStatsManager.getInstance();
    }

    /**
     * Requires `contentView` to be set; views are found by resource names resolved at run time.
     */
    private void bindTextViews() {
        titleView = (TextView) contentView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tv_game_download"));
        iconView = (ImageView) contentView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "iv_download"));

        // Color.parseColor throws IllegalArgumentException on a malformed color string from
        // the material.
        titleView.setTextColor(Color.parseColor(material.getButtonTextColor()));
        // The icon is tinted with the same colour as the text so both match the material's style.
        iconView.setColorFilter(Color.parseColor(material.getButtonTextColor()));
    }

    /**
     * Builds a two-layer bar. A translucent white track sits under a `ClipDrawable` in the button
     * colour, clipped from the left. With max 100, progress 40 reveals the left 40% of the
     * coloured layer.
     */
    private void setupProgress() {
        progressBar = (ProgressBar) contentView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tv_download_progress"));
        progressBar.setMax(100);
        GradientDrawable defaultGd = new GradientDrawable();
        defaultGd.setColor(Color.parseColor("#69ffffff"));
        // The stroke is fully transparent, so it only adds 1dp of padding-like edge without a
        // visible border.
        defaultGd.setStroke(DimensionUtils.dp2px(context, 1.0f), Color.parseColor("#00ffffff"));
        GradientDrawable progressGd = new GradientDrawable();
        progressGd.setColor(Color.parseColor(material.getButtonBackgroundColor()));
        progressGd.setStroke(DimensionUtils.dp2px(context, 1.0f), Color.parseColor("#00ffffff"));
        ClipDrawable clip = new ClipDrawable(progressGd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{defaultGd, clip});
        progressBar.setProgressDrawable(layerDrawable);
    }

    /**
     * The root layout gets a rectangle in the material's button colour with a transparent 2dp
     * stroke.
     */
    private void setupBackground() {
        rootLayout = (RelativeLayout) contentView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "rl_download"));
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setColor(Color.parseColor(material.getButtonBackgroundColor()));
        bgDrawable.setStroke(DimensionUtils.dp2px(context, 2.0f), Color.parseColor("#00ffffff"));
        rootLayout.setBackground(bgDrawable);
    }

    /**
     * 隐藏图标
     */
    private void hideIcon() {
        // Only the first call changes anything; later calls find the icon already gone. The
        // title's margins are set to zero once the icon is hidden.
        if (iconView.getVisibility() != View.GONE) {
            iconView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.setMargins(0, 0, 0, 0);
            titleView.setLayoutParams(titleParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is counted, even while downloading; for a click the event value is the game
        // id.
        if (null != material) {
            //添加统计
            reportEvent(material, "click", material.getGameId());
        }
        // While a download is active, the click is not passed to the stats manager.
        if (downloading) {
            return;
        }
        reportClick();
    }

    /**
     * Reports the click keyed by `downloadId` together with the material's game id, rec id and
     * name.
     */
    private void reportClick() {
        statsManager.handleClick(downloadId,
                material.getGameId(),
                material.getRecId(),
                -1L,
                "",
                material.getGameName());
    }

    public void show() {
        // Without a material, nothing is styled, bound or added.
        if (material == null) {
            return;
        }
        // Styling runs before the listener is bound, so callbacks find `progressBar`, `titleView`
        // and `iconView` already set.
        setupBackground();
        setupProgress();
        bindTextViews();
        contentView.setOnClickListener(this);
        // RGBA_8888 lets the translucent track colour and transparent strokes render with alpha.
        layoutParams.format = PixelFormat.RGBA_8888;
        startDownload();
        //旋转动画
        try {
            // A 400 ms wobble swings between -4 and 4 degrees. A failure here is only logged, and
            // the window is still added.
            ObjectAnimator linearAnimator = ObjectAnimator.ofFloat(contentView, "rotation", -4f, 4f, -4f, 2f, -4f);
            linearAnimator.setDuration(400);
            linearAnimator.start();
        } catch (Exception e) {
            LightGameLogger.logWithKey(TAG,
                    "fun_cross_promotion 交叉推广",
                    "FloatPhone init() " + Log.getStackTraceString(e));
        }

        // The params must be complete by now; later changes to them are not applied to the added
        // view.
        windowManager.addView(contentView, layoutParams);
        //统计
        reportEvent(material, "show", 1);
    }

    public void dismiss() {
        // Deactivation comes before unbinding, the reverse of the order in `startDownload`.
        statsManager.setActive(context, false);
        cancelDownload();
        windowManager.removeView(contentView);
        // For material mode 3, the stored record for this rec id is deleted when the window is
        // dismissed.
        if (null != material && material.getMode() == 3) {
            int delete = PlayCountStore.getInstance(context).delete(this.material.getRecId());
            LightGameLogger.log("LightGameLog",
                    "dismiss():  delete the crossPromotion show twice " + delete);
        }
        //统计
        if (null != material) {
            // A show event with value 0 marks the dismissal, paired with value 1 sent by `show`.
            reportEvent(material, "show", 0);
        }
    }

    void startDownload() {
        if (null == material) {
            return;
        }
        String downloadUrl = material.getDownloadUrl();
        String filename = material.getGameName();
        String packageName = material.getPkgName();
        // The rec id doubles as the download key, so two windows for the same material share one
        // id.
        downloadId = material.getRecId();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloadActive(DownloadTask task, int progress) {
                // Any progress callback marks the download active, which blocks click handling.
                downloading = true;
                progressBar.setProgress(progress);
                hideIcon();
                // `%%` prints a literal percent sign; for progress 37 the label reads "下载中 37 %".
                titleView.setText(String.format(Locale.getDefault(), "下载中 %d %%", progress));
            }

            @Override
            public void onDownloadFailed(DownloadTask task) {
                // A failure only clears the flag and leaves the last label and progress on screen.
                downloading = false;
            }

            @Override
            public void onDownloadFinished(DownloadTask task) {
                downloading = false;
                Log.e(TAG, "DownloadListenerForBtn onDownloadFinished");
                progressBar.setProgress(100);
                hideIcon();
                titleView.setText("安装");
                // Stores status 3 for this rec id once the download finishes; the start callback
                // stores status 1.
                int result = PlayCountStore.getInstance(context).updateStatus(material.getRecId(), 3);
                //下载完成
                LightGameLogger.log("LightGameLog",
                        "onDownloadFinished:   the crossPromotion has download finish! " + result);
            }

            @Override
            public void onDownloadPaused(DownloadTask task, int progress) {
                downloading = false;
                hideIcon();
                titleView.setText("继续下载");
            }

            @Override
            public void onDownloadStart(@NonNull DownloadInfo info, DownloadStatus status) {
                downloading = true;
                hideIcon();
                int result = PlayCountStore.getInstance(context).updateStatus(material.getRecId(), 1);
                Log.e(TAG, "DownloadListenerForBtn onDownloadStart the result of update " + result);
            }

            @Override
            public void onIdle() {
                //重置按钮，这里应该是下载之前得UI
                downloading = false;
                Log.e(TAG, "onIdle");
                // Progress 100 fills the whole clip layer, so the bar shows solid button colour
                // behind the restored label.
                progressBar.setProgress(100);
                titleView.setText(material.getButtonText());
                // Text and icon colours are re-applied because earlier states may have changed the
                // button's look.
                titleView.setTextColor(Color.parseColor(material.getButtonTextColor()));
                //恢复下载图标
                if (iconView.getVisibility() == View.GONE) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setColorFilter(Color.parseColor(material.getButtonTextColor()));
                }
            }

            @Override
            public void onInstalled(DownloadTask task) {
                downloading = false;
                hideIcon();
                titleView.setText("打开");
                progressBar.setProgress(100);
                //已安装删除
                int result = PlayCountStore.getInstance(context).delete(material.getRecId());
                LightGameLogger.log("LightGameLog",
                        "onInstalled:   the crossPromotion has installed ,so delete it ,the result of delete is " + result);
            }
        };
        // The listener is registered under `downloadId`; `cancelDownload` unbinds it with the same
        // key.
        statsManager.bind(
                context,
                downloadId,
                downloadUrl,
                filename,
                packageName,
                null,
                listener);
        // bind then activate; dismiss undoes this as deactivate then unbind.
        statsManager.setActive(context, true);
    }

    void cancelDownload() {
        // Clears the flag directly, since no listener callback is relied on to reset it after
        // unbinding.
        statsManager.unbind(downloadId);
        downloading = false;
    }

    /**
     * Width and height take effect only if set before `show` calls `addView`.
     */
    public void setSize(int w, int h) {
        layoutParams.width = w;
        layoutParams.height = h;
    }

    public void setContentView(View contentView) {
        // `NOT_FOCUSABLE` keeps key input with the activity. `NOT_TOUCH_MODAL` lets touches
        // outside the button reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // Zero means no window animation; the only motion is the rotation started in `show`.
        layoutParams.windowAnimations = 0;
        this.contentView = contentView;

    }

    /**
     * `x` and `y` are offsets measured from the edge chosen by `gravity`.
     */
    public void setPosition(int gravity, int x, int y) {
        layoutParams.gravity = gravity;
        offsetX = x;
        layoutParams.x = x;
        offsetY = y;
        layoutParams.y = y;
    }

    /**
     * 统计数据
     */
    private static void reportEvent(PromotionMaterial material, String event, int value) {
        // Every event carries the fixed position "video_window" plus the rec id and package name.
        // If building the JSON fails, the event is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("position", "video_window");
            jsonObject.put("rec_id", material.getRecId());
            jsonObject.put("rec_package_name", material.getPkgName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // value is 1 on show, 0 on dismiss and the game id on click.
        EventTracker.trackCount("Light_GAME", event, value, jsonObject);
    }

}
