/*
 * Holds the state and output handling shared by the audio and video encoders. Each subclass sets
 * encoder and muxer, and drainLoop pulls encoded buffers from the codec and writes them to the
 * muxer track registered on the first format change. Subclass threads read the volatile state, and
 * the subclasses change it through the synchronized setState; drainLoop and drainOutput stop as
 * soon as the state leaves RECORDING. Output timestamps are wall-clock microseconds minus
 * pausedTime.
 */
package com.ss.union.sdk.videoshare.screenrecord;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

import lightgame.common.base.log.core.LightGameLogger;

public class EncoderBase {
    MediaCodec encoder;
    String filePath;
    /**
     * The state starts at END; only RECORDING lets the drain and encode loops run.
     */
    volatile VideoCachePaths.RecordState state = VideoCachePaths.RecordState.END;
    MediaMuxerWrapper muxer;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set from the muxer on INFO_OUTPUT_FORMAT_CHANGED, and -1 until then.
     */
    private int trackIndex = -1;
    /**
     * Total paused time in microseconds, set by the subclasses' resume methods.
     */
    long pausedTime;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drainOutput(MediaCodec.BufferInfo bufferInfo, int status) {
        if (!isRecording()) return;

        logDebug("state:" + state + "bufferInfo size :" + bufferInfo.size + ",presentationTimeUs:" + bufferInfo.presentationTimeUs + ",offset" + bufferInfo.offset + ",pausingAllTime:" + pausedTime + ",:" + Thread.currentThread().getName());
        final ByteBuffer buf = encoder.getOutputBuffer(status);
        // Codec-config buffers carry codec setup data that the muxer already received in the
        // format passed to addTrack, so they are skipped by zeroing their size.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }

        if (bufferInfo.size != 0) {
            if (buf == null) {
                return;
            }
            // Limits the buffer to the valid bytes the codec reported.
            buf.position(bufferInfo.offset);
            buf.limit(bufferInfo.offset + bufferInfo.size);

            muxer.writeSample(trackIndex, buf, bufferInfo);
        }

        return;
    }

    protected static void logDebug(String msg) {
        LightGameLogger.debug("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

    /**
     * 捕获编码器输出的内容，写入混合器
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void drainLoop() {
        try {
            while (isRecording()) {
                if (encoder == null) return;
                // Each call waits up to 10 ms for output, so the loop checks the state at least
                // that often.
                final int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
                // Replaces the codec's timestamp. For example, at 2,000 ms with 500,000 µs paused,
                // 2,000,000 - 500,000 gives 1,500,000 µs, so the track skips the pause.
                bufferInfo.presentationTimeUs = System.currentTimeMillis() * 1000 - pausedTime;
                if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // 输出格式已改变
                    // MediaMuxer takes no tracks once it has started, so a second format change
                    // cannot be handled. The exception ends this call through the catch below.
                    if (muxer.isStarted()) {
                        throw new IllegalStateException("game sdk error : INFO_OUTPUT_FORMAT_CHANGED");
                    }

                    final MediaFormat format = encoder.getOutputFormat(); // API >= 18
                    trackIndex = muxer.addTrack(format);

                    // wait until every track is added and the muxer has started
                    if (!muxer.startMuxer()) {
                        // startMuxer returned false because another track is still missing. This
                        // polls every 100 ms until the other encoder's call starts the muxer, so
                        // no sample is written early.
                        synchronized (muxer) {
                            while (!muxer.isStarted()) {
                                try {
                                    muxer.wait(100);
                                } catch (final InterruptedException e) {
                                    break;
                                }
                            }
                        }
                    }
                } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) { // 当前没有数据输出，过会再来
                    Thread.sleep(10);
                    logInfo("mux2Video INFO_TRY_AGAIN_LATER Thread.sleep");
                } else if (encoderStatus >= 0) { // 得到输出数据
                    if (!muxer.isStarted()) {
                        throw new IllegalStateException("game sdk error: MediaMuxer start error");
                    }
                    drainOutput(bufferInfo, encoderStatus);
                    // A stop call on another thread may have released and nulled the encoder in
                    // the meantime.
                    if (encoder != null) {
                        encoder.releaseOutputBuffer(encoderStatus, false);
                    }
                }
            }
        } catch (final Exception e) {
            logError("mux2Video() Exception" + Log.getStackTraceString(e));
        }
    }

    /**
     * Synchronized with setState. It logs on every call, which includes every loop iteration.
     */
    synchronized boolean isRecording() {
        boolean recording = (state == VideoCachePaths.RecordState.RECORDING);
        logInfo("is recording:" + recording);
        return recording;
    }

    synchronized void setState(VideoCachePaths.RecordState targetState) {
        state = targetState;
    }

    protected static void logInfo(String msg) {
        LightGameLogger.info("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }

    protected static void logError(String msg) {
        LightGameLogger.error("LightGameLog", "fun_screen_record 屏幕录制", msg);
    }
}
