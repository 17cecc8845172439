package com.ss.union.sdk.video;

/**
 * Tracks the player that last started, so the hosting screen can pause and resume it with its
 * own lifecycle.
 */
public class VideoPlayerManager {
    /**
     * This is created eagerly and holds at most one player at a time.
     */
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();
    private VideoPlayer currentPlayer;

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    void setCurrentVideoPlayer(VideoPlayer player) {
        currentPlayer = player;
    }

    /**
     * Forgets the player when it leaves the screen, unless another one has started since.
     */
    void clearCurrentVideoPlayer(VideoPlayer player) {
        // This compares identity: a player that detaches after another has started leaves the
        // newer one registered.
        if (currentPlayer == player) {
            currentPlayer = null;
        }
    }

    public void resumeVideoPlayer() {
        if (currentPlayer != null) {
            currentPlayer.resume();
        }
    }

    public void suspendVideoPlayer() {
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }
}
