// Stand-in for the Umeng share action: the target apps are not here, so a share to a configured
// platform with content succeeds, and anything else reports an error, through the listener.
// open() stands for the share panel, where the first platform of the display list is picked.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private String text = "";
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener listener;
    private Object media;
    private SHARE_MEDIA platform;

    /**
     * The activity is ignored here. The SDK's ShareAction uses it to open the share panel and the
     * target app.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void open() {
        send(displayList.length > 0 ? displayList[0] : null);
    }

    public void share() {
        send(platform);
    }

    private void send(final SHARE_MEDIA target) {
        final Object content = media != null ? media : text;
        Log.i("ShareAction", "share to " + target + ": " + content);
        if (listener == null) {
            return;
        }
        final UMShareListener l = listener;
        l.onStart(target);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (PlatformConfig.appId(target) == null) {
                    l.onError(target, new Throwable(target + " is not configured"));
                } else if ("".equals(content)) {
                    l.onError(target, new Throwable("nothing to share"));
                } else {
                    l.onResult(target);
                }
            }
        });
    }
}
