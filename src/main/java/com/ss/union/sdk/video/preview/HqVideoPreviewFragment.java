/*
 * Shows a high-quality video handed in as a parcelable argument and lets the user share it or
 * close the screen. onCreate copies path, videoId and type out of the arguments, onCreateView
 * builds the player and controller, and onViewCreated loads the cover, writes the play count,
 * wires both buttons and starts playback. share() finishes at once when the third-party scope is
 * already granted; otherwise it starts a login whose outcome comes back through handleMessage,
 * which calls share() again. Both share success and close report to the host activity through
 * finishWithResult.
 */
package com.ss.union.sdk.video.preview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.appid.ShareResult;
import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.game.sdk.ShareConfig.HqVideoInfo;
import com.ss.union.login.sdk.base.BaseLoginFragment;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.result.AuthorizedLoginResult;
import com.ss.union.sdk.video.VideoController;
import com.ss.union.sdk.video.VideoNetworkUtil;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerManager;
import com.ss.union.sdk.videoshare.error.ShareError;
import com.ss.union.sdk.image.ImageLoader;
import lightgame.core.common.module.storage.db.PlayCountStore;
import a.c.b.b.tiktoklogin.TikTokLoginManager;

public class HqVideoPreviewFragment extends BaseLoginFragment implements BackPressHost.BackPressListener {
    /**
     * Always reports the back press as handled, so this screen is left through the close or share
     * button.
     */
    @Override public boolean onBackPressed() {
        return true;
    }

    /**
     * Widened in portrait by the layout listener so its width matches the video.
     */
    LinearLayout shareButton;
    ImageView closeButton;

    /**
     * Copied from hqVideo in onCreate; it stays null when the arguments carry no video, and it is
     * passed both to the player and to the result intent.
     */
    String path;
    int videoId;
    int type;
    VideoPlayer player;
    VideoController controller;
    HqVideoInfo hqVideo;
    private boolean started;
    /**
     * Read once in onCreate; onConfigurationChanged does not update it, so the layout listener
     * sees the orientation at creation time.
     */
    int orientation;
    /**
     * Read from the "config_change" argument, which newInstance never sets, so it is false unless
     * the caller adds it; when true the window_show event is not logged.
     */
    boolean configChanged;

    private void share() {
        // With the scope present the result is a plain success; finishWithResult only reads the
        // ShareResult in its failure branch.
        if (hasThirdPartyScope()) {
            //授权过
            finishWithResult(true, new ShareResult());
        } else {
            authorizeDouyin();
        }
    }

    /**
     * Logs the auth call and starts the third-party login. The failure path here logs reason 1 and
     * toasts the SDK message, while a failure reported later by loginApi logs reason 2 in
     * handleMessage.
     */
    private void authorizeDouyin() {
        EventLogger.log("Light_GAME", "good_video_share_douyin_auth", "call_douyin_auth");
        // A successful Douyin login only hands the open id to loginApi; the share resumes
        // later in handleMessage when what is 10.
        TikTokLoginManager.getInstance().loginByDouyin(getActivity(), new TikTokLoginManager.LoginCallback() {
            @Override
            public void onSuccess(String openId) {
                loginApi.authorizedLogin(resultHandler, openId, AuthResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int code, String msg) {
                EventLogger.log("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", 1);
                ToastUtil.show(getActivity(), msg);
            }
        });
    }

    // 加载封面并更新计数
    private void loadCoverAndCountPlay() {
        // Without a video nothing is loaded and no count is written.
        if (hqVideo != null) {
            String thumbnail = hqVideo.coverImage;
            // controller is already set here because onViewCreated runs after onCreateView.
            ImageLoader.with(this).load(thumbnail).into(controller.getThumbnailView());
            // The stored count is the argument's playCount plus one, e.g. 41 becomes 42. The
            // store's current value is not read, so opening twice with the same argument writes 42
            // both times.
            int newVideoNum = hqVideo.playCount + 1;
            PlayCountStore.getInstance(getActivity().getApplicationContext()).setPlayCount(hqVideo.videoId, newVideoNum);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and ids are looked up by name at runtime through ResourceHelper.
        View rootView = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_hiq_video_preview"), container, false);

        player = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_player"));
        // Runs after the first layout pass, once the player's height is known, and sizes the
        // player width from that height.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // API 16 renamed the removal method; older devices use the deprecated name.
                    // Removing the listener first stops the setLayoutParams calls below from
                    // triggering this callback again.
                    if (Build.VERSION.SDK_INT >= 16) {
                        player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        player.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int height = player.getHeight();
                    ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                    //按竖屏 9:16 比例计算宽度
                    int actualWidth = (int) (height * 9.0f / 16.0f);
                    layoutParams.width = actualWidth;
                    // In landscape the share button keeps its inflated width, although the player
                    // still uses 9:16.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (shareButton != null) {
                            ViewGroup.LayoutParams params = shareButton.getLayoutParams();
                            params.width = actualWidth;
                            shareButton.setLayoutParams(params);
                        }
                    }
                    player.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "image_close"));
        shareButton = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "share"));
        controller = new VideoController(getActivity());
        // type and videoId are already filled in because onCreate runs before onCreateView.
        player.setType(type);
        player.setVideoID(videoId);
        player.setController(controller);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Captured whether or not arguments exist.
        orientation = getResources().getConfiguration().orientation;


        if (bundle != null) {
            this.type = bundle.getInt("type");
            this.configChanged = bundle.getBoolean("config_change");
            if (!configChanged) {
                EventLogger.log("Light_GAME", "window_show", "good_video_preview_window");
            }
            this.hqVideo = bundle.getParcelable("hq_video");
            if (hqVideo != null) {
                path = hqVideo.path;
                videoId = hqVideo.videoId;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops messages without a payload and messages that arrive after the fragment has left
        // its activity.
        if (msg.obj == null || getActivity() == null) {
            return;
        }
        // 10 marks a successful authorizedLogin result and 11 a failed one, both delivered through
        // resultHandler. On success share() runs again and re-checks the scope.
        if (msg.what == 10) {
            if (msg.obj instanceof AuthorizedLoginResult) {
                EventLogger.log("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "success");
                share();
            }
        } else if (msg.what == 11) {
            if (msg.obj instanceof AuthorizedLoginResult) {
                EventLogger.log("Light_GAME", "good_video_share_douyin_auth", "douyin_auth_result", "fail", 2);
                AuthorizedLoginResult result = (AuthorizedLoginResult) msg.obj;
                ToastUtil.show(getActivity(), result.errorMessage);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCoverAndCountPlay();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EventLogger.log("Light_GAME", "click_button", "share_button_video_preview_window");

                // When offline, a toast asks the user to connect first, and the screen stays open.
                if (!VideoNetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtil.show(getActivity(), "请连接网络后再分享");
                    return;
                }
                share();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EventLogger.log("Light_GAME", "click_button", "cancel_button_video_preview_window");
                // Closing reports a failure intent carrying the share-cancelled code and message.
                finishWithResult(false, new ShareResult(ShareError.CODE_SHARE_CANCELLED, ShareError.MSG_CANCELLED));
            }
        });
        // Playback starts as soon as the view exists; path comes from onCreate.
        player.setUp(path, null);
        player.start();
    }

    @Override
    public void e() {
        super.e();
        // After super.e() returns, the shared player is resumed through VideoPlayerManager, which
        // undoes the suspend done in onPause.
        VideoPlayerManager.getInstance().resumeVideoPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager.getInstance().suspendVideoPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        started = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores only the video and the type; path and videoId are later taken from the video in
     * onCreate.
     */
    public static HqVideoPreviewFragment newInstance(int type, HqVideoInfo hqVideoInfo) {
        Bundle args = new Bundle();
        HqVideoPreviewFragment fragment = new HqVideoPreviewFragment();
        args.putParcelable("hq_video", hqVideoInfo);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the activity is gone or already finishing, so a second call after finish()
     * has no effect. Both outcomes use RESULT_OK, and the caller tells them apart by the
     * "result_code" extra. Failure also adds the error message and code, and both outcomes add
     * video_id, path and type.
     */
    private void finishWithResult(boolean success, ShareResult result) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        if (success) {
            intent.putExtra("result_code", "dy_share_success");
        } else {
            intent.putExtra("result_code", "dy_share_fail");
            intent.putExtra("error_msg", result.getErrorMessage());
            intent.putExtra("error_code", result.getCode());
        }
        intent.putExtra("video_id", hqVideo.videoId);
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
