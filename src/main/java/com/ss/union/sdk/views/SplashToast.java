/*
 * Puts a small animated-GIF banner in its own window at the top of an activity and removes it
 * about three seconds later. The constructor builds the view, adds it through the activity's
 * WindowManager and posts a delayed close message to a Handler whose callback is this object,
 * which keeps the instance reachable after show() drops it. handleMessage removes the view and
 * clear() nulls the shared fields, so a failed setup or a repeated close finds nulls and only
 * logs.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.ResourceHelper;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashToast implements Handler.Callback {
	private static final int MSG_CLOSE = 1;
	private Handler handler;
	private View toastView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	/**
	 * Nulling these is the marker handleMessage checks to decide whether there is still a view to
	 * remove.
	 */
	private void clear() {
		this.windowManager = null;
		this.toastView = null;
		this.layoutParams = null;
	}

	private SplashToast(final Activity activity) {
		try {
			this.windowManager = activity.getWindowManager();
			this.toastView = LayoutInflater.from(activity).inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_splash_toast"), null);
			LinearLayout toastLayout = toastView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_ll_toast"));
			GifDrawable gifFromResource = new GifDrawable(activity.getResources(), ResourceHelper.getInstance().getIdentifier("drawable", "lg_splash"));
			GifImageView splashImage = toastView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "gif_view"));
			splashImage.setImageDrawable(gifFromResource);
			// 设置布局参数大小
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimensionUtils.dp2px(activity, 294.0F), DimensionUtils.dp2px(activity, 48.0F));
			toastLayout.setLayoutParams(params);
			initLayoutParams(activity);
			// new Handler(callback) binds to the calling thread's Looper and throws if there is
			// none, so show() has to be called from a Looper thread such as the main thread.
			this.handler = new Handler(this);
			lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", "fun_account 账号", "addView-- mWdm =" + this.windowManager + " mToastView=" + this.toastView);
			this.windowManager.addView(this.toastView, this.layoutParams);
			// The close message is queued only after addView succeeds; if any step above throws,
			// nothing is queued and the catch just clears the fields.
			this.handler.sendEmptyMessageDelayed(MSG_CLOSE, 3000);
			lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", "fun_account 账号", "send delay message");
		} catch (Exception e) {
			lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", "fun_account 账号", "splash occur problem--" + Log.getStackTraceString(e));
			clear();
		}

	}

	public static void show(Activity activity) {
		new SplashToast(activity);
	}

	private void initLayoutParams(Activity activity) {
		// Width and height wrap the 294x48 dp toast body; the flags set below let touches pass
		// through to the activity underneath and keep focus and the keyboard with it.
		this.layoutParams = new WindowManager.LayoutParams();
		this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// A translucent format lets the toast window have transparent areas.
		this.layoutParams.format = PixelFormat.TRANSLUCENT;
		this.layoutParams.windowAnimations = ResourceHelper.getInstance().getIdentifier("style", "SplashToast");

		// 设置标签
		// FLAG_KEEP_SCREEN_ON 保持屏幕打开
		this.layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 设置显示位置在顶部
		this.layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// 设置Y方向的偏移量, 上下间隔48dp
		this.layoutParams.y = DimensionUtils.dp2px(activity, 48.0F);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_CLOSE) {
			try {
				if (windowManager != null && toastView != null) {
					lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", "fun_account 账号", "receive close message--" + msg.what + " mWdm =" + windowManager + " mToastView=" + toastView);
					// removeViewImmediate detaches the view before returning, and clear() then
					// makes any later MSG_CLOSE take the logging branch.
					windowManager.removeViewImmediate(toastView);
					clear();
				} else {
					lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", "fun_account 账号", "mWdm is null or mToastView is null");
				}
			} catch (Exception e) {
				lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", "fun_account 账号", "remove exception--" + Log.getStackTraceString(e));
				clear();
			}
		}
		// Returning true marks every message as handled, including any other what value, which is
		// ignored.
		return true;
	}
}
