/*
 * Holds one process-wide screen recorder, share session and video editor, and passes each call on
 * to the matching object. startRecording, startSession and startEditing each build their object on
 * first use and reuse it afterwards, so later calls do not replace the activity or record callback
 * given the first time. attachProjection relies on startRecording having run first. release and
 * stopSession drop the recorder and the share session, so the next start call builds a new one.
 * The editor gets a main-looper handler owned here, and this manager's own message callback does
 * nothing.
 */
package a.c.b.b.tiktokshare;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

import com.ss.union.core.util.RealNameHandler;
import com.ss.union.sdk.videoshare.callback.ScreenRecordResultCallback;
import com.ss.union.sdk.videoshare.callback.ShareCallback;
import com.ss.union.sdk.videoshare.callback.VideoComposeCallback;
import com.ss.union.sdk.videoshare.model.ShareContent;
import com.ss.union.sdk.videoshare.model.ShareRequest;
import com.ss.union.sdk.videoshare.model.state.PlaybackState;
import com.ss.union.sdk.videoshare.error.ScreenRecordError;

public class AiEditorManager implements RealNameHandler.Callback {
    private static AiEditorManager instance;
    /**
     * Handler bound to the main looper with this manager as its callback; AiVideoEditor posts its
     * progress and result callbacks through it, so they run on the main thread.
     */
    private RealNameHandler handler = new RealNameHandler(Looper.getMainLooper(), this);
    private DouyinShareManager shareSession;
    private ScreenRecordManager recorder;
    private AiVideoEditor aiEditor;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two managers.
     */
    public static AiEditorManager getInstance() {
        if (instance == null) {
            synchronized (AiEditorManager.class) {
                if (instance == null) {
                    instance = new AiEditorManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public static ScreenRecordError checkRecordEnvironment() {
        return ScreenRecordManager.checkRecordEnvironment();
    }

    /**
     * 开始游戏录屏，需要预先初始化
     */
    public synchronized void startRecording(Activity activity, PlaybackState operate, ScreenRecordResultCallback screenRecordCallback) {
        if (activity == null || screenRecordCallback == null || operate == null) {
            throw new IllegalStateException("param activity or screenRecordCallback or operate can't be null, please init it");
        }
        // Only the first call's activity and callback are kept; later calls reuse the existing
        // recorder and pass it just the new PlaybackState.
        if (recorder == null) {
            recorder = new ScreenRecordManager(activity, screenRecordCallback);
        }
        recorder.handleAction(operate, 0);
    }

    public RealNameHandler getRecorderHandler() {
        return recorder != null ? recorder.getCallbackHandler() : null;
    }

    /**
     * Clearing the reference makes the next startRecording build a fresh recorder.
     */
    void release() {
        recorder = null;
    }

    public ShareCallback getShareCallback() {
        return shareSession == null ? null : shareSession.getShareCallback();
    }

    public ShareContent getShareInfo() {
        return shareSession == null ? null : shareSession.getShareRequest();
    }

    public void stopSession() {
        if (shareSession != null) {
            shareSession.release();
            shareSession = null;
        }
    }

    /**
     * 将录屏所需的 projection 交给录屏管理器
     */
    public void attachProjection(MediaProjection projection) {
        // Needs a recorder built by an earlier startRecording call.
        recorder.onProjectionReady(projection);
    }

    public static boolean isSupported(Context context) {
        return DouyinShareManager.isDouyinSupportShare(context);
    }

    public synchronized void startSession(ShareCallback callback, ShareContent request) {
        // The session stays tied to the first request's activity until stopSession clears it.
        if (shareSession == null) {
            shareSession = new DouyinShareManager(request.activity);
        }
        shareSession.douYinShare(callback, request);
    }

    public synchronized void startEditing(final ShareRequest request, final VideoComposeCallback callback){
        // The editor keeps the first request's activity as its Context for all later edits.
        if (aiEditor == null) {
            aiEditor = new AiVideoEditor(request.activity, handler);
        }
        aiEditor.editVideo(request, callback);
    }
}
