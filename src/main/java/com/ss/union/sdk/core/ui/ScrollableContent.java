package com.ss.union.sdk.core.ui;

/**
 * A view that decides itself whether it can scroll horizontally, so a swipe container leaves the
 * gesture to it.
 */
public interface ScrollableContent {
    /** True when the content can scroll by dx (positive dx: the finger moves right). */
    boolean canScroll(int dx);
}
