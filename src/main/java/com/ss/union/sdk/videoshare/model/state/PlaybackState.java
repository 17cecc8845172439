package com.ss.union.sdk.videoshare.model.state;

/**
 * Playback phases; RESUME is kept separate from START.
 */
public enum PlaybackState {
    START, PAUSE, RESUME, STOP;
}
