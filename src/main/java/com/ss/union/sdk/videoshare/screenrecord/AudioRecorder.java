/*
 * Captures microphone PCM at 44.1 kHz, mono, 16-bit, encodes it to AAC with a MediaCodec, and lets
 * the shared drain loop write the output into the muxer passed to the constructor. prepareEncoder
 * must run before startAudio, because startAudio gives up when no encoder exists. startAudio keeps
 * the first audio source that initialises and then starts two threads: one reads PCM and queues it
 * into the encoder, the other drains encoder output until the state becomes END. Pause and resume
 * mostly change the shared state that both threads poll. stopAudio releases the recorder and the
 * encoder and ends both loops.
 */
package com.ss.union.sdk.videoshare.screenrecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 音频录制器，负责录音，编码和混合输出功能
 */
public class AudioRecorder extends EncoderBase {
    public static String TAG = "AutoRecordService";
    /**
     * startAudio tries these sources in this order and keeps the first whose AudioRecord reaches
     * STATE_INITIALIZED.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };
    /**
     * Null until startAudio finds a working source, and it stays null if no source works.
     */
    private AudioRecord audioRecord = null;

    /**
     * The muxer is shared with the video encoder, so both tracks end up in one file.
     */
    AudioRecorder(MediaMuxerWrapper mediaMuxerWrapper) {
        super();
        muxer = mediaMuxerWrapper;
        bufferInfo = new MediaCodec.BufferInfo();
    }

    //准备音频MediaCodec
    void prepareEncoder() throws Exception {
        MediaCodecInfo mediaCodecInfo = findEncoder(MediaFormat.MIMETYPE_AUDIO_AAC);
        // Without an AAC encoder the method returns quietly and leaves encoder null, which makes
        // startAudio return false.
        if (mediaCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MediaFormat.MIMETYPE_AUDIO_AAC);
            return;
        }

        // 44.1 kHz and one channel match the AudioRecord settings in startAudio, so the PCM bytes
        // can be queued without conversion.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);

        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The encoder is started here because its input comes from queued buffers. The video
        // encoder must create an input surface before it starts.
        encoder.start();
    }

    /**
     * Returns the first encoder in MediaCodecList order that lists the MIME type, compared without
     * regard to case, or null if none does. It serves only as an existence check; the codec itself
     * is created by type.
     */
    private static MediaCodecInfo findEncoder(String mimeType) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] supportedTypes = codecInfo.getSupportedTypes();
            for (String type : supportedTypes) {
                logInfo("supportedType:" + codecInfo.getName() + ",MIME=" + type);
                if (type.equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    //执行录音开始的操作
    protected boolean startAudio() {
        logInfo("start(), audio record, state:" + state);
        final int minAudioRecordBufferSize = AudioRecord.getMinBufferSize(
                44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = 25600;
        // The default size is kept unless the platform minimum is larger. In that case the minimum
        // is rounded up to whole KiB and doubled: a minimum of 30000 gives (29 + 1) * 1024 * 2 =
        // 61440 bytes.
        if (bufferSize < minAudioRecordBufferSize)
            bufferSize = ((minAudioRecordBufferSize / 1024) + 1) * 1024 * 2;
        for (final int source : AUDIO_SOURCES) {
            try {
                audioRecord = new AudioRecord(
                        source, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);
                // The constructor can return without throwing and still leave the recorder
                // uninitialised, so the state is checked and that source is skipped.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord = null;
                }
            } catch (final Exception e) {
                audioRecord = null;
            }
            if (audioRecord != null) {
                logInfo("recordAudio(), source :" + source);
                break;
            }
        }

        // No source initialised, or prepareEncoder found no AAC encoder: the file gets no audio.
        if (audioRecord == null || encoder == null) {
            logError("recordAudio() no audio source or encoder");
            return false;
        }
        audioRecord.startRecording();
        // startRecording does not throw when recording is refused, so the recording state is read
        // back to detect a refusal.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            logError("recordAudio() no permission : state:" + audioRecord.getRecordingState());
            return false;
        }
        // The state must be RECORDING before the threads start, since both loops exit or idle
        // otherwise.
        setState(VideoCachePaths.RecordState.RECORDING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordAudio();
            }
        }, "tt_ss_record_audio").start();

        // This loop calls drainLoop again each time it returns, which happens whenever the state
        // is not RECORDING or an exception is caught. Draining therefore resumes after a pause
        // without a new thread, and the loop ends once stopAudio sets END.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (state != VideoCachePaths.RecordState.END) {
                    drainLoop();
                }
            }
        }, "tt_ss_audio_muxer").start();

        return true;
    }


    public void pauseAudio() {
        logInfo("pause(), audio record, state:" + state);
        // A pause never stops the AudioRecord, so this check fails only when recording never
        // started. The reader thread reacts to the state alone.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }

        setState(VideoCachePaths.RecordState.PUASED);
    }

    void stopAudio() {
        logInfo("stopRecord(), audio record, state:" + state);
        // Also after a pause, which leaves the microphone open.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }

        // END makes both worker threads leave their loops.
        setState(VideoCachePaths.RecordState.END);

        if (encoder != null) {
            try {
                encoder.stop();
                encoder.release();
                encoder = null;
            } catch (Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
        }
        bufferInfo = null;
    }

    public void resumeAudio(long pausedTime) {
        logInfo("resume(), audio record, state:" + state);
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return;
        }

        // Microseconds that drainLoop subtracts from wall-clock time, so output timestamps
        // continue without the paused gap.
        this.pausedTime = pausedTime;
        setState(VideoCachePaths.RecordState.RECORDING);
    }


    //执行编码
    protected void encodeAudio(final ByteBuffer buffer, int length, long presentationTimeUs) {
        if (!isRecording()) return;
        final ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        // Each try waits up to 10 ms for a free input buffer, and tries repeat only while
        // recording, so a pause or stop drops this sample.
        while (isRecording()) {
            final int inputBufferIndex = encoder.dequeueInputBuffer(10000L);
            if (inputBufferIndex >= 0) {
                final ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                if (buffer != null) {
                    inputBuffer.put(buffer);
                }
                // A non-positive length queues an empty buffer flagged as end of stream.
                // recordAudio only passes lengths above zero.
                if (length <= 0) {
                    // send EOS
                    encoder.queueInputBuffer(inputBufferIndex, 0, 0,
                            presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    encoder.queueInputBuffer(inputBufferIndex, 0, length,
                            presentationTimeUs, 0);
                }
                break;
            } else if (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // wait for MediaCodec encoder is ready to encode
                logInfo("encode() INFO_TRY_AGAIN_LATER");
            }
        }
    }

    private void recordAudio() {
        // The reader runs at the platform's urgent-audio thread priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        try {
            final ByteBuffer buf = ByteBuffer.allocateDirect(1024);
            int readBytes;
            // The outer loop keeps the thread alive while paused, and the inner loop reads only
            // while RECORDING. Both loops end on END.
            while (state != VideoCachePaths.RecordState.END) {
                // read audio data from the audio source
                while (state == VideoCachePaths.RecordState.RECORDING) {
                    buf.clear();
                    // read(ByteBuffer, int) fills the buffer without moving its position. The
                    // position is therefore set to the byte count and then flipped, which leaves
                    // position 0 and limit readBytes.
                    readBytes = audioRecord.read(buf, 1024);
                    if (readBytes > 0) {
                        // set audio data to encoder
                        buf.position(readBytes);
                        buf.flip();
                        // This timestamp is replaced in drainLoop, which stamps each output buffer
                        // itself.
                        encodeAudio(buf, readBytes, System.currentTimeMillis() * 1000L);
                    }
                }
            }
        } catch (final Exception e) {
            logError("recordAudio() Exception:" + Log.getStackTraceString(e));
        }
    }
}
