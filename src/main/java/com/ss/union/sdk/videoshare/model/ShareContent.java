/*
 * Holds what a share needs: the calling activity, app info, file paths, media type and the class
 * to return to. TikTokShareEntryActivity reads the return class in goBack and the media type in
 * reportDouyinResult.
 */
package com.ss.union.sdk.videoshare.model;

import android.app.Activity;
import android.os.Environment;

import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;

import java.io.File;
import java.util.ArrayList;

public class ShareContent {
    /**
     * 抖音分享专用，返回回到的界面
     */
    public String backClassName;
    public Activity activity;
    public TikTokMicroAppInfo appInfo;
    public ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Defaults to VIDEO, so any share that never sets it is logged as a video share.
     */
    public MediaType mediaType = MediaType.VIDEO;

    public enum MediaType {
        PICTURE("ww"), VIDEO("ss");
        String code;

        MediaType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static String getSaveDir() {


        String state = Environment.getExternalStorageState();
        String file = "";
        // When storage is not mounted the method returns an empty string, so addFile then stores
        // the bare name.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            file = sdcardRoot + Environment.DIRECTORY_DCIM + File.separator + "ttgame" + File.separator;
        }
        return file;
    }

    /**
     * Adds the save directory in front of the name, so with mounted storage addFile("a.mp4")
     * stores the external root followed by DCIM/ttgame/a.mp4.
     */
    public void addFile(String filePath) {
        this.filePaths.add(getSaveDir() + filePath);
    }
}
