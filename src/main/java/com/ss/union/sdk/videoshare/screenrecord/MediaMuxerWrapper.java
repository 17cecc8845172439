/*
 * Wraps one MPEG-4 MediaMuxer that the audio and video encoders share, and starts it only after
 * the expected number of tracks has checked in. Callers first set the expected track count. Each
 * encoder then adds its track and calls startMuxer, and the call that brings the count up to the
 * expected number starts the muxer. writeSample drops samples until the muxer has started.
 */
package com.ss.union.sdk.videoshare.screenrecord;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

import static com.ss.union.sdk.videoshare.screenrecord.EncoderBase.logInfo;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaMuxerWrapper {
    private MediaMuxer mediaMuxer;
    /**
     * Set by the session before any encoder calls startMuxer.
     */
    private int expectedTracks = 0;
    private int startedTracks = 0;
    private boolean started;

    /**
     * Throws when the file cannot be opened, so the session setup fails and reports it.
     */
    MediaMuxerWrapper(String outputPath) throws IOException {
        mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public synchronized boolean startMuxer() {
        logInfo("MediaMuxer start");
        // This counts calls, not tracks. With two expected tracks the first call returns false and
        // the second starts the muxer; with zero or one expected, the first call starts it.
        startedTracks++;
        if (startedTracks < expectedTracks) {
            return false;
        }

        mediaMuxer.start();
        started = true;
        logInfo("MediaMuxer start --done");
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    synchronized void stopMuxer() {
        // MediaMuxer.stop throws on a muxer that never started, so only a started muxer is stopped;
        // every muxer is released.
        if (started) {
            mediaMuxer.stop();
            started = false;
        }
        mediaMuxer.release();
    }

    synchronized int addTrack(MediaFormat format) {
        // The track index returned here is the one the caller later passes to writeSample.
        int trackIx = mediaMuxer.addTrack(format);
        logInfo("addTrack:trackNum=,trackIx=" + trackIx + ",format=" + format);
        return trackIx;
    }

    synchronized void setExpectedTracks(int expectedTracks) {
        this.expectedTracks = expectedTracks;
    }

    synchronized void writeSample(int trackIndex, ByteBuffer encodeRelatedBuffer, MediaCodec.BufferInfo encodeBufferInfo) {
        // Samples that arrive before start, or after stopMuxer, are dropped instead of being
        // passed to MediaMuxer.
        if (!started) return;

        mediaMuxer.writeSampleData(trackIndex, encodeRelatedBuffer, encodeBufferInfo);
    }
}
