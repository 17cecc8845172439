package com.ss.union.overlay;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.promotion.PromotionMaterial;

import java.util.List;

import lightgame.common.base.log.core.LightGameLogger;
import lightgame.core.common.module.storage.db.PlayCountStore;

/**
 * The floating cross-promotion button: one at a time, over the activity it was shown on, for the
 * first stored material whose video is on the device. Showing it needs the overlay permission,
 * asked for through OverlayPermissionActivity when missing. The button goes away on dismiss or
 * when its activity finishes. Main thread only.
 */
public class OverlayManager implements OverlayCallback {
    /** showAd type: the side of the screen the button sits on (vertically centred). */
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;

    /**
     * Log tag of this module; kept as it stands.
     */
    private static final String MODULE = "fun_cross_promotion 交叉推广";

    private static OverlayManager current;

    private final Activity host;
    private final CrossPromotionWindow window;
    private final ActivityLifecycleWatcher watcher;

    /**
     * @param type TYPE_LEFT or TYPE_RIGHT
     * @param size the button width in dp; 0 or less wraps the text
     */
    public static void show(final Activity activity, final int type, final int size) {
        // Only one button at a time: a second show is ignored, even from another activity.
        if (current != null) {
            return;
        }
        List<PromotionMaterial> materials = PlayCountStore.getInstance(activity).queryDownloadedMaterials();
        if (materials.isEmpty()) {
            LightGameLogger.log("LightGameLog", MODULE, "show(): no material with a downloaded video");
            return;
        }
        // Only the first material with a downloaded video is promoted.
        final PromotionMaterial material = materials.get(0);
        if (PermissionChecker.hasOverlayPermission(activity)) {
            current = new OverlayManager(activity, material, type, size);
            return;
        }
        OverlayPermissionActivity.request(activity, new OverlayHelper() {
            @Override
            public void onPermissionGranted() {
                // Rechecked because the grant arrives later. Another show may have put up a button
                // meanwhile, or the activity may be closing, and a window over a finishing
                // activity would outlive it.
                if (current == null && !activity.isFinishing()) {
                    current = new OverlayManager(activity, material, type, size);
                }
            }

            @Override
            public void onPermissionDenied() {
                LightGameLogger.log("LightGameLog", MODULE, "show(): overlay permission denied");
            }
        });
    }

    /**
     * Removes the button and stops watching the activities; nothing happens when none is shown.
     */
    public static void dismiss() {
        if (current == null) {
            return;
        }
        // current is cleared before teardown, so an update() called during teardown finds nothing
        // and does not dismiss twice.
        OverlayManager shown = current;
        current = null;
        shown.watcher.unregister();
        shown.window.dismiss();
    }

    private OverlayManager(Activity activity, PromotionMaterial material, int type, int size) {
        host = activity;
        View view = LayoutInflater.from(activity)
                .inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_cross_promotion_float"), null);
        window = new CrossPromotionWindow(activity, material);
        window.setContentView(view);
        // size is in dp: 48 becomes 48 × density pixels.
        window.setSize(size > 0 ? DimensionUtils.dp2px(activity, size) : WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setPosition((type == TYPE_RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 0, 0);
        window.show();
        // Watching starts only after the window is shown, so update() never sees a half-built
        // manager.
        watcher = new ActivityLifecycleWatcher(activity.getApplication(), this);
    }

    /**
     * The button lives in its activity's window, so it is removed before that activity goes.
     */
    @Override
    public void update() {
        // Other activities resuming do nothing; only the host finishing removes the button.
        if (host.isFinishing()) {
            dismiss();
        }
    }
}
