package com.ss.union.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ss.union.sdk.views.VideoPlayLayout;

import java.util.Map;

import lightgame.common.base.log.core.LightGameLogger;

/**
 * Muted, looping player of a local video file, with a VideoController on top. The playing surface
 * is added only once the file is accepted, so a missing file leaves just the controller's cover.
 */
public class VideoPlayer extends FrameLayout {
    private static final String TAG = "VideoPlayer";
    private final VideoPlayLayout playLayout;
    private VideoController controller;
    private boolean configured;
    private int type;
    private int videoId;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The subclass catches onInfo so the controller learns when the first frame is rendered.
        // The super call keeps the base handling of every info event.
        playLayout = new VideoPlayLayout(context) {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // No controller may be set yet. In that case the event is only passed on.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && controller != null) {
                    controller.onRenderingStart();
                }
                return super.onInfo(mp, what, extra);
            }
        };
    }

    /** The share type the player shows (1 recording, 2 high-quality video). */
    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Puts the controller over the video; a previous controller is replaced.
     */
    public void setController(VideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * @param path    the local video file
     * @param headers request headers of a network source; a local file takes none
     */
    public void setUp(String path, Map<String, String> headers) {
        // configured records whether the file was accepted. start does nothing while it is false,
        // so a rejected file never gets a playing surface.
        configured = playLayout.config(path);
        LightGameLogger.log("LightGameLog", TAG, "setUp() type:" + type + ",videoId:" + videoId + ",ok:" + configured);
    }

    /**
     * Playback begins once the surface exists; this player becomes the one VideoPlayerManager
     * pauses and resumes.
     */
    public void start() {
        if (!configured) {
            return;
        }
        // Index 0 puts the surface below the controller, so the cover stays on top. The parent
        // check stops repeated start calls from adding the surface twice.
        if (playLayout.getParent() == null) {
            addView(playLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        playLayout.prepare();
        // The manager keeps only the player that started last, so an earlier player is no longer
        // paused or resumed by the screen.
        VideoPlayerManager.getInstance().setCurrentVideoPlayer(this);
    }

    void pause() {
        playLayout.pause();
    }

    void resume() {
        playLayout.resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The manager's reference is dropped only while this is still its current player, so a
        // detached view is not kept.
        VideoPlayerManager.getInstance().clearCurrentVideoPlayer(this);
    }
}
