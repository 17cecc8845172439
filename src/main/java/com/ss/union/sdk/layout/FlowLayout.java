/*
 * Lays out children left to right in rows and starts a new row when a child's measured width
 * exceeds the width left on the current row. onMeasure does the placement work: it measures each
 * child, works out its top-left corner and stores it in the child's FlowLayoutParams. onLayout
 * only applies those stored corners, so it depends on a measure pass having run first. With
 * justifyContent set, each finished row is moved right by half of its leftover width, which
 * centres it.
 */
package com.ss.union.sdk.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {
    protected int horizontalSpacing;
    protected int verticalSpacing;

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type fail this check, and the framework then converts them through
        // generateLayoutParams(LayoutParams) when the child is added.
        return p instanceof FlowLayout.FlowLayoutParams;
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public static class FlowLayoutParams extends android.view.ViewGroup.LayoutParams {
        /**
         * Top-left corner in this layout's coordinates, padding included, written by onMeasure and
         * read by onLayout.
         */
        public int positionX;
        public int positionY;

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }
    }


    protected boolean justifyContent;
    /**
     * Params of the children on the current row, collected only when justifyContent is set, so
     * that the whole row can be shifted once it is complete.
     */
    ArrayList<FlowLayoutParams> lineItems;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            // Positions come only from the last measure pass; the l, t, r and b arguments are not
            // used.
            int xPos = lp.positionX;
            int yPos = lp.positionY;

            child.layout(xPos, yPos, xPos + child.getMeasuredWidth(), yPos + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**innerWidth只是可用宽度，而不是根据子视图占用宽度计算的布局宽度*/
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An unspecified width counts as zero, so innerWidth becomes zero or less and every child
        // goes down the zero-size branch below.
        int width = widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize;
        int innerHeight = heightSize;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int innerWidth = width - getPaddingLeft() - getPaddingRight();

        int count = getChildCount();

        int lineHeight = 0;

        lineItems.clear();

        int availableWidth = innerWidth;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            if (innerWidth <= 0) {
                //innerWidth不大于0时，子视图按0尺寸测量
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                // All such children share the top-left padding corner, and no rows are formed.
                lp.positionX = xPos;
                lp.positionY = yPos;
            } else {

                int childWidthMode = MeasureSpec.EXACTLY;
                int childHeightMode = MeasureSpec.EXACTLY;

                int childWidth = lp.width;
                int childHeight = lp.height;


                // A WRAP_CONTENT width may use up to the whole inner width, while MATCH_PARENT
                // gets exactly the width still free on the current row.
                if (childWidth == LayoutParams.WRAP_CONTENT) {
                    childWidth = innerWidth;
                    childWidthMode = MeasureSpec.AT_MOST;
                } else if (childWidth == LayoutParams.MATCH_PARENT)
                    childWidth = availableWidth;

                // Heights are never bounded: WRAP_CONTENT is measured unconstrained, and
                // MATCH_PARENT becomes an exact height of 0.
                if (childHeight == LayoutParams.WRAP_CONTENT) {
                    childHeight = 0;
                    childHeightMode = MeasureSpec.UNSPECIFIED;
                } else if (childHeight == LayoutParams.MATCH_PARENT)
                    childHeight = 0;

                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, childWidthMode);

                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, childHeightMode);

                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                // Example: innerWidth 100 and horizontalSpacing 10; a 60px child leaves 30 free,
                // so a 50px child wraps to a new row. The lineHeight check keeps a child that is
                // wider than the whole row from adding a gap above the first row.
                if (child.getMeasuredWidth() > availableWidth) {
                    if (lineHeight > 0) {
                        yPos += lineHeight + verticalSpacing;
                    }
                    if (justifyContent && availableWidth > 1 && !lineItems.isEmpty()) {
                        // Half the leftover width centres the row; for example, 30px left over
                        // moves each item 15px right. A negative leftover, caused by an oversized
                        // child, fails the check above and leaves the row in place.
                        int xOffset = availableWidth / 2;
                        for(FlowLayoutParams l: lineItems)
                            l.positionX += xOffset;
                    }
                    lineItems.clear();
                    xPos = getPaddingLeft();
                    availableWidth = innerWidth;
                    lineHeight = 0;
                }
                lp.positionX = xPos;
                lp.positionY = yPos;
                if (justifyContent) {
                    lineItems.add(lp);
                }
                // Spacing is added after every child, the last one on a row included.
                // availableWidth can drop below zero, and then the next child always wraps.
                xPos += child.getMeasuredWidth() + horizontalSpacing;
                availableWidth -= child.getMeasuredWidth() + horizontalSpacing;

                if (child.getMeasuredHeight() > lineHeight)
                    lineHeight = child.getMeasuredHeight();
            }
        }

        // The final row is never closed by a wrap inside the loop, so it is centred here.
        if (justifyContent && availableWidth > 1 && !lineItems.isEmpty()) {
            int xOffset = availableWidth / 2;
            for(FlowLayoutParams l: lineItems)
                l.positionX += xOffset;
        }

        // Vertical spacing appears only between rows, so the content height is the sum of the rows
        // and their gaps plus the top padding already held in yPos.
        if (lineHeight > 0)
            yPos += lineHeight;
        if (heightMode == MeasureSpec.UNSPECIFIED)
            innerHeight = yPos + getPaddingBottom();
        else if (heightMode == MeasureSpec.AT_MOST)
            innerHeight = Math.min(innerHeight, yPos + getPaddingBottom());

        // The width is the full spec size (0 when unspecified), even under AT_MOST, and not the
        // width the children actually fill.
        setMeasuredDimension(width, innerHeight);
    }

    protected FlowLayoutParams createDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    public FlowLayoutParams createLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    /**
     * Only width and height are carried over; any other fields of the source params are dropped.
     */
    protected FlowLayoutParams createLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p.width, p.height);
    }

    protected FlowLayout() {
        super(null);
    }
}
