/*
 * Turns a recorded video into an edited clip and then either reports it or hands it to the share
 * session. editVideo asks for storage permissions. On grant, a background thread checks the input
 * and the device, starts the editing SDK, makes sure effect and music files are on disk, and
 * compiles the video with a speed-up, a row of randomly chosen filter segments and a random
 * background track. Progress, success and failure are posted through the main-looper handler to
 * the caller's VideoComposeCallback, with analytics events along the way. Per-edit state lives in
 * fields that each editVideo call resets, so overlapping edits share it.
 */
package a.c.b.b.tiktokshare;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.vesdk.ROTATE_DEGREE;
import com.ss.android.vesdk.VEEditor;
import com.ss.android.vesdk.VEListener;
import com.ss.android.vesdk.VESDK;
import com.ss.android.vesdk.VEUtils;
import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.union.core.util.DimensionUtils;
import com.ss.union.core.util.FileUtils;
import com.ss.union.core.util.RealNameHandler;
import com.ss.union.core.util.ToastUtil;
import com.ss.union.game.sdk.ConfigStore;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.videoshare.callback.ShareCallback;
import com.ss.union.sdk.videoshare.callback.VideoComposeCallback;
import com.ss.union.sdk.videoshare.model.ShareContent;
import com.ss.union.sdk.videoshare.model.ShareRequest;
import com.ss.union.sdk.videoshare.error.ShareError;
import com.ss.union.sdk.videoshare.error.VideoComposeError;
import com.ss.union.core.util.PermissionHelper;
import lightgame.common.base.log.core.LightGameLogger;
import a.c.b.b.tiktokshare.media.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiVideoEditor {

    /**
     * Set by the first compile error so later error callbacks of the same compile report nothing;
     * cleared before each compile.
     */
    private boolean compileCancelled = false;
    private Context context;
    private RealNameHandler handler;
    /**
     * Output length in ms after the speed-up: the input duration divided by getTimeScale. For
     * example, 20000 ms at 2x gives 10000. Used to lay out effect segments and sent with the
     * success event.
     */
    private int editedDuration;
    /**
     * Created anew by each editVideo; every step writes its code here before reporting, and on
     * success it also carries the output path.
     */
    private VideoComposeError editResult;
    /**
     * Taken when the background thread starts; editingTime at compile done is measured from it.
     */
    private long startTime;
    private VideoComposeCallback editCallback;
    private long editingTime;
    private ShareRequest editParams;

    /**
     * Names found in the effect and music folders, or the built-in defaults when a folder is
     * empty; filled by initEffectRes and initBgmRes.
     */
    private String[] effectNames;
    private String[] musicNames;

    /**
     * Fallback resources: each effect is an asset named name.zip and is unpacked into a folder of
     * that name, while each music file is copied as is.
     */
    private static final String[] defaultEffects = { "effect_shake", "effect_soul_out" };
    private static final String[] defaultMusic = { "music_count_down.mp3",
            "music_jiongjiajia.mp3",
            "music_suwei.mp3" };

    /**
     * The manager passes the first request's activity as context and its main-looper handler.
     */
    AiVideoEditor(Context context, RealNameHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Any entries already in the effect folder become the pool as they are. Otherwise the defaults
     * become the pool, and each one not yet on disk is unpacked from its asset zip.
     */
    private void initEffectRes(Context context) {
        String effectDir = getEffectDir(context);
        logMessage("initEffectRes(), effectDir:" + effectDir);
        boolean useOnlineEffect = false;

        File f = new File(effectDir);
        if (f.exists() && f.isDirectory()) {
            File[] files = f.listFiles();
            if (files.length > 0) {
                useOnlineEffect = true;
                effectNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    effectNames[i] = files[i].getName();
                    logMessage("initEffectRes() OnlineEffect:" + effectNames[i]);
                }
            }
        }
        logMessage("initEffectRes() useOnlineEffect:" + useOnlineEffect);
        if (!useOnlineEffect) {
            effectNames = defaultEffects;
            for (String effectName : defaultEffects) {
                File file = new File(effectDir + File.separator + effectName);
                // Existing folders are left alone, so unpacking happens only once per effect; a
                // failed unzip is only logged and the name stays in the pool.
                if (!file.exists()) {
                    try {
                        FileUtils.unzip(context.getAssets().open(effectName + ".zip"), file.getAbsolutePath(), null);
                    } catch (Exception e) {
                        logMessage("initEffectRes(), Exception" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Picks effectNum pool names at random, each index held as one character in a StringBuilder.
     * An index is taken out when picked and put back only after the next pick, so with two or more
     * entries neighbouring segments never repeat an effect. On any error the slots not yet filled
     * stay null.
     */
    private String[] randomEffects(int effectNum) {
        String[] resultEffects = new String[effectNum];
        try {
            StringBuilder builder = new StringBuilder();
            String[] tempEffectPool = effectNames;
            if (tempEffectPool == null || tempEffectPool.length == 0) {
                tempEffectPool = defaultEffects;
            }

            for (int i = 0; i < tempEffectPool.length; i++) {
                builder.append(i);
            }

            // 选中的下标先移出，下一轮再放回，避免相邻片段使用同一特效
            int preIndex = -1;
            boolean firstTime = true;
            // With a pool of two, builder "01": picking '1' leaves "0"; the next pick must be 0,
            // then 1 is put back, leaving "1"; so picks alternate 1, 0, 1.
            for (int i = 0; i < effectNum; i++) {
                // Only a one-entry pool empties the builder, on the second pick, so index 0 is
                // refilled and the same effect repeats.
                if (builder.toString().isEmpty()) {
                    builder.append(0);
                }
                int randomIndex = DimensionUtils.randomInt(builder.toString().length());
                int effectIndex;

                // The character is one digit, parsed back to a pool index; a parse failure falls
                // back to index 0.
                try {
                    effectIndex = Integer.parseInt(String.valueOf(builder.charAt(randomIndex)));
                } catch (Exception e) {
                    logMessage("randomEffect():" + Log.getStackTraceString(e));
                    effectIndex = 0;
                }
                logMessage("builder:" + builder + "random:" + randomIndex + "index:" + effectIndex);

                builder.deleteCharAt(randomIndex);
                resultEffects[i] = tempEffectPool[effectIndex];
                // The previous pick goes back only after this pick is removed, which is what keeps
                // it from being chosen for the next segment.
                if (firstTime == false) {
                    builder.append(preIndex);
                }
                preIndex = effectIndex;
                firstTime = false;
            }
        } catch (Exception e) {
            logMessage("randomEffect():" + Log.getStackTraceString(e));
        }

        return resultEffects;
    }

    /**
     * Chooses the pool the same way as initEffectRes, but copies the default tracks from assets on
     * every call, not only when they are missing.
     */
    private void initBgmRes(Context context) {
        String bgmDir = getMusicDir(context);
        logMessage("initBGMRes(), musicDir:" + bgmDir);

        File localDir = new File(bgmDir);
        boolean useOnlineBGM = false;

        if (localDir.exists() && localDir.isDirectory()) {
            File[] files = localDir.listFiles();
            if (files.length > 0) {
                useOnlineBGM = true;
                musicNames = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    musicNames[i] = files[i].getName();
                    logMessage("initOnlineBGM: " + musicNames[i]);
                }
            }
        }
        logMessage("initBGMRes() useOnlineBGM:" + useOnlineBGM);

        if (!useOnlineBGM) {
            musicNames = defaultMusic;
            for (String music : defaultMusic) {
                try {
                    FileUtils.copyStream(context.getAssets().open(music), bgmDir, music);
                } catch (IOException e) {
                    logMessage("initBGMRes(), Exception" + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the music folder path, which ends in a separator, plus a random pool name; falls
     * back to the defaults if the pool was never filled.
     */
    private String getRandomMusic(Context context) {
        String[] availableMusics = musicNames;
        if (availableMusics == null || availableMusics.length == 0) {
            availableMusics = defaultMusic;
        }
        int musicIndex = DimensionUtils.randomInt(availableMusics.length);
        logMessage("getRandomMusic():" + availableMusics[musicIndex]);
        return AiVideoEditor.getMusicDir(context) + availableMusics[musicIndex];
    }

    /**
     * Runs preparation and compile on a new thread, so SDK init, model updates and file copying
     * stay off the calling thread. Any Throwable is turned into CODE_SYSTEM_ERROR and reported
     * with a toast.
     */
    private void initVeSdkAsync(final ShareRequest request, final VideoComposeCallback callback) {
        this.editCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startTime = System.currentTimeMillis();
                    if (!prepareEditor(request)) {
                        // prepareEditor has already reported the reason.
                        return;
                    }
                    // Effect model files are updated only when the SDK says they need it, and
                    // before the compile that uses them.
                    if (VESDK.needUpdateEffectModelFiles()) {
                        VESDK.updateEffectModelFiles();
                    }
                    doCompile(request);
                } catch (Throwable t) {
                    logMessage("ve sdk init error:" + Log.getStackTraceString(t));
                    editResult.setCode(VideoComposeError.CODE_SYSTEM_ERROR);
                    reportFailure(editResult);
                }
            }
        }, "tt_ss_update_effect").start();
    }

    /**
     * Posts through the handler so onProgress runs on the main thread rather than on the compile
     * thread.
     */
    private void notifyProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (editCallback != null) {
                    editCallback.onProgress(progress);
                }
            }
        });
    }

    /**
     * Checks in order that the input exists, that the external files dir is available and that the
     * device is supported. It then starts the SDK on that dir and asks whether the file can be
     * imported, where nonzero means no. Each failed check sets a code, reports it and returns
     * false; resources are prepared only after every check passes.
     */
    private boolean prepareEditor(ShareRequest params) {
        if (!FileUtils.exists(params.videoPath)) {
            editResult.setCode(VideoComposeError.CODE_FILE_FETCH_FAILED);
            reportFailure(editResult);
            return false;
        }
        if (context.getExternalFilesDir(null) == null) {
            editResult.setCode(VideoComposeError.CODE_SYSTEM_ERROR); // 路径访问错误
            reportFailure(editResult);
            return false;
        }
        if (!DimensionUtils.isDeviceSupported()) {
            editResult.setCode(VideoComposeError.CODE_UNSUPPORTED);
            reportFailure(editResult);
            return false;
        }
        // SDK init uses the external dir, which is why its null check comes before this call.
        VESDK.init(context.getApplicationContext(), context.getExternalFilesDir(null).getAbsolutePath());
        if (VEUtils.isCanImport(params.videoPath) != 0) {
            editResult.setCode(VideoComposeError.CODE_FILE_FETCH_FAILED);
            reportFailure(editResult);
            return false;
        }
        initEffectRes(context);
        initBgmRes(context);
        return true;
    }

    private void reportSuccess(VideoComposeError editResult) {
        notifySuccess(editResult, true);
    }

    /**
     * Resets the result, logs start events, stores the request and callback, then asks for read
     * and write storage permission. Grant starts the background work; denial reports
     * CODE_PERMISSION_DENIED with a toast.
     */
    void editVideo(final ShareRequest params, final VideoComposeCallback callback) {
        this.editResult = new VideoComposeError();
        EventLogger.onEvent(context, "Light_GAME", "auto_editor_start");
        logMessage("editorVideo() start, thread:" + Thread.currentThread().getName());
        EventLogger.onEvent("smart_edit", "start_edit", (Map) null);
        this.editParams = params;
        this.editCallback = callback;

        final Activity requestActivity = this.editParams.activity;
        new PermissionHelper(requestActivity).request(new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE },
                new PermissionHelper.Callback() {
                    @Override
                    public void onGranted() {
                        initVeSdkAsync(params, callback);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        editResult.setCode(VideoComposeError.CODE_PERMISSION_DENIED);
                        reportFailure(editResult);
                    }
                });
    }

    /**
     * Records status 1 for a successful edit and 0 for a failed one.
     */
    private void reportEditResult(int result) {
        HashMap<String, Object> payloads = new HashMap<>(1);
        payloads.put("status", result);
        EventLogger.onEvent("smart_edit", "edit_result", payloads);
    }

    /**
     * This class reads index 0 as width, 1 as height, 2 as rotation in degrees and 3 as duration
     * in ms. At 90 or 270 degrees width and height are swapped so the encode size follows the
     * shown orientation; for example, 1920x1080 at 90 becomes 1080x1920.
     */
    private int[] getVideoInfo(String input) {
        int[] videoInfo = new int[10];
        VEUtils.getVideoFileInfo(input, videoInfo);
        // 旋转 90/270 度时交换宽高
        if (videoInfo[2] % 180 == 90) {
            int w = videoInfo[0];
            videoInfo[0] = videoInfo[1];
            videoInfo[1] = w;
        }
        return videoInfo;
    }

    /**
     * Internal-storage base for the effect and music folders; the edited output goes to
     * ShareContent.getSaveDir instead.
     */
    private static String getWorkDir(Context context) {
        return context.getFilesDir() + File.separator + "ttgame" + File.separator + "dy_share";
    }

    private void doCompile(ShareRequest params) {
        VEEditor veEditor = null;
        try {
            int[] videoInfo = getVideoInfo(params.videoPath);
            final String outputFile = generateOutputPath();
            File destDir = params.activity.getExternalFilesDir(null);
            int duration = videoInfo[3];
            // Inputs under 3000 ms are rejected before any editor is built.
            if (duration < 3000) { // 视频时长不足3s
                editResult.setCode(VideoComposeError.CODE_VIDEO_TOO_SHORT);
                reportFailure(editResult);
                return;
            }
            if (TextUtils.isEmpty(outputFile) || destDir == null) {
                editResult.setCode(VideoComposeError.CODE_SYSTEM_ERROR); // 路径访问错误
                reportFailure(editResult);
                return;
            }

            // Cleared so that an error from this compile gets reported.
            compileCancelled = false;
            veEditor = new VEEditor(destDir.getAbsolutePath());
            // Speed factor by input length: up to 15000 ms stays 1x, up to 30000 ms is 2x, and
            // longer is 3x. For example, 45000 ms becomes 3x with editedDuration 15000.
            float scale = getTimeScale(duration);
            this.editedDuration = (int) (duration / scale);
            // One clip covering the whole input; its speed array carries the scale, so effects are
            // laid out on editedDuration rather than on duration.
            final String[] inputFiles = new String[] { params.videoPath };
            int[] inPoints = new int[] { 0 };
            int[] outPoints = new int[] { -1 };
            int[] trimIn = new int[] { -1 };
            int[] trimOut = new int[] { -1 };
            float[] effectSpeedArray = new float[] { scale };
            ROTATE_DEGREE[] rotateDegree = new ROTATE_DEGREE[] { ROTATE_DEGREE.ROTATE_NONE };
            VEEditor.VIDEO_RATIO outRatio = VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL;
            veEditor.init2(inputFiles, inPoints, outPoints, null, null, trimIn, trimOut, effectSpeedArray, rotateDegree, outRatio);
            veEditor.setInOut(0, duration);
            // Volume 0 on track 0, the recorded clip's own audio, so the music added later is what
            // is heard.
            veEditor.setVolume(0, 0, 0);

            // The share config chooses hardware encoding, which gets a fixed 6,000,000 bps
            // bitrate; software encoding gets CRF 15 instead.
            boolean enableHardWareEncode = ConfigStore.getInstance().getShareConfig().useHuaweiEncoding;
            // Output keeps the orientation-corrected source size at 25 fps with a GOP of 60
            // frames.
            VEVideoEncodeSettings.Builder builder = new VEVideoEncodeSettings.Builder(2)
                    .setVideoRes(videoInfo[0], videoInfo[1])
                    .setFps(25)
                    .setGopSize(60)
                    .setHwEnc(enableHardWareEncode);
            if (enableHardWareEncode) {
                builder.setBps(6000 * 1000);
            } else {
                builder.setSWCRF(15);
            }
            final VEVideoEncodeSettings settings = builder.build();
            // Final copy so the listener can destroy this editor when the compile ends.
            final VEEditor compileEditor = veEditor;

            addFilterEffects(veEditor, editedDuration, params);
            addMusicTrack(veEditor, getRandomMusic(context));
            veEditor.compile(outputFile, null, settings, new VEListener.VEEditorCompileListener() {
                @Override
                public void onCompileProgress(float progress) {
                    logMessage("onCompileProgress:" + progress);
                    // The SDK's 0 to 1 progress is scaled to 0 to 100, so 0.42 becomes 42.
                    notifyProgress((int) (progress * 100));
                }

                @Override
                public void onCompileError(int ret, int ext, float f, String msg) {
                    logMessage("onCompileError()ret:" + ret + ",ext:" + ext + ",f" + f + ",msg" + msg);
                    // Only the first error reports CODE_COMPOSE_FAILED and destroys the editor;
                    // the flag silences any later ones.
                    if (!compileCancelled) {
                        editResult.setCode(VideoComposeError.CODE_COMPOSE_FAILED); // 视频合成失败
                        reportFailure(editResult);
                        destroyEditor(compileEditor);
                    }
                    compileCancelled = true;
                }

                @Override
                public void onCompileDone() {
                    editingTime = System.currentTimeMillis() - startTime;
                    editResult.setCode(0);
                    editResult.setMessage(VideoComposeError.MSG_COMPLETED);
                    logMessage("onCompileDone()：editingTime:" + editingTime);
                    // shareEditedVideo reads editedVideoPath as the file to share.
                    editResult.editedVideoPath = outputFile;
                    notifyProgress(100);
                    // Sharing or the success report happens before the editor is destroyed; the
                    // result already holds the output path.
                    shareEditedVideo(editResult);
                    destroyEditor(compileEditor);
                }
            });
        } catch (Exception e) {
            // Any exception while setting up or starting the compile destroys a partly built
            // editor and reports CODE_COMPOSE_SYSTEM_ERROR with a toast.
            logMessage("exception:" + Log.getStackTraceString(e));
            destroyEditor(veEditor);
            editResult.setCode(VideoComposeError.CODE_COMPOSE_SYSTEM_ERROR); // 视频合成出错
            reportFailure(editResult);
        }
    }

    /**
     * Creates the folder on demand and returns its path with a trailing separator, so names can be
     * appended directly; returns an empty string if the folder cannot be made.
     */
    public static String getEffectDir(Context context) {
        String path = getWorkDir(context) + File.separator + "effects" + File.separator;
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return path;
    }

    /**
     * Failures from the editing steps show a toast; share failures call notifyFailure directly and
     * show none.
     */
    private void reportFailure(VideoComposeError errorMsg) {
        notifyFailure(errorMsg, true);
    }

    /**
     * Logs the success event with editedDuration and editingTime and records status 1. It then
     * posts onSuccess and, if asked, a toast of the message to the main thread.
     */
    private void notifySuccess(final VideoComposeError error, final boolean showToast) {
        logMessage("onSuc(), errNo:" + error.getCode() + ",errMsg:" + error.getMessage());
        Map<String, Object> edited = new HashMap<>();
        edited.put("edited_video_time", editedDuration);
        EventLogger.onEvent("Light_GAME", "auto_editor_success", null, 0, editingTime, edited);
        reportEditResult(1); // 合成成功
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (editCallback != null) {
                    editCallback.onSuccess(error);
                }
                if (showToast) {
                    ToastUtil.show(context, error.getMessage());
                }
            }
        });
    }

    private void logMessage(String msg) {
        LightGameLogger.log("LightGameLog", "fun_ve 智能视频编辑", msg);
    }

    /**
     * The millisecond timestamp keeps names apart between edits, giving ai_edited_video_ followed
     * by the time and .mp4 in the share save dir.
     */
    private String generateOutputPath() {
        String outputDir = ShareContent.getSaveDir();
        return outputDir + "ai_edited_video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Adds the track from 0 for the length AudioUtils reports and sets it to full volume on the
     * index the editor returned.
     */
    private void addMusicTrack(VEEditor veEditor, String audioPath) {
        logMessage("addAudioTrack:" + audioPath);
        int duration = AudioUtils.getDuration(audioPath);
        int index = veEditor.addAudioTrack(audioPath, 0, duration, true);
        veEditor.setVolume(index, 1, 1);
    }

    /**
     * Splits the edited length into segments of about 5 s, each with its own random effect folder.
     * For 12000 ms there are two segments: 0 to 5000 and 5001 to 12000.
     */
    private void addFilterEffects(VEEditor veEditor, int videoDuration, ShareRequest params) {
        int maxTimePerColor = 5000;
        String effectBaseDir = AiVideoEditor.getEffectDir(params.activity);
        int effectNum = calcSegmentCount(videoDuration);
        String[] recordEffect = randomEffects(effectNum);
        int[] inPoints = new int[effectNum];
        int[] outPoints = new int[effectNum];
        String[] filterFiles = new String[effectNum];
        for (int i = 0; i < effectNum; i++) {
            // Each segment after the first starts 1 ms past the previous boundary.
            inPoints[i] = i == 0 ? 0 : (maxTimePerColor * i + 1);
            // A segment ends at its 5 s boundary unless the next boundary would pass the video
            // end; then it runs to the end. Because calcSegmentCount rounds down, this folds the
            // leftover into the last segment, so 10000 ms gives 0 to 5000 and 5001 to 10000.
            outPoints[i] = (maxTimePerColor * (i + 2)) > videoDuration ? videoDuration : maxTimePerColor * (i + 1);
            filterFiles[i] = effectBaseDir + recordEffect[i];
            logMessage("addFilterEffects(): in time" + inPoints[i] + "outTime:" + outPoints[i] + ",name:" + recordEffect[i]);
        }
        veEditor.addFilterEffects(inPoints, outPoints, filterFiles);
    }

    /**
     * One segment per whole 5 s, and at least one for any positive length: 14999 gives 2, 4000
     * gives 1 and 0 gives 0.
     */
    private int calcSegmentCount(int videoTotalTime) {
        int singleEffectTimeMS = 5000;
        if (videoTotalTime <= 0) {
            return 0;
        }
        if (videoTotalTime < singleEffectTimeMS) {
            return 1;
        }
        return videoTotalTime / singleEffectTimeMS;
    }

    /**
     * Same on-demand creation and trailing separator as getEffectDir.
     */
    public static String getMusicDir(Context context) {
        String path = getWorkDir(context) + File.separator + "music" + File.separator;
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return path;
    }

    /**
     * Skips null, and only logs exceptions from destroy, so cleanup never changes a result that
     * has already been reported.
     */
    private void destroyEditor(VEEditor veEditor) {
        if (veEditor != null) {
            try {
                veEditor.destroy();
            } catch (Exception e) {
                logMessage("veSDKDestory Exception:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * If the request has sharing turned off, reports success with the output path and a toast.
     * Otherwise sends the request's activity, return class and app info plus the output file to a
     * share session through the manager. The share outcome overwrites the code and message:
     * failure deletes the output and clears its path, success copies hasShared, and neither shows
     * a toast.
     */
    private void shareEditedVideo(final VideoComposeError error) {
        if (editParams != null && !editParams.enabled) {
            reportSuccess(editResult);
            return;

        }
        ShareContent shareParams = new ShareContent();
        shareParams.activity = editParams.activity;
        shareParams.backClassName = editParams.backClassName;
        shareParams.appInfo = editParams.appInfo;
        shareParams.filePaths.add(error.editedVideoPath);
        AiEditorManager.getInstance().startSession(new ShareCallback() {
            @Override
            public void onFailure(ShareError shareError) {
                error.setCode(shareError.getCode());
                error.setMessage(shareError.getMessage());
                boolean result = FileUtils.delete(error.editedVideoPath);
                logMessage("handle share fail; delete file:" + result + ",aiEditedVideoPath:" + error.editedVideoPath);
                error.editedVideoPath = null;
                notifyFailure(error, false);
            }

            @Override
            public void onSuccess(ShareError shareError) {
                error.hasShared = shareError.hasShared;
                error.setCode(shareError.getCode());
                error.setMessage(shareError.getMessage());
                notifySuccess(error, false);
            }

            @Override
            public void onFilesReady(ArrayList<String> filePaths) {

            }
        }, shareParams);
    }

    /**
     * Logs the failure code and records status 0, then posts onFailure and, if asked, a toast to
     * the main thread.
     */
    private void notifyFailure(final VideoComposeError error, final boolean showToast) {
        logMessage("onFail(), errNo:" + error.getCode() + ",errMsg:" + error.getMessage());
        EventLogger.onEvent("Light_GAME", "auto_editor_failed", null, error.getCode());
        reportEditResult(0); // 合成失败
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (editCallback != null) {
                    editCallback.onFailure(error);
                }
                if (showToast) {
                    ToastUtil.show(context, error.getMessage());
                }
            }
        });
    }

    /**
     * Bounds are inclusive: exactly 15000 ms stays 1x and exactly 30000 ms is 2x.
     */
    private float getTimeScale(int duration) {
        if (duration <= 15000) {
            return 1;
        } else if (duration <= 30000) {
            return 2;
        }

        return 3;
    }
}
