/*
 * Runs one screen recording session. It owns the shared muxer, the video recorder and, when
 * RECORD_AUDIO is granted, the audio recorder, and drives them together through start, pause,
 * resume and stop. setMediaProjection must be called before start, because the video recorder
 * needs the projection to create its virtual display. start builds the muxer on a fixed file path,
 * starts the encoders and arms a timeout that reports through RecordListener when the time limit
 * runs out. pause and resume keep a running total of paused microseconds, which both encoders
 * subtract from their timestamps, and shrink the remaining time budget.
 */
package com.ss.union.sdk.videoshare.screenrecord;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.FileUtils;
import com.ss.union.sdk.videoshare.error.ScreenRecordError;

import a.c.b.b.tiktokshare.ScreenRecordManager;
import a.c.b.b.tiktokshare.media.AudioUtils;

import static com.ss.union.sdk.videoshare.screenrecord.EncoderBase.logInfo;

public class VideoCachePaths {
    private Context context;
    private AudioRecorder audioRecorder;
    private VideoRecorder videoRecorder;

    /**
     * Milliseconds. getTimeLimit overwrites it on start, and each pause reduces it to the time
     * left.
     */
    private long maxDuration = 3 * 60 * 1000;
    /**
     * Wall-clock milliseconds of the latest start or resume, used to charge elapsed time against
     * maxDuration.
     */
    private long startTime;
    /**
     * Microseconds.
     */
    private long pauseTimePoint;
    /**
     * Total microseconds paused since start.
     */
    private long pausedAllTime;

    private String outputPath;// 录屏的本地存储路径
    private Handler timeoutHandler;
    /**
     * The session's state, kept apart from each encoder's own state field.
     */
    private RecordState state = RecordState.END;
    private RecordListener callback;
    private MediaMuxerWrapper muxerWrapper;

    public VideoCachePaths(Context context, RecordListener callback) {
        this.context = context;
        this.callback = callback;
        // The video recorder exists up front so setMediaProjection works before start; the audio
        // recorder is created later and only with permission.
        videoRecorder = new VideoRecorder(this.context);
    }

    /**
     * Builds a timestamped file name. The record directory is prepended as returned, with no
     * separator added.
     */
    public static String getAlbumVideoPath() {
        String targetPath = AudioUtils.getRecordDir();
        StringBuilder fileName = new StringBuilder();
        fileName.append(targetPath);
        fileName.append("screen_record_video_");
        fileName.append(System.currentTimeMillis());
        fileName.append(".mp4");
        return fileName.toString();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initRecording() {
        // Bound to the calling thread's looper, so start must run on a thread that has one.
        // Message 2 is the time-limit timeout.
        timeoutHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2) handleTimeout();
            }
        };

        try {
            maxDuration = getTimeLimit();
            outputPath = generateOutputPath();

            // 删除已存在的旧文件
            if (FileUtils.exists(outputPath)) {
                FileUtils.delete(outputPath);
            }

            muxerWrapper = new MediaMuxerWrapper(outputPath);
            // Without the permission no audio track is made, and the muxer expects only video.
            if (DimensionUtils.hasPermission(context, "android.permission.RECORD_AUDIO")) {
                audioRecorder = new AudioRecorder(muxerWrapper);
                logInfo("has RECORD_AUDIO permission");
            }
            startRecording();
        } catch (Exception e) {
            // Any setup failure reports onFail and releases the muxer.
            cleanupOnError();
        }
    }

    private void handleTimeout() {
        logInfo("handleTimeOut()");
        // This only reports CODE_MAX_DURATION. Stopping the capture is left to the callback's owner.
        callback.onStop(ScreenRecordError.CODE_MAX_DURATION);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRecording() throws Exception {
        if (audioRecorder == null) {
            muxerWrapper.setExpectedTracks(1);
        } else {
            muxerWrapper.setExpectedTracks(2);
        }

        if (audioRecorder != null) {
            audioRecorder.prepareEncoder();
            // If audio fails to start, the muxer is told to expect one track before the video
            // encoder registers, so video alone can start it.
            if (!audioRecorder.startAudio()) {
                muxerWrapper.setExpectedTracks(1);
                // Frees what the failed start holds; pause, resume and stop then skip audio.
                audioRecorder.stopAudio();
                audioRecorder = null;
            }
        }

        videoRecorder.setMuxer(muxerWrapper);
        videoRecorder.setOutputPath(outputPath);
        // prepareEncoder must come before startVideo, which needs the configured encoder to create
        // its input surface.
        videoRecorder.prepareEncoder();
        videoRecorder.startVideo();
    }

    private void cleanupOnError() {
        if (callback != null) {
            callback.onFail();
        }
        release();
    }

    private static String generateOutputPath() {
        // Unlike getAlbumVideoPath, this path has no timestamp. If the record dir is empty, only
        // the bare file name is returned.
        String targetFileName = "screen_record_video.mp4";
        String targetPath = AudioUtils.getRecordDir();
        if (TextUtils.isEmpty(targetPath)) {
            logInfo("geneRecordFilePath() rootDir empty");
        }

        StringBuilder fileName = new StringBuilder();
        fileName.append(targetPath);
        fileName.append(targetFileName);
        return fileName.toString();
    }

    private long getTimeLimit() {
        // 3 * 60 * 1000 = 180,000 ms in LIGHT mode, and 45 * 60 * 1000 = 2,700,000 ms otherwise.
        if (ScreenRecordManager.defaultMode == ScreenRecordManager.RecordMode.LIGHT) {
            return 3 * 60 * 1000;
        } else {
            return 45 * 60 * 1000;
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void start() {
        logInfo("start");
        initRecording();
        // A failed setup has already reported onFail and released the muxer.
        if (muxerWrapper == null) {
            return;
        }
        state = RecordState.RECORDING;
        startTime = System.currentTimeMillis();
        pausedAllTime = 0;
        // Fires handleTimeout after the full limit unless a pause removes the message first.
        timeoutHandler.sendEmptyMessageDelayed(2, maxDuration);
    }

    public void pause() {
        logInfo("pause:" + state);
        if (state != RecordState.RECORDING) {
            return;
        }

        // Microseconds, the same unit as the encoders' timestamps.
        pauseTimePoint = System.currentTimeMillis() * 1000;
        state = RecordState.PUASED;
        timeoutHandler.removeMessages(2);
        // Charges the time recorded since the last start or resume. For example, a 180,000 ms
        // budget paused 60,000 ms in leaves 120,000 ms for the timeout that resume arms again.
        maxDuration -= (System.currentTimeMillis() - startTime);

        logInfo("pause: pauseTimePoint:" + pauseTimePoint);
        videoRecorder.pauseVideo();
        if (audioRecorder != null) {
            audioRecorder.pauseAudio();
        }
    }

    public void resume() {
        logInfo("resume:" + state);
        if (state != RecordState.PUASED) {
            return;
        }

        state = RecordState.RECORDING;
        // Adds this pause's length in microseconds. A 2 s pause adds 2,000,000 to the offset
        // passed to both encoders.
        pausedAllTime += System.currentTimeMillis() * 1000 - pauseTimePoint;
        // Resets the reference point, so the next pause charges only the time since this resume.
        startTime = System.currentTimeMillis();
        timeoutHandler.sendEmptyMessageDelayed(2, maxDuration);

        videoRecorder.resumeVideo(pausedAllTime);
        if (audioRecorder != null) {
            audioRecorder.resumeAudio(pausedAllTime);
        }

        logInfo("resume:paused All Time: " + pausedAllTime);
    }

    // 停止录屏采集
    public void stop() {
        logInfo("stop:" + state);
        if (state == RecordState.END) {
            return;
        }

        state = RecordState.END;
        // The encoders stop before release stops the muxer, so no sample is written after the MP4
        // is finalized.
        if (audioRecorder != null) {
            audioRecorder.stopAudio();
        }
        videoRecorder.stopVideo();
        release();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized void release() {
        try {
            state = RecordState.END;
            pauseTimePoint = 0;
            timeoutHandler.removeCallbacksAndMessages(null);
            if (muxerWrapper != null) {
                muxerWrapper.stopMuxer();
                muxerWrapper = null;
            }
        } catch (final Exception e) {
            logInfo("release() Exception:" + Log.getStackTraceString(e));
        }
    }

    public RecordState getState() {
        return state;
    }

    public String getFilePath() {
        return outputPath;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        videoRecorder.setProjection(mediaProjection);
    }

    /**
     * Returns the same fixed path that every session records to.
     */
    public static String getRecordFilePath() {
        return generateOutputPath();
    }

    /**
     * Where the preview copies a recording before sharing it, so the next recording, which
     * replaces screen_record_video.mp4, leaves the shared file alone.
     */
    public static String getSharePath() {
        return AudioUtils.getRecordDir() + "screen_record_share_video.mp4";
    }

    public enum RecordState {
        RECORDING,
        PUASED,
        END
    }

    public interface RecordListener {
        void onFail();

        void onStop(int errorCode);
    }
}
