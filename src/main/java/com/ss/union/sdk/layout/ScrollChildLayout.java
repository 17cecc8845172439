/*
 * A ScrollContainer whose scroll check defers to a view that implements ScrollableContent by
 * asking whether it can scroll by dx. All other views fall back to the inherited check.
 */
package com.ss.union.sdk.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ss.union.sdk.core.ui.ScrollableContent;

public class ScrollChildLayout extends ScrollContainer {
    public ScrollChildLayout(Context context) {
        super(context);
    }

    public ScrollChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // For ScrollableContent views, checkV, x and y are ignored.
        if (view instanceof ScrollableContent)
            return ((ScrollableContent) view).canScroll(dx);
        else
            return super.canScroll(view,checkV,dx,x,y);
    }

}
