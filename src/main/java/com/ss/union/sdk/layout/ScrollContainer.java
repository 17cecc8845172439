package com.ss.union.sdk.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A container that turns a horizontal swipe into "back" (finger moves right) or "forward"
 * (finger moves left), unless a child under the finger can scroll that way itself.
 */
public class ScrollContainer extends FrameLayout {

    public interface SwipeListener {
        /** Return true when the swipe was used. */
        boolean onSwipeBack();

        boolean onSwipeForward();
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public ScrollContainer(Context context) {
        this(context, null);
    }

    public ScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once dragging takes the rest of the gesture from the child, which then
        // gets ACTION_CANCEL.
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Keeps the gesture coming to this view once nothing below took the down event.
        return swipeListener != null;
    }

    /** Follows the gesture; true once it is a swipe of this container. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging is set, the decision holds until up or cancel.
                if (!dragging && swipeListener != null) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // The move must pass the slop and be more than twice as wide as it is tall.
                    // Example: dx 30 with dy 14 qualifies, dy 16 does not. Only children are
                    // asked, not this container.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)
                            && !canScroll(this, false, (int) dx, (int) ev.getX(), (int) ev.getY())) {
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: in a 1080 px wide container the finger must end more than 270 px from
                // the down point. Shorter drags are consumed but do nothing, and the listeners'
                // return values are ignored.
                if (dragging && swipeListener != null) {
                    // Measured from the down point, not from where dragging began.
                    float dx = ev.getX() - downX;
                    // A swipe counts when it covers a quarter of the width.
                    if (dx > getWidth() / 4f) {
                        swipeListener.onSwipeBack();
                    } else if (-dx > getWidth() / 4f) {
                        swipeListener.onSwipeForward();
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    /**
     * True when v, or a child of it under (x, y) (in v's coordinates), can scroll horizontally
     * for a finger move of dx. checkV tells whether v itself is checked.
     */
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Last child first, the one drawn on top; any match returns true.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Hidden or gone children are skipped. The point is shifted by v's scroll and the
                // child's offset into the child's own coordinates.
                if (child.getVisibility() == VISIBLE
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // A finger moving right (dx > 0) needs content to scroll toward its start, hence -dx.
        // Example: dx 40 asks canScrollHorizontally(-40).
        return checkV && v.canScrollHorizontally(-dx);
    }
}
