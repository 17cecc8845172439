/*
 * Background thread that stores a batch of promotion materials and downloads each material's video
 * to a local file. run saves the list into PlayCountStore, then calls downloadVideo for each
 * material in list order. An existing file with a positive download count is skipped, while a
 * leftover file without one is deleted and fetched again. Each successful download is recorded in
 * the store with its absolute path and reported as an event; failures are only logged, and the
 * loop moves on.
 */
package com.ss.union.appid;

import android.util.Log;

import com.ss.union.promotion.PromotionMaterial;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.event.EventLogger;
import a.c.b.b.tiktokshare.media.AudioUtils;
import lightgame.common.base.log.core.LightGameLogger;
import lightgame.core.common.module.storage.db.PlayCountStore;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class VideoDownloadThread extends Thread {

    private final List<PromotionMaterial> materials;
    /**
     * Obtained in the constructor from GameSdk's context, so on the caller's thread rather than on
     * the download thread.
     */
    private PlayCountStore materialStore;

    VideoDownloadThread(List<PromotionMaterial> materials) {
        super("DownloadThread");
        this.materials = materials;

        materialStore = PlayCountStore.getInstance(GameSdk.getInstance().getContext());
    }

    /**
     * 启动下载线程
     *
     */
    public static void startDownload(List<PromotionMaterial> materials) {
        // Each call creates and starts a separate thread and returns at once, so the downloads run
        // off the caller's thread.
        new VideoDownloadThread(materials).start();
    }

    /**
     * @brief 保存素材并逐个下载视频
     */
    @Override
    public void run() {
        LightGameLogger.log("LightGameLog", "run() : video download thread "
                + " start; current thread " + Thread.currentThread().getName());
        // An empty list stores nothing and downloads nothing.
        if (materials.isEmpty()) {
            return;
        }
        if (materialStore != null) {
            //存储素材
            materialStore.insertMaterials(materials);
        }
        //循环处理并下载视频素材
        for (PromotionMaterial material : materials) {
            // Downloads run one after another, and a failure on one material is handled inside
            // downloadVideo without stopping the rest.
            downloadVideo(material.getVideoUrl(), material.getRecId());
        }

        LightGameLogger.log("LightGameLog", "run() : video download thread "
                + " end; current thread " + Thread.currentThread().getName());

    }

    /**
     * @brief 下载单个视频素材，已下载过的跳过
     */
    private void downloadVideo(String videoUrl, int recId) {
        LightGameLogger.log("LightGameLog", "handleVideoDownload(): start download; rec_id" + recId);
        EventLogger.onEvent("cross_promotion", "material_download_start", (Map) null);

        BufferedSink sink = null;
        Source source = null;
        File file = AudioUtils.getVideoFile(GameSdk.getInstance().getContext(), videoUrl, recId);
        //判定文件是否存在
        if (file != null && file.exists()) {
            // The stored count tells whether an existing file is complete: a count above zero
            // means an earlier download finished and was recorded.
            int downloadCount = materialStore.queryDownloadCount(recId);
            LightGameLogger.log("LightGameLog", "handleVideoDownload(): query video download "
                    + "; rec_id" + recId + " count =" + downloadCount);
            if (downloadCount > 0) {
                // 存在就不需要处理
                return;
            }
            //文件存在，不存在目录中，需要先删除再下载，上一次下载异常，垃圾文件消除
            file.delete();
        }

        OkHttpClient client = HttpClient.getInstance().getClient();

        Request request = new Request.Builder().url(videoUrl).build();
        try {
            // The GET runs synchronously and blocks this thread until the response headers arrive.
            Response response = client.newCall(request).execute();
            // The source is taken before the status check, so the finally block closes the
            // response body even when the status is an error.
            source = response.body().source();
            // An error status (not found, server error) brings no video, so nothing is saved or
            // recorded.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Okio.sink opens the file for writing from the start, and writeAll copies the whole
            // response body into it.
            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
        } catch (IOException e) {
            LightGameLogger.log("LightGameLog", "handleVideoDownload() exception:" + Log.getStackTraceString(e));
            // Returning here skips the status update, so a partly written file stays without a
            // positive count and is deleted and fetched again on the next run.
            return;
        } finally {
            // Closing the sink flushes its buffer to the file; each close has its own catch, so a
            // failure on one still lets the other close.
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        LightGameLogger.log("LightGameLog", "handleVideoDownload(): download suc, rec_id="
                       + recId + " file =" + file.getName());

        // Recording success together with the file path is what makes a later run skip this video.
        int rows = materialStore.updateDownloadStatus(recId, true, file.getAbsolutePath());
        LightGameLogger.log("LightGameLog", "updateDownloadStatus(): the number of rows affected is " + rows);

        EventLogger.onEvent("cross_promotion", "material_download_finish", (Map) null);

    }

}
