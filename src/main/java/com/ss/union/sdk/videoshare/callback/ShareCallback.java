/*
 * Receives share outcomes from TikTokShareEntryActivity, which calls onSuccess for code 0 and
 * onFailure for any other code.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.error.ShareError;

import java.util.ArrayList;

public interface ShareCallback {
    void onSuccess(ShareError error);

    void onFailure(ShareError error);

    void onFilesReady(ArrayList<String> filePaths);
}
