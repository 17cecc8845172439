/*
 * Shares recorded videos or images to the Douyin app through its open SDK and reports the outcome
 * to a ShareCallback. The constructor registers a broadcast receiver for the app's "stay in"
 * action and an activity lifecycle listener. douYinShare stores the callback and request, then
 * prepareShare checks in turn that the app supports sharing, that paths exist, that storage
 * permission is held when a screen-record file is included, and that at least one file is present.
 * The share request is built and sent only if every check passes. Success is reported only when
 * that broadcast arrives, while each failure shows a toast, logs an event and calls onFailure. The
 * receiver and the listener are removed when the sharing activity is destroyed, or on release.
 */
package a.c.b.b.tiktokshare;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.core.util.PackageUtils;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.FileUtils;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.game.sdk.ConfigStore;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.videoshare.callback.ShareCallback;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;
import com.ss.union.sdk.videoshare.model.ShareContent;
import com.ss.union.sdk.videoshare.error.ShareError;
import com.ss.union.sdk.videoshare.screenrecord.VideoCachePaths;
import lightgame.common.base.log.core.LightGameLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DouyinShareManager {
    /**
     * Kept in a field so the same instance can later be unregistered, both from release and from
     * its own onActivityDestroyed.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private Context context;
    /**
     * State of the current share: both fields are replaced on each douYinShare call and nulled by
     * release, and onShareSuccess and the lifecycle listener read them.
     */
    private ShareCallback shareCallback;
    private ShareContent shareRequest;

    //收到留在抖音的广播时按分享成功处理
    private BroadcastReceiver stayInDyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareSuccess();
        }
    };

    /**
     * Registration happens at construction, so the receiver and listener are live before any share
     * is requested.
     */
    DouyinShareManager(Context context) {
        this.context = context;
        registerLifecycle();
    }

    /**
     * A registration failure is only logged. The share can still go out, but without the receiver
     * no success is ever reported for it.
     */
    private void registerShareSucReceiver() {
        try {
            IntentFilter filter = new IntentFilter("com.aweme.opensdk.action.stay.in.dy");
            // The broadcast comes from the Douyin app, so from API 33 the receiver must be exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(stayInDyReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(stayInDyReceiver, filter);
            }
        } catch (Exception e) {
            LightGameLogger.log("LightGameLog", "fun_dy_share \u6296\u97f3\u5206\u4eab",
                    "registerShareSucReceiver() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Android throws IllegalArgumentException when a receiver isn't registered. That happens if
     * both onActivityDestroyed and release run, and the catch turns it into a log line.
     */
    private void unRegisterShareSucReceiver() {
        try {
            context.unregisterReceiver(stayInDyReceiver);
        } catch (Exception e) {
            LightGameLogger.log("LightGameLog", "fun_dy_share \u6296\u97f3\u5206\u4eab",
                    "unRegisterShareSucReceiver()" + Log.getStackTraceString(e));
        }
    }

    /**
     * For video shares, each screen-record file is moved to the album video path, and the moved
     * path goes in its place. Non-video requests return the original list unchanged. Example:
     * [recordPath, clip.mp4] becomes [albumPath, clip.mp4], and onFilesReady is called once with
     * that list.
     */
    private ArrayList<String> convertRecordPaths(ShareContent shareRequest) {
        if (shareRequest.mediaType != ShareContent.MediaType.VIDEO) {
            return shareRequest.filePaths;
        }
        ArrayList<String> fixedPaths = new ArrayList<>();
        boolean needNotifySaveAlbum = false;
        for (String path : shareRequest.filePaths) {
            boolean isRecordFilePath = ScreenRecordManager.isRecordPath(path);
            if (isRecordFilePath) {
                //存储需要保存到相册的文件
                String destPath = VideoCachePaths.getAlbumVideoPath();
                // If the rename fails, the original record path is shared instead, so the output
                // list always has one entry for each input path.
                if (new File(path).renameTo(new File(destPath))) {
                    fixedPaths.add(destPath);
                } else {
                    fixedPaths.add(path);
                }
                // Set even when the rename failed, so onFilesReady still fires, listing the
                // unmoved path.
                needNotifySaveAlbum = true;
            } else {
                fixedPaths.add(path);
            }
            LightGameLogger.log("LightGameLog", "fun_dy_share \u6296\u97f3\u5206\u4eab",
                    "recordVideoCheck() path:" + path + ",isRecordFilePath:" + isRecordFilePath + ",saveAlbum:" + needNotifySaveAlbum);
        }
        if (needNotifySaveAlbum && shareCallback != null) {
            shareCallback.onFilesReady(fixedPaths);
        }
        return fixedPaths;
    }

    /**
     * A static check that needs no manager instance. It uses the same factory call as douYinShare,
     * but on the given context.
     */
    static boolean isDouyinSupportShare(Context context) {
        return TikTokOpenApiFactory.create(context, 1).isAppSupportShare();
    }

    /**
     * 发起 分享请求 到 抖音
     */
    private void shareToDouyin(ShareContent request, TiktokOpenApi openApi) {
        //创建分享请求
        Share.Request shareRequest = new Share.Request();
        // VIDEO requests become a video object; every other media type is sent as images, using
        // the same path list.
        TikTokMediaContent content = new TikTokMediaContent();
        if (request.mediaType == ShareContent.MediaType.VIDEO) {
            TikTokVideoObject videoObject = new TikTokVideoObject();
            videoObject.mVideoPaths = request.filePaths;
            content.mMediaObject = videoObject;
        } else {
            TikTokImageObject imageObject = new TikTokImageObject();
            imageObject.mImagePaths = request.filePaths;
            content.mMediaObject = imageObject;
        }
        shareRequest.mHashTag = ConfigStore.getInstance().getShareConfig().sharingTopic;
        shareRequest.mMediaContent = content;
        shareRequest.mState = request.mediaType.getCode(); // 用于标识分享请求
        shareRequest.callerLocalEntry = TikTokShareEntryActivity.class.getName();// 返回到调用端自定义的 EntryActivity 路径
        //小程序分享
        if (this.shareRequest.appInfo != null) {
            shareRequest.mMicroAppInfo = this.shareRequest.appInfo;
        }
        // The result of share isn't inspected here. Completion is signalled by the broadcast
        // handled in stayInDyReceiver.
        openApi.share(shareRequest);
        EventLogger.onEvent("Light_GAME", "share_douyin", request.mediaType == ShareContent.MediaType.VIDEO ? "douyin_share_type_video" : "douyin_share_type_image");
    }

    /**
     * Entry point for a share. Stores the state first, because both the failure paths and the
     * success broadcast report through these fields.
     */
    void douYinShare(ShareCallback shareCallback, ShareContent shareRequest) {
        LightGameLogger.log("LightGameLog", "fun_dy_share \u6296\u97f3\u5206\u4eab", "douYinShare()");
        EventLogger.onEvent("share", "call_share", (Map) null);
        this.shareCallback = shareCallback;
        this.shareRequest = shareRequest;
        TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(shareRequest.activity, 1);
        // A true result means prepareShare has already reported a failure, so nothing is sent.
        if (prepareShare(shareRequest, tiktokOpenApi)) {
            return;
        }
        shareToDouyin(shareRequest, tiktokOpenApi);
    }

    /**
     * Returns true after reporting the first failed check. The order matters: permission is
     * checked before convertRecordPaths moves any files, and existence is checked after the move,
     * because the paths may have changed.
     */
    private boolean prepareShare(ShareContent shareRequest, TiktokOpenApi tiktokOpenApi) {
        ShareError result = new ShareError();
        if (!tiktokOpenApi.isAppSupportShare()) {
            // An app that doesn't support sharing is split into "not installed" and "installed but
            // too old" by checking for its package name.
            if (!PackageUtils.isInstalled(context, "com.ss.android.ugc.aweme")) {
                result.setCode(ShareError.CODE_NO_APP);
                onShareFail(shareRequest.activity, result, "douyin_app_un_installed");
            } else {
                result.setCode(ShareError.CODE_VERSION_LOW);
                onShareFail(shareRequest.activity, result, "douyin_app_un_sup");
            }
            return true;
        }
        if (shareRequest.filePaths.isEmpty()) {
            result.setCode(ShareError.CODE_CONTENT_ERROR);
            onShareFail(shareRequest.activity, result, "douyin_error_other");
            return true;
        }

        // Storage permission is demanded only when a screen-record file is among the paths; shares
        // of other files skip both the check and the move.
        boolean hasRecordFile = containsRecordFile(shareRequest.filePaths);
        if (hasRecordFile) {
            if (!hasStoragePermission(shareRequest)) {
                result.setCode(ShareError.CODE_STORAGE_PERMISSION);
                onShareFail(shareRequest.activity, result, "douyin_error_other");
                return true;
            }
            shareRequest.filePaths = convertRecordPaths(shareRequest);
        }

        // One existing file is enough; the rest of the list is sent as it is, even if some paths
        // are missing.
        if (!hasValidFile(shareRequest)) {
            result.setCode(ShareError.CODE_CONTENT_ERROR_RETRY);
            onShareFail(shareRequest.activity, result, "douyin_error_other");
            return true;
        }
        return false;
    }

    /**
     * Unregisters the lifecycle listener and the receiver. A receiver that is already unregistered
     * is tolerated by the catch in unRegisterShareSucReceiver.
     */
    public void release() {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        unRegisterShareSucReceiver();
        shareCallback = null;
        shareRequest = null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(ShareContent shareRequest) {
        // Both read and write permission are needed; either one alone fails the check.
        if (DimensionUtils.hasPermission(shareRequest.activity, Manifest.permission.READ_EXTERNAL_STORAGE) && DimensionUtils.hasPermission(shareRequest.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        return false;
    }

    ShareContent getShareRequest() {
        return shareRequest;
    }


    /**
     * A null or empty list counts as containing no record file.
     */
    private boolean containsRecordFile(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        for (String path : paths) {
            if (ScreenRecordManager.isRecordPath(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first existing path; an empty list returns false.
     */
    private boolean hasValidFile(ShareContent shareRequest) {
        boolean hasValidFile = false;
        for (String f : shareRequest.filePaths) {
            if (FileUtils.exists(f)) {
                hasValidFile = true;
                break;
            }
        }
        return hasValidFile;
    }

    /**
     * Order of steps: toast the error message, log the error event tagged with extra and the code,
     * call onFailure, then log share_result with status 0.
     */
    private void onShareFail(Activity ctx, ShareError result, String extra) {
        ToastUtil.show(ctx, result.getMessage());
        EventLogger.onEvent("Light_GAME", "share_douyin_error_code", extra, result.getCode());
        shareCallback.onFailure(result);
        notifyShareStatus(0);
    }

    /**
     * The callback and the status-1 event depend on shareCallback still being set, but the success
     * analytics event and the AI editor session stop happen either way.
     */
    private void onShareSuccess() {
        if (shareCallback != null) {
            ShareError result = new ShareError();
            result.hasShared = true;
            result.setCode(0);
            shareCallback.onSuccess(result);
            notifyShareStatus(1);
        }
        // Falls back to the video event name when shareRequest was already cleared, for example by
        // release before the broadcast arrived.
        String reportName = shareRequest != null ? shareRequest.mediaType == ShareContent.MediaType.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success" : "douyin_share_type_video_success";
        EventLogger.onEvent("Light_GAME", "share_douyin", reportName);
        AiEditorManager.getInstance().stopSession();
    }

    /**
     * Status is 1 for success and 0 for failure, sent as the single entry of share_result.
     */
    private void notifyShareStatus(int status) {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("status", status);
        EventLogger.onEvent("share", "share_result", params);
    }

    /**
     * Registers the receiver first, then the lifecycle listener, on the application context so
     * that events from every activity are seen.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerLifecycle() {
        //注册抖音分享成功receiver
        registerShareSucReceiver();

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the destruction of the activity that made the current request tears things
                // down. Other activities are ignored, and so is a destroy before any request was
                // made, when shareRequest is null.
                if (shareRequest != null && shareRequest.activity == activity) {
                    ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    //取消抖音分享成功receiver
                    unRegisterShareSucReceiver();
                }
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    ShareCallback getShareCallback() {
        return shareCallback;
    }
}
