/*
 * Plays a video file, muted and looping, on a SurfaceView inside this FrameLayout. config() checks
 * that the path exists, stores it and builds a MediaPlayer; playback waits for the surface, when
 * surfaceCreated marks the state SURFACE_CREATED and prepareMediaPlayer calls prepareAsync, and
 * onPrepared then starts the player and seeks to any saved position. When the surface goes away,
 * surfaceDestroyed records the playing position and releases the player, and the next
 * surfaceCreated rebuilds it from the stored path. pause() and resume() act only in the states
 * PlayState tracks.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.core.util.FileUtils;
import com.ss.union.core.util.LogUtils;
import com.ss.union.core.util.ResourceHelper;

/**
 * 视频播放页面
 */

public class VideoPlayLayout extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback {
    public static final String TAG = "GVideoPlayLayout";
    private String videoPath;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    /**
     * Playback position in milliseconds, saved by surfaceDestroyed while playing, restored in
     * onPrepared and zeroed by reset().
     */
    private int savedPosition = 0;

    /**
     * Cleared on the first surfaceCreated; from then on config() resets the current player before
     * loading a new path.
     */
    private boolean firstLoad = true;

    private PlayState state = PlayState.INIT;

    public VideoPlayLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public VideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this FrameLayout, so rootView is this
        // view and the surface lives inside it.
        View rootView = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_video_play_layout"), this);
        surfaceView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "surface_view"));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Creates a new player bound to the given path. Returns false if setting any listener or the
     * data source throws; the unusable player is then released and mediaPlayer is null.
     */
    private boolean initPlayer(String videoPath) {
        try {
            this.videoPath = videoPath;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);

            //禁止音乐
            mediaPlayer.setVolume(0, 0);

            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setDataSource(videoPath);
            return true;
        } catch (Exception e) {
            lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", TAG, "Exception:" + e.getMessage());
            mediaPlayer.release();
            mediaPlayer = null;
            return false;
        }
    }

    /**
     * Only the ordering of code is compared, in prepareMediaPlayer, to treat INIT as having no
     * surface yet; the named states gate pause() and resume().
     */
    enum PlayState {
        INIT(0),
        SURFACE_CREATED(1),
        PREPARED(2),
        PLAYING(3),
        PAUSED(4);
        int code;

        PlayState(int code) {
            this.code = code;
        }
    }

    public void prepare() {
        prepareMediaPlayer();
    }

    /**
     * 设置视频路径并初始化播放器，检查或初始化失败时返回 false
     */
    public boolean config(String videoPath) {
        lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", TAG, "config() videoPath:" + videoPath);
        // Once a surface has existed, a new path releases the old player and zeroes the saved
        // position, leaving the state at SURFACE_CREATED so a following prepare() can start the
        // new video without waiting for another surfaceCreated.
        if (!firstLoad) {
            reset();
        }
        if (!FileUtils.exists(videoPath)) {
            return false;
        }
        return initPlayer(videoPath);
    }

    public void pause() {
        lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", TAG, "pause()");
        if (state == PlayState.PLAYING) {
            if (null != mediaPlayer) {
                mediaPlayer.pause();
                state = PlayState.PAUSED;
            }
        }
    }

    public void resume() {
        lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", TAG, "resume(), state:" + state);
        // PREPARED is rarely seen here because onPrepared moves straight on to PLAYING, so in
        // practice this resumes a paused video.
        if (state == PlayState.PREPARED || state == PlayState.PAUSED) {
            if (null != mediaPlayer) {
                mediaPlayer.start();
                state = PlayState.PLAYING;
            }
        }
    }

    public void reset() {
        release();
        // release() already sets SURFACE_CREATED; reset additionally forgets the saved position so
        // the next video starts at zero.
        state = PlayState.SURFACE_CREATED;
        savedPosition = 0;
    }

    public void prepareMediaPlayer() {
        lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", TAG, "prepareMediaPlayer() state:" + state);
        // Calls made before the surface exists return here. Playback then starts from
        // surfaceCreated, which calls this again once the surface is ready. Without a usable video
        // there is no player to prepare.
        if (state.code < PlayState.SURFACE_CREATED.code || mediaPlayer == null) return;
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.prepareAsync();
    }

    public void release() {
        try {
            // The state is set first so it ends up SURFACE_CREATED even if stop() or release()
            // throws; in that case mediaPlayer is left non-null.
            state = PlayState.SURFACE_CREATED;
            if (null != mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "release() Exception:" + e.getMessage());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.info(TAG, "onCompletion" + mediaPlayer.isPlaying());
        //播放完毕，重新播放
        mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.info(TAG, "onError what:" + what + ",extra:" + extra);
        // Returning false leaves the error unhandled, in which case MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtils.debug(TAG, "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        lightgame.common.base.log.core.LightGameLogger.log("LightGameLog", TAG, "onPrepared" + savedPosition);
        state = PlayState.PREPARED;
        mediaPlayer.start();
        state = PlayState.PLAYING;
        // Seeks after starting, so a saved position such as 12000 ms from a destroyed surface
        // resumes there; zero means play from the beginning and skips the seek.
        if (savedPosition != 0) {
            mediaPlayer.seekTo(savedPosition);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogUtils.info(TAG, "onSeekComplete");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LogUtils.debug(TAG, "onWindowVisibilityChanged visibility:" + visibility + ",getVisibility :" + getVisibility());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.info(TAG, "surfaceChanged");

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        state = PlayState.SURFACE_CREATED;
        firstLoad = false;
        LogUtils.debug(TAG, "surfaceCreated");
        // surfaceDestroyed nulls the player, so a returning surface rebuilds it from the last
        // path; if that fails mediaPlayer stays null and prepareMediaPlayer returns early.
        if (mediaPlayer == null) {
            initPlayer(videoPath);
        }
        prepareMediaPlayer();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.info(TAG, "surfaceDestroyed");
        // Only a playing video saves its position; a paused one keeps the earlier savedPosition,
        // and release() then drops the player either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            savedPosition = mediaPlayer.getCurrentPosition();
            LogUtils.info(TAG, "surfaceDestroyed videoPosition:" + savedPosition);
            mediaPlayer.stop();
        }
        release();
    }
}
