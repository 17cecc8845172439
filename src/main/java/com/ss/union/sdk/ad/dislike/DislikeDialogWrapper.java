/*
 * Wraps the ad library's dislike dialog so callers work with this SDK's own callback type. show()
 * opens the wrapped dialog, and setDislikeCallback adapts the library's interaction callback to a
 * DislikeCallback, passing position and text through unchanged.
 */
package com.ss.union.sdk.ad.dislike;

import com.bytedance.sdk.openadsdk.TTAdDislike;

/**
 * dislikeDialog 封装对象
 */
public class DislikeDialogWrapper {

    private TTAdDislike dislikeDialog;

    public DislikeDialogWrapper(TTAdDislike ttAdDislike) {
        dislikeDialog = ttAdDislike;
    }

    public void show() {
        dislikeDialog.showDislikeDialog();
    }

    /**
     * The anonymous adapter captures callback and calls it only when the dialog reports, so a null
     * callback fails at that later moment rather than here.
     */
    public void setDislikeCallback(DislikeCallback callback) {
        dislikeDialog.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                callback.onSelected2(position, value);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public interface DislikeCallback {
        void onSelected2(int position, String value);

        void onCancel();
    }
}
