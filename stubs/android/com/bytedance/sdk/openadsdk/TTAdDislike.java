// Stand-in for the ad SDK's dislike dialog: the user picks why an ad should go, or cancels.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * Either the SDK's own list of reasons, or the custom dialog the app passed in; a custom dialog
 * reports its result itself, so only its dismissal is reported (as a cancel).
 */
public class TTAdDislike {
    private final Activity activity;
    private final List<FilterWord> words;
    private final Dialog customDialog;
    private DislikeInteractionCallback callback;

    TTAdDislike(Activity activity, List<FilterWord> words) {
        this.activity = activity;
        this.words = words;
        this.customDialog = null;
    }

    TTAdDislike(TTDislikeDialogAbstract customDialog) {
        this.activity = null;
        this.words = null;
        this.customDialog = customDialog;
    }

    public void setDislikeInteractionCallback(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public void showDislikeDialog() {
        if (customDialog != null) {
            customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
            customDialog.show();
            return;
        }
        // A plain list dialog of the top-level names stands in for the SDK's own dislike view, so
        // sub-reasons in a word's options are never offered.
        String[] names = new String[words.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = words.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        words.get(which).setIsSelected(true);
                        if (callback != null) {
                            callback.onSelected(which, words.get(which).getName());
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
