/*
 * Runs one screen-recording session for an activity. Recorder commands go through one background
 * HandlerThread, and callbacks and toasts are posted to the main thread through callbackHandler.
 * handleAction lets each command through only from a matching recorder state and turns it into a
 * work message: 101 after permissions, 102 start, 103 pause, 104 resume, 105 stop, 106 storage
 * poll. onRecordStopped decides the outcome. Interrupted recordings and those shorter than 3000
 * are deleted and reported as failures, while the rest are reported as success with their file
 * path. Every success or failure notification ends in release, which quits the work thread, so an
 * instance serves a single session.
 */
package a.c.b.b.tiktokshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ss.union.core.util.PermissionHelper;
import lightgame.common.base.log.core.LightGameLogger;
import a.c.b.b.tiktokshare.media.AudioUtils;

import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.FileUtils;
import com.ss.union.core.util.RealNameHandler;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.game.sdk.ConfigStore;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.videoshare.callback.ScreenRecordResultCallback;
import com.ss.union.sdk.videoshare.model.state.PlaybackState;
import com.ss.union.sdk.videoshare.screenrecord.ScreenRecordService;
import com.ss.union.sdk.videoshare.screenrecord.VideoCachePaths;
import com.ss.union.sdk.videoshare.error.ScreenRecordError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录屏流程：工作线程执行录制操作，主线程处理回调和toast
 */
public class ScreenRecordManager implements RealNameHandler.Callback {
    /**
     * Created in registerLifecycle on the worker thread's looper; messages 101 to 106 are handled
     * there, in the order they arrive.
     */
    private Handler workHandler;
    /**
     * The activity being recorded; it is compared in onActivityDestroyed and set to null by
     * release.
     */
    private Activity activity;
    /**
     * 主线程回调Handler
     */
    private RealNameHandler callbackHandler = new RealNameHandler(Looper.getMainLooper(), this);
    private ScreenRecordResultCallback recordCallback;
    /**
     * Assigned LIGHT in the static initializer.
     */
    public static final ScreenRecordManager.RecordMode defaultMode;
    private VideoCachePaths recorder;
    /**
     * One shared result object: initRecorder creates it, startRecord replaces it with the
     * environment-check result, and stop and failure paths overwrite its code. The same instance
     * is handed to the callback.
     */
    private ScreenRecordError recordResult;
    private Application application;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * The service is stopped only when both the device and the app's targetSdkVersion are at API
     * 29 or higher.
     */
    private void stopRecordService() {
        if (Build.VERSION.SDK_INT >= 29 && this.activity.getApplicationInfo().targetSdkVersion >= 29) {
            Intent service = new Intent(this.activity, ScreenRecordService.class);
            this.activity.stopService(service);
        }

    }


    /**
     * Main-thread handler for callbackHandler: message 1001 carries a ScreenRecordError that is
     * reported as a failure, and any other message is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            ScreenRecordError result = (ScreenRecordError) msg.obj;
            this.notifyFail(result);
        }

    }

    /**
     * The delay is in milliseconds: with resumeDelay 500, recorder.resume runs on the worker
     * thread 500 ms later, while both events are logged at once.
     */
    private void resumeRecord(int resumeDelay) {
        Message msg = this.workHandler.obtainMessage(104);
        this.workHandler.sendMessageDelayed(msg, resumeDelay);
        EventLogger.onEvent("record", "continue", (Map) null);
        EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_resume");
    }

    /**
     * Must run before any handleAction, since it creates workHandler and, at the end, the recorder
     * that every command uses. The constructor calls it.
     */
    @TargetApi(21)
    private void registerLifecycle() {
        this.application = (Application) this.activity.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                ScreenRecordManager.this.logRecord("onActivityStarted record resume");
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stopping any non-SDK activity while recording stops the session with
                // CODE_INTERRUPTED, which deletes the file. A paused recording is left alone here.
                if (!DimensionUtils.isSdkActivity(activity) && ScreenRecordManager.this.recorder != null && ScreenRecordManager.this.recorder.getState() == VideoCachePaths.RecordState.RECORDING) {
                    ScreenRecordManager.this.logRecord("onActivityStopped record pause");
                    ScreenRecordManager.this.stopRecord(ScreenRecordError.CODE_INTERRUPTED);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the destruction of the recorded activity, while recording or paused, stops
                // with code 0. That stop then goes through the normal length check and may end in
                // success.
                if (!DimensionUtils.isSdkActivity(activity) && ScreenRecordManager.this.recorder != null && (ScreenRecordManager.this.recorder.getState() == VideoCachePaths.RecordState.RECORDING || ScreenRecordManager.this.recorder.getState() == VideoCachePaths.RecordState.PUASED) && ScreenRecordManager.this.activity == activity) {
                    ScreenRecordManager.this.logRecord("onActivityDestroyed record stop");
                    ScreenRecordManager.this.stopRecord(0);
                }

            }
        });
        HandlerThread videoThread = new HandlerThread("tt_game_handler_thread");
        videoThread.start();
        this.workHandler = new Handler(videoThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ScreenRecordManager.this.logRecord("handleMessage" + msg.what);
                switch (msg.what) {
                    case 101:
                        // The state is checked again because it can change during the 200 ms delay
                        // after permissions. The launch is posted to the main thread because
                        // activities must be started from there.
                        if (ScreenRecordManager.this.recorder.getState() != VideoCachePaths.RecordState.END) {
                            return;
                        }
                        ScreenRecordManager.this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MobileActivity.launch(ScreenRecordManager.this.activity, 15);
                            }
                        });
                        break;
                    case 102:
                        // Attaches the projection, starts recording, then decides whether storage
                        // needs polling.
                        MediaProjection mp = (MediaProjection) msg.obj;
                        ScreenRecordManager.this.recorder.setMediaProjection(mp);
                        ScreenRecordManager.this.recorder.start();
                        ScreenRecordManager.this.scheduleStorageCheck();
                        break;
                    case 103:
                        ScreenRecordManager.this.recorder.pause();
                        break;
                    case 104:
                        ScreenRecordManager.this.recorder.resume();
                        break;
                    case 105:
                        ScreenRecordError result = (ScreenRecordError) msg.obj;
                        ScreenRecordManager.this.onRecordStopped(result);
                        break;
                    case 106:
                        ScreenRecordManager.this.checkExternalStorage();
                }

            }
        };
        this.initRecorder();
    }

    /**
     * The listener maps a recorder failure to CODE_SYSTEM_ERROR. onStop passes the recorder's own
     * code into onRecordStopped, the same path a 105 message takes.
     */
    private void initRecorder() {
        this.recordResult = new ScreenRecordError();
        this.recorder = new VideoCachePaths(this.activity, new VideoCachePaths.RecordListener() {
            @Override
            public void onFail() {
                ScreenRecordManager.this.logRecord("onFail");
                ScreenRecordManager.this.recordResult.setCode(ScreenRecordError.CODE_SYSTEM_ERROR);
                ScreenRecordManager.this.notifyFail(ScreenRecordManager.this.recordResult);
            }

            @Override
            public void onStop(int result) {
                ScreenRecordManager.this.recordResult.setCode(result);
                ScreenRecordManager.this.onRecordStopped(ScreenRecordManager.this.recordResult);
            }
        });
    }

    /**
     * The environment check runs first. Only if it returns 0 are storage and audio permissions
     * requested, and success or denial continues asynchronously in the PermissionHelper callback.
     */
    private void startRecord() {
        EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_start");
        this.recordResult = checkRecordEnvironment();
        if (this.recordResult.getCode() != 0) {
            this.notifyFail(this.recordResult);
        } else {
            (new PermissionHelper(this.activity)).request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, new PermissionHelper.Callback() {
                @Override
                public void onGranted() {
                    ScreenRecordManager.this.workHandler.sendEmptyMessageDelayed(101, 200L);
                }

                @Override
                public void onDenied(List<String> deniedPermissionList) {
                    // A denied audio permission alone still lets recording go ahead; for example,
                    // denied [RECORD_AUDIO] leads to message 101. Any denied storage permission,
                    // or a null list, fails with CODE_STORAGE_PERMISSION.
                    if (deniedPermissionList != null && !deniedPermissionList.contains("android.permission.WRITE_EXTERNAL_STORAGE") && !deniedPermissionList.contains("android.permission.READ_EXTERNAL_STORAGE")) {
                        ScreenRecordManager.this.workHandler.sendEmptyMessageDelayed(101, 200L);
                    } else {
                        ScreenRecordManager.this.recordResult.setCode(ScreenRecordError.CODE_STORAGE_PERMISSION);
                        ScreenRecordManager.this.notifyFail(ScreenRecordManager.this.recordResult);
                    }
                }
            });
            // Logged when the request is issued, not when it is answered.
            EventLogger.onEvent("record", "permission", (Map) null);
        }
    }

    public RealNameHandler getCallbackHandler() {
        return this.callbackHandler;
    }

    private void reportError(int errCode) {
        EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_error", errCode);
    }

    /**
     * Each action acts only from the state it needs and is ignored otherwise. START needs END,
     * PAUSE needs RECORDING, RESUME needs PUASED, and STOP works from any state except END. For
     * example, START while paused does nothing.
     */
    void handleAction(PlaybackState action, int resumeDelay) {
        switch (action) {
            case START:
                if (this.recorder.getState() != VideoCachePaths.RecordState.END) {
                    return;
                }
                this.startRecord();
                break;
            case PAUSE:
                if (this.recorder.getState() != VideoCachePaths.RecordState.RECORDING) {
                    return;
                }
                this.pauseRecord();
                break;
            case RESUME:
                if (this.recorder.getState() != VideoCachePaths.RecordState.PUASED) {
                    return;
                }
                this.resumeRecord(resumeDelay);
                break;
            case STOP:
                if (this.recorder.getState() == VideoCachePaths.RecordState.END) {
                    return;
                }
                this.stopRecord(0);
                break;
            default:
                break;
        }

    }

    /**
     * A duration of 2999 counts as short and 3000 does not.
     */
    private boolean isShortRecord(String filePath) {
        AudioUtils.MediaInfo mediaInfo = AudioUtils.getMediaInfo(filePath);
        return mediaInfo.duration < 3000L;
    }

    /**
     * Reports the failure on the main thread whatever thread calls it: callback, toast, error
     * event, then release, which ends the session.
     */
    private void notifyFail(final ScreenRecordError result) {
        this.logRecord("onFail(),errNo:" + result.getCode() + ",errMsg:" + result.getMessage());
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                ScreenRecordManager.this.recordCallback.onFailure(result);
                ToastUtil.show(ScreenRecordManager.this.activity, result.getMessage());
                ScreenRecordManager.this.reportError(result.getCode());
                ScreenRecordManager.this.release();
            }
        });
    }

    /**
     * Polls every 2000 ms while the available storage stays above 10. At 10 or below it stops with
     * CODE_STORAGE_FULL, and since that isn't CODE_INTERRUPTED, a recording of 3000 or more is
     * still kept and reported as success carrying that code.
     */
    private void checkExternalStorage() {
        int minExternalSize = 10;
        long size = DimensionUtils.getAvailableStorageMb();
        this.logRecord("checkExternalStorage() size:" + size);
        if (size <= minExternalSize) {
            this.recordResult.setCode(ScreenRecordError.CODE_STORAGE_FULL);
            this.onRecordStopped(this.recordResult);
        } else {
            this.workHandler.sendEmptyMessageDelayed(106, 2000L);
        }

    }

    /**
     * The file path is read from the recorder when the posted runnable runs, then release ends the
     * session after the callback.
     */
    private void notifySuccess(final ScreenRecordError recordResult) {
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                recordResult.recordFilePath = recorder.getFilePath();
                ScreenRecordManager.this.recordCallback.onSuccess(recordResult);
                ScreenRecordManager.this.logRecord("onSuc(),errNo:" + recordResult.getCode() + ",errMsg:" + recordResult.getMessage() + ",recordFilePath:" + recordResult.recordFilePath);
                EventLogger.onEvent("record", "success", (Map) null);
                EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_save");
                ScreenRecordManager.this.release();
            }
        });
    }

    private void logRecord(String info) {
        LightGameLogger.log("LightGameLog", "fun_screen_record \u5c4f\u5e55\u5f55\u5236", info);
    }

    /**
     * Called at the end of each success or failure. Pending messages are cleared before the worker
     * looper quits, so no queued command runs afterwards, and the instance can't record again.
     */
    public void release() {
        this.logRecord("release");
        // The session's listener and work thread end with it.
        this.application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.activity = null;
        this.recordCallback = null;
        this.callbackHandler.removeCallbacksAndMessages(null);
        this.workHandler.removeCallbacksAndMessages(null);
        this.workHandler.getLooper().quitSafely();
        AiEditorManager.getInstance().release();
    }

    /**
     * Refuses to start when the available storage is 10 or below. Otherwise the projection goes to
     * the worker thread as message 102 after 100 ms.
     */
    void onProjectionReady(MediaProjection mediaProjection) {
        EventLogger.onEvent("record", "start", (Map) null);
        long startExternalSize = DimensionUtils.getAvailableStorageMb();
        if (startExternalSize <= 10L) {
            this.recordResult.setCode(ScreenRecordError.CODE_STORAGE_FULL);
            this.notifyFail(this.recordResult);
        } else {
            Message msg = this.workHandler.obtainMessage(102);
            msg.obj = mediaProjection;
            this.workHandler.sendMessageDelayed(msg, 100L);
        }
    }

    /**
     * The stop code is written to the shared result before message 105 is queued. It's sent
     * without delay, so it runs behind any commands already waiting.
     */
    private void stopRecord(int reasonType) {
        this.recordResult.setCode(reasonType);
        Message msg = this.workHandler.obtainMessage(105);
        msg.obj = this.recordResult;
        this.workHandler.sendMessage(msg);
        EventLogger.onEvent("record", "stop", (Map) null);
    }

    private void pauseRecord() {
        EventLogger.onEvent("record", "pause", (Map) null);
        this.sendPauseMessage(0);
    }

    /**
     * reasonCode only goes into the analytics event; pauseRecord always passes 0.
     */
    private void sendPauseMessage(int reasonCode) {
        this.workHandler.sendEmptyMessage(103);
        EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_pause", reasonCode);
    }

    /**
     * The recorder and service are stopped before the file is measured, so the duration is read
     * from a finished file. Outcomes: CODE_INTERRUPTED deletes the file and fails with that code,
     * a short file is deleted and fails with CODE_TOO_SHORT, and anything else is reported as
     * success.
     */
    private void onRecordStopped(ScreenRecordError result) {
        this.recorder.stop();
        this.stopRecordService();
        if (result.getCode() == ScreenRecordError.CODE_INTERRUPTED) {
            FileUtils.delete(this.recorder.getFilePath());
            EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_end", result.getCode());
            this.notifyFail(result);
        } else if (this.isShortRecord(this.recorder.getFilePath())) {
            FileUtils.delete(this.recorder.getFilePath());
            EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_end", result.getCode());
            result.setCode(ScreenRecordError.CODE_TOO_SHORT);
            this.notifyFail(result);
        } else {
            AudioUtils.MediaInfo mediaInfo = AudioUtils.getMediaInfo(this.recorder.getFilePath());
            HashMap<String, Object> params = new HashMap<>();
            // Integer division: a duration of 12500 gives a record_time of 12.
            params.put("record_time", mediaInfo.duration / 1000L);
            EventLogger.onEvent("Light_GAME", "screen_record", "screen_record_end", result.getCode(), 0L, params);
            this.notifySuccess(result);
        }
    }

    /**
     * Polling starts only if storage is already under 500 when recording begins. With 800
     * available, no checks run for the whole session; with 300, checks repeat every 2000 ms until
     * storage reaches 10 or below.
     */
    private void scheduleStorageCheck() {
        int minExternalSize = 500;
        long externalSize = DimensionUtils.getAvailableStorageMb();
        if (externalSize < minExternalSize) {
            this.workHandler.sendEmptyMessageDelayed(106, 2000L);
        }

    }

    /**
     * An exact string match against the recorder's single output path; a null path gives false.
     */
    public static boolean isRecordPath(String path) {
        return VideoCachePaths.getRecordFilePath().equals(path);
    }

    /**
     * Below API 21 the MediaProjection API doesn't exist, so the result is
     * CODE_UNSUPPORTED_SYSTEM. Otherwise the config decides, supplying its own code and message
     * when recording is disabled, and a code of 0 means recording may proceed.
     */
    static ScreenRecordError checkRecordEnvironment() {
        EventLogger.onEvent("record", "judge", (Map) null);
        ScreenRecordError record = new ScreenRecordError();
        if (Build.VERSION.SDK_INT < 21) {
            record.setCode(ScreenRecordError.CODE_UNSUPPORTED_SYSTEM);
            return record;
        } else if (!ConfigStore.getInstance().isRecordAvailable()) {
            record.setCode(ConfigStore.getInstance().getRecordErrorCode());
            record.setMessage(ConfigStore.getInstance().getRecordErrorMsg());
            return record;
        } else {
            record.setCode(0);
            return record;
        }
    }

    static {
        defaultMode = ScreenRecordManager.RecordMode.LIGHT;
    }

    /**
     * Registering here starts a new worker thread for every instance; that thread ends only
     * through release.
     */
    ScreenRecordManager(Activity activity, ScreenRecordResultCallback callback) {
        this.activity = activity;
        this.recordCallback = callback;
        this.registerLifecycle();
    }

    public enum RecordMode {
        LIGHT,
        UNION
    }
}
