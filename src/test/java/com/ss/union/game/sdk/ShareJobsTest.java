/*
 * Exercises GameSdk2's video-share and screen-record entry points under Robolectric, against the
 * StubServer, on a faked device: 4 GiB of memory, mounted external storage, an arm64 ABI list, the
 * Douyin package installed and enabled, and storage and audio permissions granted. Each test calls
 * a GameSdk2 method and then plays the other side. It finds the activity the SDK started, builds
 * it, clicks through it and hands results back with receiveResult. Callbacks append codes, strings
 * or paths to heard in order, so a single list comparison checks both the outcomes and their
 * sequence. The local await runs the device clock, so delayed messages from work threads come due.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.projection.IMediaProjection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;

import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.activity.VideoPreviewActivity;
import com.ss.union.sdk.login.activity.TikTokLoginEntryActivity;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;
import com.ss.union.sdk.videoshare.callback.ScreenRecordCallback;
import com.ss.union.sdk.videoshare.callback.ScreenRecordResultCallback;
import com.ss.union.sdk.videoshare.callback.ShareCallback;
import com.ss.union.sdk.videoshare.callback.VideoComposeCallback;
import com.ss.union.sdk.videoshare.error.ScreenRecordError;
import com.ss.union.sdk.videoshare.error.ShareError;
import com.ss.union.sdk.videoshare.error.VideoComposeError;
import com.ss.union.sdk.videoshare.model.ShareContent;
import com.ss.union.sdk.videoshare.model.ShareRequest;
import com.ss.union.sdk.videoshare.model.state.PlaybackState;
import com.ss.union.sdk.videoshare.screenrecord.ScreenRecordService;
import com.ss.union.sdk.videoshare.screenrecord.VideoCachePaths;
import com.ss.union.sdk.views.VideoPlayLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import a.c.b.b.tiktokshare.AiEditorManager;
import a.c.b.b.tiktokshare.AiVideoEditor;
import lightgame.core.common.module.storage.db.PlayCountStore;
import stubserver.StubServer;

/** The share and record jobs as the game calls them through GameSdk2. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private StubServer server;
    private AppActivity activity;
    private Application app;
    private final List<Object> heard = new ArrayList<>();
    private NetworkInfo network;

    @Before
    public void launch() throws Exception {
        server = StubServer.start();
        NewProcess.start();
        app = RuntimeEnvironment.getApplication();
        // These device traits are set before the activity launches, so the launch's config check
        // sees them; the wait below requires that check to find recording available. 4L << 30 is 4
        // GiB of total memory.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs for external storage reports 1 << 20 blocks, with 1 << 19 (524288) of them free
        // and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        int configs = server.count("/game_sdk/config");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Both conditions must hold before any test starts: a new config request has been made,
        // and the stored config says recording is available.
        await(() -> server.count("/game_sdk/config") > configs && ConfigStore.getInstance().isRecordAvailable());
        installDouyin(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Waits while the device clock runs (delayed messages of the work threads come due). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        NewProcess.await(condition, Duration.ofMillis(20));
    }

    private void installDouyin(boolean enabled) {
        // Calling this again with the same package name overwrites the earlier entry, so
        // installDouyin(false) leaves the package present but disabled.
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        douyin.applicationInfo = new ApplicationInfo();
        douyin.applicationInfo.packageName = douyin.packageName;
        douyin.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(douyin);
    }

    /** A video on external storage, as the device's media service reads it. */
    private static String video(String name, long durationMs) throws Exception {
        // The file holds only a short text, not real frames. The metadata registered for its path
        // is what makes the media retriever read it as a 720x1280 video lasting durationMs.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), ("frames of " + name).getBytes());
        described(file.getPath(), durationMs);
        return file.getPath();
    }

    private static void described(String path, long durationMs) {
        // The metadata is keyed by path on the shadow retriever. It is also applied to the
        // recorded file before STOP, so that file reads as a 5 s video.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
    }

    /**
     * A success adds "success <code>" and a failure adds the bare int code, so heard mixes Strings
     * and Integers and the expected lists are built the same way.
     */
    private ShareCallback shareCallback() {
        return new ShareCallback() {
            @Override
            public void onSuccess(ShareError error) {
                heard.add("success " + error.getCode());
            }

            @Override
            public void onFailure(ShareError error) {
                heard.add(error.getCode());
            }

            @Override
            public void onFilesReady(ArrayList<String> filePaths) {
            }
        };
    }

    private ShareContent content(String... paths) {
        // With no paths the file list stays empty. The activity is always the game's.
        ShareContent content = new ShareContent();
        content.activity = activity;
        for (String path : paths) {
            content.filePaths.add(path);
        }
        return content;
    }

    private void setNetwork(boolean on) {
        // Turning the network off first saves the active network, so turning it on can restore it.
        // Calling on before any off restores null, meaning no network, and calling off twice would
        // save null the second time.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /** The next activity from started for the type (others, like the start's notices, are passed over). */
    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        // getNextStartedActivityForResult removes each entry it returns. Intents for other
        // classes, such as start-up notices, are therefore consumed and dropped, and a later call
        // can't see them.
        Intent[] found = new Intent[1];
        await(() -> {
            for (ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
                    next != null && found[0] == null; next = shadowOf(from).getNextStartedActivityForResult()) {
                found[0] = type.getName().equals(next.intent.getComponent().getClassName()) ? next.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Runs the preview the SDK opened, taps its share button, grants the authorization when Douyin
     * asks for it (it must ask exactly when douyinAsks) and hands the preview's result to the game.
     */
    private void shareInPreview(boolean douyinAsks) throws InterruptedException {
        // The preview finishes right after the share click unless it must first get authorization.
        // Asserting on !isFinishing ties that branch to douyinAsks. When it asks, building the
        // login entry activity completes the grant and the preview finishes. The preview's code
        // and intent are then delivered to the game activity as its activity result.
        Intent preview = started(activity, VideoPreviewActivity.class);
        VideoPreviewActivity screen = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        screen.findViewById(ResourceHelper.getInstance().getIdentifier("id", "share")).performClick();
        assertEquals(douyinAsks, !screen.isFinishing());
        if (douyinAsks) {
            Robolectric.buildActivity(TikTokLoginEntryActivity.class, started(screen, TikTokLoginEntryActivity.class)).setup();
            await(screen::isFinishing);
        }
        shadowOf(activity).receiveResult(preview, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Douyin hands its answer to the entry activity the share named. */
    private void douyinAnswers() throws InterruptedException {
        // Building the entry activity with the intent the share started is what delivers the reply
        // to the SDK.
        Robolectric.buildActivity(TikTokShareEntryActivity.class, started(activity, TikTokShareEntryActivity.class)).setup();
    }

    @Test
    public void shareDouyinVideoChecksNetworkSupportFilesAndStorageInThatOrder() throws Exception {
        // Each call changes one condition, and the codes land in order. No network gives -3001, a
        // removed package -1001, installed but disabled -1002, enabled with no files -1003. A file
        // with write permission denied gives -1005, and a granted permission with a missing file
        // gives -1004.
        setNetwork(false);
        GameSdk2.shareDouyinVideo(activity, content(), shareCallback());
        setNetwork(true);
        shadowOf(app.getPackageManager()).removePackage("com.ss.android.ugc.aweme");
        GameSdk2.shareDouyinVideo(activity, content(), shareCallback());
        installDouyin(false);
        GameSdk2.shareDouyinVideo(activity, content(), shareCallback());
        installDouyin(true);
        GameSdk2.shareDouyinVideo(activity, content(), shareCallback());
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameSdk2.shareDouyinVideo(activity, content("/nowhere.mp4"), shareCallback());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameSdk2.shareDouyinVideo(activity, content("/nowhere.mp4"), shareCallback());
        assertEquals(List.of(-3001, -1001, -1002, -1003, -1005, -1004), heard);
    }

    @Test
    public void shareDouyinVideoPreviewsAShortVideoThenUploadsIt() throws Exception {
        // An 8000 ms clip is shared through the preview. After success, the stub server receives
        // one upload whose bytes equal the file's.
        String path = video("clip.mp4", 8000);
        int uploads = server.share.recordings.size();
        GameSdk2.shareDouyinVideo(activity, content(path), shareCallback());
        shareInPreview(true);
        assertEquals(List.of("success 0"), heard);
        await(() -> server.share.recordings.size() == uploads + 1);
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), server.share.recordings.get(uploads));
    }

    @Test
    public void thePreviewPlayerWithoutAPlayableVideoWaitsForOne() {
        // For a path with no file, config returns false. surfaceCreated and prepare must then run
        // without throwing, which is all this test checks.
        VideoPlayLayout layout = new VideoPlayLayout(activity);
        assertFalse(layout.config(new File(activity.getFilesDir(), "none.mp4").getPath()));
        layout.surfaceCreated(null);
        layout.prepare();
    }

    @Test
    public void shareDouyinSharesTheFilesThroughDouyinAndReportsItsAnswer() throws Exception {
        // A 90 s video is shared straight through the app, and its reply reports success 0. A path
        // with no file and no metadata fails with -1004.
        GameSdk2.shareDouyin(shareCallback(), content(video("long.mp4", 90000)));
        douyinAnswers();
        GameSdk2.shareDouyin(shareCallback(), content(activity.getFilesDir() + "/unreadable.mp4"));
        assertEquals(List.of("success 0", -1004), heard);
    }

    @Test
    public void supportFollowsTheInstalledDouyinAndRecordingTheRemoteConfig() throws Exception {
        // With the app enabled the share is supported and the config code is 0. Disabling the app
        // makes isSupported false. Dropping memory to 512 MiB (512L << 20) and rerunning the
        // config check makes recording unavailable, and getShareConfig then reports
        // CODE_UNSUPPORTED.
        assertTrue(GameSdk2.isSupported(activity));
        assertEquals(0, GameSdk2.getShareConfig().getCode());
        installDouyin(false);
        assertFalse(GameSdk2.isSupported(activity));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 512L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ReflectionHelpers.callInstanceMethod(GameSdk.getInstance(), "checkRemoteConfig");
        await(() -> !ConfigStore.getInstance().isRecordAvailable());
        assertEquals(ScreenRecordError.CODE_UNSUPPORTED, GameSdk2.getShareConfig().getCode());

        // The next run, whose config the server refuses, answers from the stored config.
        await(() -> "1".equals(ConfigStore.getInstance().getVideoConfig().bgmChecksum));
        int configs = server.count("/game_sdk/config");
        // configStatus 1 makes the stub refuse the relaunch's config. The finally block restores
        // it even if the wait fails, so later tests get configs again. The relaunch still answers
        // unsupported, with the stored sharing topic.
        server.configStatus = 1;
        try {
            NewProcess.launch();
            await(() -> server.count("/game_sdk/config") > configs);
        } finally {
            server.configStatus = 0;
        }
        assertEquals(ScreenRecordError.CODE_UNSUPPORTED + " #tnwzgame",
                GameSdk2.getShareConfig().getCode() + " " + ConfigStore.getInstance().getShareConfig().sharingTopic);
    }

    /**
     * A success adds the record file path and a failure adds the int code, so each recording
     * outcome is a single entry in heard.
     */
    private ScreenRecordResultCallback recordCallback() {
        return new ScreenRecordResultCallback() {
            @Override
            public void onSuccess(ScreenRecordError error) {
                heard.add(error.recordFilePath);
            }

            @Override
            public void onFailure(ScreenRecordError error) {
                heard.add(error.getCode());
            }
        };
    }

    /** START: the consent page (flow 15) asks the system for screen capture, which answers with resultCode. */
    private MobileActivity startRecording(int resultCode) throws Exception {
        // START leads the SDK to start MobileActivity flows. Ones of other types are skipped until
        // the consent flow appears. Building the consent page makes it ask the system for capture.
        // The answer carries the grant intent only for RESULT_OK; otherwise the data is null.
        GameSdk2.shareVideoWithCallback(activity, PlaybackState.START, recordCallback());
        Intent flow = started(activity, MobileActivity.class);
        while (flow.getIntExtra(MobileActivity.FLOW_TYPE_KEY, 0) != MobileActivity.FLOW_TRANSPARENT_LOGIN) {
            flow = started(activity, MobileActivity.class);
        }
        MobileActivity consent = Robolectric.buildActivity(MobileActivity.class, flow).setup().get();
        Intent ask = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(ask, resultCode, resultCode == Activity.RESULT_OK ? projectionGrant() : null);
        return consent;
    }

    /** The system's grant: the projection token the consent dialog returns. */
    private static Intent projectionGrant() {
        // The proxy answers IMediaProjection calls by return type: boolean methods get true,
        // applyVirtualDisplayFlags returns its first argument, int methods get 0 and all others
        // get null. Attaching it to a local Binder makes queryLocalInterface hand back the proxy.
        // The binder goes under the projection extra key the platform reads.
        IInterface projection = (IInterface) Proxy.newProxyInstance(ShareJobsTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                                : method.getReturnType() == int.class ? 0 : null);
        Binder token = new Binder();
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private VideoCachePaths.RecordState recordState() {
        // Reaches the state through two private fields, both named recorder: first the editor
        // manager's, then that object's VideoCachePaths.
        Object manager = ReflectionHelpers.getField(AiEditorManager.getInstance(), "recorder");
        return ((VideoCachePaths) ReflectionHelpers.getField(manager, "recorder")).getState();
    }

    @Test
    public void recordingRunsAfterConsentAndStopReportsTheFile() throws Exception {
        // The device's AAC encoder; the screen itself gives no frames here (nothing composes the
        // virtual display), so the file holds the microphone's track.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)).build())
                .build());
        // The codec copies each input buffer to its output unchanged, using 8192-byte input and
        // output buffers, so the file's bytes are whatever audio was fed in.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        MobileActivity consent = startRecording(Activity.RESULT_OK);
        assertTrue(consent.isFinishing());
        // Once consent is granted the consent page finishes and the SDK starts
        // ScreenRecordService. Running its start command begins recording.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ScreenRecordService.class, service).create().startCommand(0, 1);
        await(() -> recordState() == VideoCachePaths.RecordState.RECORDING);
        // Restarted after its process was killed, the service has no consent and stops.
        ScreenRecordService restarted = Robolectric.buildService(ScreenRecordService.class).create().get();
        restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
        // PAUSE and RESUME move the state to PUASED and back without any callback, which is why
        // heard is still empty afterwards.
        GameSdk2.shareVideoWithCallback(activity, PlaybackState.PAUSE, recordCallback());
        await(() -> recordState() == VideoCachePaths.RecordState.PUASED);
        GameSdk2.shareVideoWithCallback(activity, PlaybackState.RESUME, recordCallback());
        await(() -> recordState() == VideoCachePaths.RecordState.RECORDING);
        assertTrue(heard.isEmpty());
        // The real sleep gives the encoder time to write samples before the file is described and
        // stopped. STOP then reports exactly the record path, and the file is non-empty.
        Thread.sleep(300);
        String path = VideoCachePaths.getRecordFilePath();
        described(path, 5000);
        GameSdk2.shareVideoWithCallback(activity, PlaybackState.STOP, recordCallback());
        await(() -> !heard.isEmpty());
        assertEquals(List.of(path), heard);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void refusedConsentReportsTheRefusal() throws Exception {
        // The application's lifecycle-callback list is read by reflection and sized before START,
        // so the count after the refusal can be compared with it.
        List<?> listeners = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        int listening = listeners.size();
        startRecording(Activity.RESULT_CANCELED);
        await(() -> !heard.isEmpty());
        // A refusal reports CODE_RECORD_DENIED as the only entry, and no service is started.
        assertEquals(List.of(ScreenRecordError.CODE_RECORD_DENIED), heard);
        assertNull(shadowOf(app).getNextStartedService());
        // The ended session leaves no lifecycle listener behind.
        assertEquals(listening, listeners.size());
    }

    private ScreenRecordCallback hqCallback() {
        // onStart adds "start" and onError adds the int code, so a share that ends with no error
        // adds exactly one entry.
        return new ScreenRecordCallback() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onError(int code, String message) {
                heard.add(code);
            }
        };
    }

    private int shareCount() {
        // Returns -1 when the preference is absent.
        return GameSdk.getInstance().getPreferences().getInt("share_count", -1);
    }

    @Test
    public void highQualityShareCountsDownToTheDailyLimit() throws Exception {
        PlayCountStore store = PlayCountStore.getInstance(activity);
        // Waits until the store holds a downloaded high-quality video. The file's text starts with
        // the marker the stub serves for that media path.
        await(() -> store.getHqVideo() != null);
        assertTrue(new String(Files.readAllBytes(new File(store.getHqVideo().path).toPath())).startsWith("video of /media/hq_7.mp4"));
        int left = shareCount();
        assertTrue(left > 0);
        // While offline, the first call fails with -3001. Each of the left shares then goes
        // through the preview, asking for authorization only the first time, adds "start" and
        // lowers share_count by one. For example, with left = 3 the expected log is [-3001, start,
        // start, start, 30000, 30000].
        setNetwork(false);
        GameSdk2.shareHighQualityVideo(activity, hqCallback());
        setNetwork(true);
        for (int i = 1; i <= left; i++) {
            GameSdk2.shareHighQualityVideo(activity, hqCallback());
            shareInPreview(i == 1);
            final int shares = i;
            // heard already holds -3001, so share i is finished once heard has i + 1 entries.
            await(() -> heard.size() == shares + 1);
            assertEquals(left - i, shareCount());
        }
        // With the count at 0 the call fails with 30000. After the count is forced back to 1, a
        // share through the preview also reports 30000, and the count ends at 0.
        GameSdk2.shareHighQualityVideo(activity, hqCallback());
        GameSdk.getInstance().getPreferences().edit().putInt("share_count", 1).apply();
        GameSdk2.shareHighQualityVideo(activity, hqCallback());
        shareInPreview(false);
        await(() -> heard.size() == left + 3);
        assertEquals(0, shareCount());
        List<Object> expected = new ArrayList<>(List.of(-3001));
        for (int i = 0; i < left; i++) {
            expected.add("start");
        }
        expected.addAll(List.of(30000, 30000));
        assertEquals(expected, heard);
    }

    @Test
    public void highQualityShareWithARevokedScopeClearsItAndWithoutVideosIsRefused() throws Exception {
        PlayCountStore store = PlayCountStore.getInstance(activity);
        await(() -> store.getHqVideo() != null);
        // videoScope false makes the stub withhold the video scope; the finally block restores it.
        // The share through the preview then reports 10002 and clears the stored third_party_scope
        // to an empty string.
        server.share.videoScope = false;
        try {
            GameSdk2.shareHighQualityVideo(activity, hqCallback());
            shareInPreview(true);
            await(() -> !heard.isEmpty());
        } finally {
            server.share.videoScope = true;
        }
        assertEquals("", GameSdk.getInstance().getPreferences().getString("third_party_scope", null));
        // With the video list emptied, the next call fails at once with -3000.
        store.saveVideos(new ArrayList<>());
        GameSdk2.shareHighQualityVideo(activity, hqCallback());
        assertEquals(List.of(10002, -3000), heard);
    }

    @Test
    public void aiVideoEditorComposesWithTheDownloadedEffectsAndSharesTheEdit() throws Exception {
        // Waits until both the effect directory and the music directory contain at least one
        // downloaded file.
        await(() -> new File(AiVideoEditor.getEffectDir(activity)).list().length > 0
                && new File(AiVideoEditor.getMusicDir(activity)).list().length > 0);
        ShareRequest request = new ShareRequest();
        request.activity = activity;
        request.videoPath = video("play.mp4", 20000);
        final VideoComposeError[] done = new VideoComposeError[1];
        final List<Integer> progress = new ArrayList<>();
        GameSdk2.shareAiVideoEditor(request, new VideoComposeCallback() {
            @Override
            public void onSuccess(VideoComposeError error) {
                done[0] = error;
            }

            @Override
            public void onFailure(VideoComposeError error) {
                done[0] = error;
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        });
        // Composing writes an edited file named ai_edited_video_... into the share save directory
        // before the share entry activity is started. Building that activity answers the share,
        // after which the callback reports code 0 and the last progress value is 100.
        Intent answer = started(activity, TikTokShareEntryActivity.class);
        File edited = new File(ShareContent.getSaveDir()).listFiles()[0];
        assertTrue(edited.getName().startsWith("ai_edited_video_"));
        Robolectric.buildActivity(TikTokShareEntryActivity.class, answer).setup();
        await(() -> done[0] != null);
        assertEquals(0, done[0].getCode());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }
}
