/*
 * Plays a screen-recording file given by path and lets the user share or close it. onCreate reads
 * path and type from the arguments, onCreateView sizes the player to a 9:16 or 16:9 frame
 * depending on orientation, and onViewCreated sets the cover thumbnail, wires the buttons and
 * starts playback. The share button first copies the recording to the share path when storage
 * permissions allow, then checks the network and calls share(). share() either finishes at once or
 * goes through the login round trip that resumes in handleMessage. Results reach the host activity
 * through finishWithResult as extras on a RESULT_OK intent.
 */
package com.ss.union.sdk.video.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.appid.ShareResult;
import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.login.sdk.base.BaseLoginFragment;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.result.AuthResult;
import com.ss.union.login.sdk.result.AuthorizedLoginResult;
import com.ss.union.sdk.video.VideoController;
import com.ss.union.sdk.video.VideoNetworkUtil;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerManager;
import com.ss.union.sdk.videoshare.error.ShareError;
import com.ss.union.sdk.videoshare.screenrecord.VideoCachePaths;
import a.c.b.b.tiktoklogin.TikTokLoginManager;
import a.c.b.b.tiktokshare.ScreenRecordManager;
import a.c.b.b.tiktokshare.media.AudioUtils;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class RecordScreenPreviewFragment extends BaseLoginFragment implements BackPressHost.BackPressListener {
    /**
     * Always reports the back press as handled, so only the close or share button leaves this
     * screen.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    LinearLayout shareButton;
    ImageView closeButton;

    /**
     * Set from the "path" argument; it is the file played, the source of the thumbnail and of the
     * share copy, and it is returned in the result intent.
     */
    String path;
    int type;
    VideoPlayer player;
    VideoController controller;
    /**
     * Cover frame taken from the video file by AudioUtils.getVideoInfo.
     */
    Bitmap thumbnail;
    private boolean started;
    int orientation;
    boolean configChanged;

    /**
     * An empty or null path skips extraction, and a null cover leaves the controller's thumbnail
     * unchanged.
     */
    private void loadThumbnail() {
        if (!TextUtils.isEmpty(path)) {
            thumbnail = AudioUtils.getVideoInfo(path).cover;
            if (thumbnail != null)
                controller.setThumbnail(thumbnail);
        }
    }

    /**
     * A granted scope finishes with success at once; otherwise the login flow runs and share() is
     * called again from handleMessage.
     */
    private void share() {
        if (hasThirdPartyScope()) {
            finishWithResult(true, new ShareResult());
        } else {
            authorizeDouyin();
        }

    }


    /**
     * On success the open id goes to loginApi, whose result arrives as message 10 or 11 in
     * handleMessage. A failure inside the login SDK logs reason 1 and toasts its message.
     */
    private void authorizeDouyin() {
        EventLogger.log("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        TikTokLoginManager.getInstance().loginByDouyin(getActivity(), new TikTokLoginManager.LoginCallback() {
            @Override
            public void onSuccess(String openId) {
                loginApi.authorizedLogin(resultHandler, openId, AuthResult.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int code, String msg) {
                EventLogger.log("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", 1);
                ToastUtil.show(getActivity(), msg);
            }
        });
    }

    // 将录屏文件复制到分享路径
    private void copyToSharePath() {
        String destPath = VideoCachePaths.getSharePath();
        BufferedSource sourceStream = null;
        BufferedSink sinkStream = null;
        try {
            File destFile = new File(destPath);
            File videoFile = new File(path);
            sourceStream = Okio.buffer(Okio.source(videoFile));
            sinkStream = Okio.buffer(Okio.sink(destFile));
            // The sink buffers writes, and the remaining bytes reach the file when the sink is
            // closed in the finally block.
            sinkStream.writeAll(sourceStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The sink is closed before the source, and each close has its own try, so a failing
            // close still lets the other stream close.
            if (sinkStream != null) {
                try {
                    sinkStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (sourceStream != null) {
                try {
                    sourceStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("HiQVideoPreviewFragment", "onPause: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HiQVideoPreviewFragment", "onCreateView: ");
        // Uses a different layout from the high-quality preview, looked up by name through
        // ResourceHelper.
        View rootView = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_video_preview"), container, false);

        player = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_player"));
        // Sizes the player once, after the first layout, from its measured height; the listener
        // removes itself first, so the setLayoutParams calls below do not run it again.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= 16) {
                        player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        player.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
                    int height = player.getHeight();
                    // Portrait uses 9:16 and landscape 16:9. For example, a height of 1600 in
                    // portrait gives 900, and a height of 720 in landscape gives 1280; the cast
                    // truncates fractions.
                    int actualWidth = (int) (orientation == Configuration.ORIENTATION_PORTRAIT ? height * 9.0f / 16.0f : height * 16.0f / 9.0f);
                    layoutParams.width = actualWidth;
                    Log.e("HiQVideoPreviewFragment", "onGlobalLayout: actual_width-" + actualWidth);

                    // Unlike the high-quality preview, the share button is matched to the video
                    // width in both orientations.
                    if (shareButton != null) {
                        ViewGroup.LayoutParams params = shareButton.getLayoutParams();
                        params.width = actualWidth;
                        shareButton.setLayoutParams(params);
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
        // No type or video id is passed to the player here; it is set up with the path alone in
        // onViewCreated.
        player.setController(controller);
        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Captured once; onConfigurationChanged does not refresh it.
        orientation = getResources().getConfiguration().orientation;
        if (bundle != null) {
            this.type = bundle.getInt("type");
            this.configChanged = bundle.getBoolean("config_change");
            if (!configChanged) {
                EventLogger.log("Light_GAME", "window_show", "record_screen_preview_window");
            }
            // Stays null if the caller gave no path, and loadThumbnail then skips extraction.
            path = bundle.getString("path");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Log.e("HiQVideoPreviewFragment", "handleMsg: ");
        // Unlike the high-quality preview there is no check for a detached activity, so getActivity() may be
        // null when the toast is shown.
        if (msg.obj == null) {
            return;
        }

        // 10 means the authorized login succeeded, so share() re-checks the scope. 11 means it
        // failed, so reason 2 is logged and the server's error message is toasted.
        if (msg.what == 10) {
            if (msg.obj instanceof AuthorizedLoginResult) {
                EventLogger.log("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                share();
            }
        } else if (msg.what == 11) {
            if (msg.obj instanceof AuthorizedLoginResult) {
                EventLogger.log("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", 2);
                AuthorizedLoginResult result = (AuthorizedLoginResult) msg.obj;
                ToastUtil.show(getActivity(), result.errorMessage);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadThumbnail();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The copy only happens for paths ScreenRecordManager treats as recordings and
                // only with both storage permissions. It runs before the network check, so the
                // copy is made even when the share then stops for lack of a network.
                if (ScreenRecordManager.isRecordPath(path)) {
                    if (hasStoragePermission(getActivity()))
                        copyToSharePath();
                }
                EventLogger.log("Light_GAME", "click_button", "share_button_record_preview_window");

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
                EventLogger.log("Light_GAME", "click_button", "cancel_button_record_preview_window");

                // Closing reports a failure intent with the share-cancelled code and message.
                finishWithResult(false, new ShareResult(ShareError.CODE_SHARE_CANCELLED, ShareError.MSG_CANCELLED));

            }
        });
        // Playback starts once the view exists, using the path from the arguments.
        player.setUp(path, null);
        player.start();
    }

    @Override
    public void e() {
        super.e();
        // After super.e() returns, the shared player is resumed; onPause suspends it.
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
     * Stores only the file path and the type; config_change is never set here.
     */
    public static RecordScreenPreviewFragment newInstance(String path, int type) {
        Bundle args = new Bundle();
        RecordScreenPreviewFragment fragment = new RecordScreenPreviewFragment();
        args.putString("path", path);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * READ_EXTERNAL_STORAGE was added in API 16, hence the target annotation; both read and write
     * must be held for the copy to run.
     */
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(Activity activity) {
        return DimensionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && DimensionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Does nothing when the activity is gone or already finishing. Success carries only
     * "result_code"; failure adds the error message and code. Both use RESULT_OK, and both add
     * path and type but no video id.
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
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
