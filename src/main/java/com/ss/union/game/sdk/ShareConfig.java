/*
 * Holds server options for screen recording, share videos, the video editor and anti-addiction
 * popups, filled in by parse from one JSON response. parse changes only the fields whose sections
 * are present, so defaults or earlier values stay for the rest, and a non-zero status stops it
 * before any section is read. When share_videos is present it also resets the daily share quota in
 * GameSdk's SharedPreferences, saves the listed videos to PlayCountStore and starts a thread that
 * downloads them and records their local paths there. EditingConfig keeps the video_config section
 * and can rebuild it as JSON.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.ss.union.appid.HttpClient;
import com.ss.union.core.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lightgame.core.common.module.storage.db.PlayCountStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class ShareConfig {
    private static final String TAG = "ShareConfig";

    /**
     * Stays -1 until parse reads a status, and also when the string is not valid JSON or has no
     * status key.
     */
    int statusCode = -1;

    boolean recordScreenEnabled = false;
    /**
     * Stays 0 unless record_screen_switch is present with a code.
     */
    int recordScreenCode = 0;//启用时的错误码
    String message;//不可用时提示的错误信息
    /**
     * Taken from server_timestamp, or the device's current time when the key is missing.
     */
    long serverTimestamp;

    /**
     * Never null; parse fills this object in place instead of replacing it.
     */
    EditingConfig editingConfig = new EditingConfig();

    /**
     * 账号实名认证弹窗是否展示
     */
    boolean accountPopupShow = false;
    /**
     * 账号实名认证弹窗是否可关闭
     */
    boolean accountPopupClosable = true;
    /**
     * 设备实名认证弹窗是否展示
     */
    boolean devicePopupShow = false;
    /**
     * 设备实名认证弹窗是否可关闭
     */
    boolean devicePopupClosable = true;
    /**
     * 设备已实名时是否忽略游戏时长限制
     */
    boolean deviceIgnoreTimeProhibitionForVerified = true;
    /**
     * 设备是否忽略游戏时长限制
     */
    boolean deviceIgnoreTimeProhibition = true;
    /**
     * 账号已实名时是否忽略游戏时长限制
     */
    boolean accountIgnoreTimeProhibitionForVerified = true;
    /**
     * 账号是否忽略游戏时长限制
     */
    boolean accountIgnoreTimeProhibition = true;

    /**
     * Package-private, so instances come only from code in this package, which then calls parse.
     */
    ShareConfig() {
    }

    void parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            statusCode = json.optInt("status", -1);
            // A non-zero status returns before serverTimestamp or any section is touched, so every
            // field keeps its previous value.
            if (statusCode != 0) return;
            JSONObject data = json.optJSONObject("data");
            // Read before the data check, so a success response without data still updates the
            // timestamp.
            serverTimestamp = json.optLong("server_timestamp", System.currentTimeMillis());
            if (data == null) return;
            JSONObject recordScreen = data.optJSONObject("record_screen_switch");
            if (recordScreen != null) {
                recordScreenEnabled = recordScreen.optBoolean("status", false);
                recordScreenCode = recordScreen.optInt("code", 0);
                // message becomes "" when the key is missing, but stays null when
                // record_screen_switch itself is absent.
                message = recordScreen.optString("message", "");
            }
            JSONObject shareVideos = data.optJSONObject("share_videos");
            // Without share_videos the share quota and videos stay as they are; the sections after
            // it are still read.
            if (shareVideos != null) {
                // optInt yields 0 when share_count is missing, so a reset would then set the quota
                // to 0.
                final int maxCount = shareVideos.optInt("share_count");
                SharedPreferences sp = GameSdk.getInstance().getSharedPreferences();
                // 0 means no time was ever stored, which is the first-run case below.
                final long lastTimestamp = sp.getLong("last_show_time", 0);
                SharedPreferences.Editor editor = sp.edit();
                // The daily share quota is reset to share_count on first run, or when the stored
                // time is not today; last_show_time then becomes now.
                if (lastTimestamp <= 0) {
                    editor.putLong("last_show_time", System.currentTimeMillis());
                    editor.putInt("share_count", maxCount);
                    editor.apply();
                } else if (!DateUtils.isToday(lastTimestamp)) {
                    editor.putLong("last_show_time", System.currentTimeMillis());
                    editor.putInt("share_count", maxCount);
                    editor.apply();
                }
                // parseList returns an empty list when video_list is absent, and it skips entries
                // that are not objects.
                List<HqVideoInfo> videos = HqVideoInfo.parseList(shareVideos.optJSONArray("video_list"));
                if (!videos.isEmpty()) {
                    // The videos are saved before the download thread starts, so their paths are
                    // filled in later through setVideoPath.
                    PlayCountStore.getInstance(GameSdk.getInstance().getContext()).saveVideos(videos);
                    downloadVideos(GameSdk.getInstance().getContext(), videos);
                }
            }
            JSONObject video = data.optJSONObject("video_config");
            if (video != null) {
                // editingConfig is updated only when video_config is present; otherwise it keeps
                // its earlier values.
                editingConfig.parse(video);
            }

            JSONObject antiAddictionConfig = data.optJSONObject("anti_addiction_config");
            if (antiAddictionConfig != null) {

                JSONObject accountConfig = antiAddictionConfig.optJSONObject("account_config");
                if (accountConfig != null) {
                    JSONObject identifyValidatePopConfig = accountConfig.optJSONObject("identify_validate_popup_config");
                    if (identifyValidatePopConfig != null) {
                        accountPopupShow = identifyValidatePopConfig.optBoolean("show", false);
                        accountPopupClosable = identifyValidatePopConfig.optBoolean("closable", true);
                    }
                    // The current value is the fallback, so a missing key keeps the earlier
                    // setting, which starts as true.
                    accountIgnoreTimeProhibitionForVerified = accountConfig.optBoolean("ignore_game_time_prohibition_for_verified", accountIgnoreTimeProhibitionForVerified);
                    accountIgnoreTimeProhibition = accountConfig.optBoolean("ignore_game_time_prohibition", accountIgnoreTimeProhibition);
                }

                JSONObject deviceConfig = antiAddictionConfig.optJSONObject("device_config");
                if (deviceConfig != null) {
                    JSONObject identifyValidatePopConfig = deviceConfig.optJSONObject("identify_validate_popup_config");
                    if (identifyValidatePopConfig != null) {
                        devicePopupShow = identifyValidatePopConfig.optBoolean("show", false);
                        devicePopupClosable = identifyValidatePopConfig.optBoolean("closable", true);
                    }
                    deviceIgnoreTimeProhibitionForVerified = deviceConfig.optBoolean("ignore_game_time_prohibition_for_verified", deviceIgnoreTimeProhibitionForVerified);
                    deviceIgnoreTimeProhibition = deviceConfig.optBoolean("ignore_game_time_prohibition", deviceIgnoreTimeProhibition);
                }

            }

        } catch (Exception e) {
            // Any exception is logged and parsing stops, but fields already set before it keep
            // their new values.
            LogUtils.error(TAG, "parseOption:" + e.getMessage());
        }
    }

    /**
     * Fetches, on a thread of its own, each video that is not on the device yet and records its
     * file; the preview plays the local file and the share uploads it. A new url is a new file.
     */
    private static void downloadVideos(final Context context, final List<HqVideoInfo> videos) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayCountStore store = PlayCountStore.getInstance(context);
                // Files go to an hq_video folder under the app's internal files directory, which
                // is created only once a download has returned a response.
                File dir = new File(context.getFilesDir(), "hq_video");
                for (HqVideoInfo video : videos) {
                    // For example, videoId 12 with a url whose hashCode is 255 gives "12_ff.mp4".
                    File file = new File(dir, video.videoId + "_" + Integer.toHexString(video.videoUrl.hashCode()) + ".mp4");
                    // Data is written to a ".part" file first, so a broken download never sits
                    // under the final name.
                    File part = new File(file.getPath() + ".part");
                    try {
                        // An existing file skips the download but its path is still recorded
                        // below.
                        if (!file.exists()) {
                            Response response = HttpClient.getInstance().download(video.videoUrl, null);
                            // A null response or a folder that cannot be created skips only this
                            // video; the loop goes on with the next one.
                            if (response == null || (!dir.isDirectory() && !dir.mkdirs())) {
                                continue;
                            }
                            // try-with-resources closes the sink, and the finally block closes the
                            // response even when writeAll throws.
                            try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                                sink.writeAll(response.body().source());
                            } finally {
                                response.close();
                            }
                            // When the rename fails, no path is recorded and the ".part" file is
                            // left in place.
                            if (!part.renameTo(file)) {
                                continue;
                            }
                        }
                        store.setVideoPath(video.videoId, file.getAbsolutePath());
                    } catch (IOException e) {
                        // An IOException is logged for this video only, and the loop continues
                        // with the rest.
                        LogUtils.error(TAG, "download hq video " + video.videoId + ":" + e.getMessage());
                    }
                }
            }
        }, "hq_video_download").start();
    }

    /**
     * One share video entry; parseList fills it from JSON, and it can travel between components as
     * a Parcelable.
     */
    public static class HqVideoInfo implements Parcelable {

        public String videoUrl;

        public String coverImage;

        /**
         * parseList never sets type, so it stays 0 for parsed entries.
         */
        public int type;

        public int videoId;

        /** The downloaded file, and how often it was played (kept by PlayCountStore). */
        public String path;

        public int playCount;

        public HqVideoInfo() {
        }

        static List<HqVideoInfo> parseList(JSONArray videoList) {
            // Collections.emptyList is immutable, so callers must not add to the list returned for
            // a null array.
            if (videoList == null) return Collections.emptyList();
            List<HqVideoInfo> videos = new ArrayList<>(videoList.length());
            for (int i = 0; i < videoList.length(); i++) {
                try {
                    HqVideoInfo hqVideoInfo = new HqVideoInfo();
                    // getJSONObject throws for an entry that is not an object; that entry is
                    // skipped and the loop goes on.
                    JSONObject videoInfo = videoList.getJSONObject(i);
                    // optInt yields 0 for a missing or non-numeric video_id.
                    hqVideoInfo.videoId = videoInfo.optInt("video_id");
                    hqVideoInfo.videoUrl = videoInfo.optString("video_url");
                    hqVideoInfo.coverImage = videoInfo.optString("cover_image");
                    videos.add(hqVideoInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return videos;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor field for field,
            // or the values come back shifted.
            dest.writeInt(videoId);
            dest.writeString(videoUrl);
            dest.writeString(coverImage);
            dest.writeInt(type);
            dest.writeString(path);
            dest.writeInt(playCount);
        }

        HqVideoInfo(Parcel in) {
            videoId = in.readInt();
            videoUrl = in.readString();
            coverImage = in.readString();
            type = in.readInt();
            path = in.readString();
            playCount = in.readInt();
        }

        public static final Creator<HqVideoInfo> CREATOR =
                new Creator<HqVideoInfo>() {
                    @Override
                    public HqVideoInfo[] newArray(int size) {
                        return new HqVideoInfo[size];
                    }

                    @Override
                    public HqVideoInfo createFromParcel(Parcel in) {
                        return new HqVideoInfo(in);
                    }
                };

        public static boolean isVideoType(int type) {
            // Only type 2 counts as a video.
            return type == 2;
        }
    }

    /**
     * Settings from the video_config section, including download sources for the editor's effect
     * and background music.
     */
    public static class EditingConfig {

        /**
         * 分享话题
         */
        public String sharingTopic;

        /**
         * 是否启用华为编码
         */
        public boolean useHuaweiEncoding = true;

        String effectDownloadUrl;

        String effectChecksum;

        String bgmDownloadUrl;

        String bgmChecksum;

        /**
         * Starts as an empty object and is replaced by the whole video_config object on parse.
         */
        JSONObject rawJson = new JSONObject();

        void parse(JSONObject json) {
            // rawJson is stored first, so it updates even when editing_config is missing.
            rawJson = json;

            sharingTopic = json.optString("sharing_topic");

            JSONObject editingConfig = json.optJSONObject("editing_config");
            // Without editing_config only the topic changes; the encoding flag and the download
            // fields keep their values.
            if (editingConfig == null) return;
            // Defaults to true when the key is absent.
            useHuaweiEncoding = editingConfig.optBoolean("use_huawei_encoding", true);

            JSONObject effect = editingConfig.optJSONObject("effect");
            if (effect != null) {
                effectDownloadUrl = effect.optString("download_url");
                effectChecksum = effect.optString("checksum");
            }

            JSONObject bgm = editingConfig.optJSONObject("bgm");
            if (bgm != null) {
                bgmDownloadUrl = bgm.optString("download_url");
                bgmChecksum = bgm.optString("checksum");
            }
        }

        /**
         * Builds a new object from the parsed fields only, not from rawJson, so unknown keys are
         * not carried over. The effect and bgm objects are always present, but a field that is
         * still null is left out because JSONObject.put with a null value removes the key.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("sharing_topic", sharingTopic);
                JSONObject editing = new JSONObject();
                editing.put("use_huawei_encoding", useHuaweiEncoding);

                JSONObject effectJson = new JSONObject();
                effectJson.put("download_url", effectDownloadUrl);
                effectJson.put("checksum", effectChecksum);

                JSONObject bgmJson = new JSONObject();
                bgmJson.put("download_url", bgmDownloadUrl);
                bgmJson.put("checksum", bgmChecksum);

                editing.put("effect", effectJson);
                editing.put("bgm", bgmJson);
                json.put("editing_config", editing);
            } catch (JSONException ignored) {
            }
            // A JSONException is ignored, so whatever was built up to that point is returned.
            return json;
        }
    }
}
