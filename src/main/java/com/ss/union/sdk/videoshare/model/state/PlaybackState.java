package com.ss.union.sdk.videoshare.model.state;

/**
 * Actions on the screen recording; RESUME is kept separate from START.
 */
public enum PlaybackState {
    START, PAUSE, RESUME, STOP;
}
