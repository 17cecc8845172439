/*
 * Captures the screen through a MediaProjection virtual display that renders into an H.264
 * encoder's input surface, and drains the encoded frames into the shared muxer on its own handler
 * thread. The expected call order is setProjection, setMuxer, setOutputPath, prepareEncoder and
 * then startVideo. Message 1 on the handler runs drainLoop, which returns when the state leaves
 * RECORDING, so resumeVideo posts the message again. stopVideo ends the thread and releases the
 * encoder and the display.
 */
package com.ss.union.sdk.videoshare.screenrecord;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.KITKAT)
class VideoRecorder extends EncoderBase {
    private MediaProjection mediaProjection;
    private Context context;
    private Handler handler;
    private HandlerThread handlerThread;
    private VirtualDisplay virtualDisplay;

    //录屏配置参数
    private int width = 1280;//手机默认横屏
    /**
     * The size starts as landscape 1280 x 720, and prepareEncoder swaps it to 720 x 1280 in
     * portrait.
     */
    private int height = 720;

    VideoRecorder(Context context) {
        super();
        this.context = context;
        // The drain thread starts with the object, before any encoder exists.
        initThread();
    }

    private void initThread() {
        handlerThread = new HandlerThread("tt_game_record_service_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    drainLoop();
                }
            }
        };
    }

    void setMuxer(MediaMuxerWrapper mediaMuxerWrapper) {
        muxer = mediaMuxerWrapper;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void startVideo() {
        logInfo("start(), screen record");
        // RECORDING is set before the drain message is posted, since drainLoop would return at
        // once otherwise. The input surface is created between configure and start, as MediaCodec
        // requires, and the virtual display mirrors the screen into it at width x height.
        setState(VideoCachePaths.RecordState.RECORDING);

        //获取surface,真实屏幕存放的buffer
        Surface surface = encoder.createInputSurface();
        // Apps targeting Android 14 must register a callback before they capture.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        //设置录屏使用的虚拟屏幕对象
        virtualDisplay = mediaProjection.createVirtualDisplay("tt_game_screen", width, height, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

        //开启编码
        encoder.start();

        //获取录屏的图像数据，通过MediaMuxerWrapper混合成视频
        handler.sendEmptyMessage(1);
    }

    void pauseVideo() {
        logInfo("pause(), screen record, state:" + state);
        setState(VideoCachePaths.RecordState.PUASED);
    }

    /**
     * Pending drain messages are removed and the thread is told to quit before the encoder is
     * released. The encoder and display are set to null, so a second call skips them.
     */
    synchronized void stopVideo() {
        logInfo("stop(), screen record, state:" + state);
        setState(VideoCachePaths.RecordState.END);
        handler.removeCallbacksAndMessages(null);
        if (handlerThread != null) {
            handlerThread.quit();
        }

        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }

    void setOutputPath(String outputPath) {
        filePath = outputPath;
    }

    /**
     * 创建编码器
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void prepareEncoder() throws Exception {
        // Orientation is read once here, so a rotation during recording does not change the size.
        int active = context.getResources().getConfiguration().orientation;
        if (active == Configuration.ORIENTATION_PORTRAIT) {
            width = 720;
            height = 1280;
        }

        final MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 12582912);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // COLOR_FormatSurface makes the encoder take frames from its input surface instead of
        // queued buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // One key frame every 2 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

        encoder = MediaCodec.createEncoderByType("video/avc");
        // The encoder is not started here: startVideo first creates the input surface and then
        // starts it.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    void setProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    void resumeVideo(long pausedTime) {
        logInfo("resume(), screen record, state:" + state);
        setState(VideoCachePaths.RecordState.RECORDING);
        // Microseconds subtracted from output timestamps.
        this.pausedTime = pausedTime;
        // Restarts drainLoop, which returned when the pause left RECORDING.
        handler.sendEmptyMessage(1);
    }
}
