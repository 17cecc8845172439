package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Overlay of a VideoPlayer: it shows the cover over the video until the first frame is drawn.
 */
public class VideoController extends FrameLayout {
    private final ImageView thumbnailView;

    public VideoController(Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover fills the whole controller, and the player lays the controller over its full
        // area, so the cover hides the video until onRenderingStart.
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnailView.setImageBitmap(bitmap);
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    /**
     * Called by the player when the video shows its first frame.
     */
    void onRenderingStart() {
        // Nothing in this class shows the cover again, so a controller that is set on a player a
        // second time stays without its cover.
        thumbnailView.setVisibility(View.GONE);
    }
}
