/*
 * Plain holder for a share-and-edit request: activity, video path, title, app info and return
 * class; enabled defaults to true.
 */
package com.ss.union.sdk.videoshare.model;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;

public class ShareRequest {

    public Activity activity;
    /** The video to edit. */
    public String videoPath;
    public boolean enabled = true;
    public TikTokMicroAppInfo appInfo;
    public String title;
    public String backClassName;
}
