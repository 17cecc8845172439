/*
 * Draws one bitmap as a Drawable, reporting the bitmap's own width and height as both its
 * intrinsic and its minimum size. A single Paint, created with dithering and bitmap filtering
 * turned on, carries alpha and colour filter changes into every draw call.
 */
package com.ss.union.sdk.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapWrapperDrawable extends Drawable implements BitmapMarker {
    protected Bitmap bitmap;
    protected Paint paint;
    public BitmapWrapperDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bitmap is drawn unscaled at the canvas origin, so the bounds set on this drawable do
        // not affect where or how large it appears.
        canvas.drawBitmap(bitmap,0,0,paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap holds, since alpha and colour filters can
        // make the pixels partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
