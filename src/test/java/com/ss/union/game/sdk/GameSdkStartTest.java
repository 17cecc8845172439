/*
 * Boots the app under Robolectric against a local stub server and checks what the SDK does by
 * itself at start: reading the app id and channel, the cross-promotion request, the remote config
 * with its effect and music packs, stored promotion videos and the announcement screen. Each test
 * first runs launch, which waits until the promotion path has one hit more than before the
 * activity was built, so every test starts after the start-up jobs have run. Tests compare
 * per-path hit counts on the server to show whether a job ran again, and use settle or await so
 * background work can reach the main looper.
 */
package com.ss.union.game.sdk;

import static com.rentetor.tnwzgame.NewProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rentetor.tnwzgame.AppActivity;
import com.rentetor.tnwzgame.NewProcess;
import com.ss.union.appid.VideoDownloadThread;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.promotion.PromotionMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import a.c.b.b.tiktokshare.AiVideoEditor;
import a.c.b.b.tiktokshare.media.AudioUtils;
import lightgame.core.common.module.storage.db.PlayCountStore;
import stubserver.StubServer;

/** The SDK as the app starts it: init from the manifest, then the device-id jobs. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkStartTest {
    /**
     * Started for each test; its per-path hit counts and its public settings (effectVersion,
     * configStatus, promotedGames) drive the assertions.
     */
    private StubServer server;
    /**
     * Hits on the cross-promotion path before the activity was built; every later count of that
     * path is measured against it.
     */
    private int promotions;
    private AppActivity activity;

    @Before
    public void launch() throws Exception {
        server = StubServer.start();
        NewProcess.start();
        // Read before the activity is built, so the await at the end counts only the request this
        // launch causes.
        promotions = server.count("/game_sdk/cross_recommend/v2");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 × 1,073,741,824 = 4,294,967,296 bytes, a 4 GiB device, set on the shadow
        // ActivityManager before the activity starts so any memory check during start reads it.
        memory.totalMem = 4L << 30;
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // setup() runs the activity through its create-to-resume lifecycle on the main looper.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Blocks until the start-up promotion request arrives; without it a test could assert
        // before the id jobs ran.
        await(() -> server.count("/game_sdk/cross_recommend/v2") == promotions + 1);
    }


    /**
     * Sleeps 20 ms and then drains the main looper, twenty times, about 400 ms in all; work that a
     * background job posts to the main thread late in that window still runs before the caller
     * asserts.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startInitialisesFromTheManifestAndRunsTheIdJobsOnce() throws Exception {
        assertEquals("209071", GameSdk.getInstance().getAppId());
        assertEquals("official", GameSdk.getInstance().getChannel());
        // A second id after start must not repeat the id jobs, so the promotion count stays at the
        // baseline plus one.
        GameSdk.getInstance().onIdLoaded("late-id");
        settle();
        assertEquals(promotions + 1, server.count("/game_sdk/cross_recommend/v2"));
    }

    private File effectDir() {
        return new File(AiVideoEditor.getEffectDir(activity));
    }

    @Test
    public void remoteConfigIsKeptAndPacksDownloadOnlyWhenTheirVersionChanges() throws Exception {
        // The music checksum turning "1" marks the end of the first config download; the other
        // config checks below depend on that download.
        await(() -> "1".equals(ConfigStore.getInstance().getVideoConfig().bgmChecksum));
        // A config without share videos still gives its real-name settings.
        ShareConfig partial = new ShareConfig();
        partial.parse("{\"status\":0,\"data\":{\"anti_addiction_config\":{\"account_config\":"
                + "{\"identify_validate_popup_config\":{\"show\":true}}}}}");
        assertTrue(partial.accountPopupShow);
        assertTrue(ConfigStore.getInstance().isRecordAvailable());
        assertTrue(effectDir().list().length > 0);
        assertEquals("#tnwzgame", ConfigStore.getInstance().getShareConfig().sharingTopic);
        // Pack download counts taken after the first config; the later checkRemoteConfig calls are
        // compared against them.
        int effects = server.count("/res/effect_1.zip");
        int bgms = server.count("/res/bgm_1.zip");

        // checkRemoteConfig is called through ReflectionHelpers; with unchanged versions the
        // effect pack is not fetched again.
        ReflectionHelpers.callInstanceMethod(GameSdk.getInstance(), "checkRemoteConfig");
        settle();
        assertEquals(effects, server.count("/res/effect_1.zip"));

        // Only the effect version changes, so effect_2 must be fetched once and the music pack not
        // at all; the finally block restores the server's defaults even when an assertion fails.
        server.effectVersion = "2";
        try {
            ReflectionHelpers.callInstanceMethod(GameSdk.getInstance(), "checkRemoteConfig");
            await(() -> server.count("/res/effect_2.zip") == 1);
            await(() -> "2".equals(ConfigStore.getInstance().getVideoConfig().effectChecksum));
            assertEquals(bgms, server.count("/res/bgm_1.zip"));

            // A config answer with status 5 must leave the stored config alone: recording stays
            // available and the effect checksum stays "2".
            server.configStatus = 5;
            ReflectionHelpers.callInstanceMethod(GameSdk.getInstance(), "checkRemoteConfig");
            settle();
            assertTrue(ConfigStore.getInstance().isRecordAvailable());
            assertEquals("2", ConfigStore.getInstance().getVideoConfig().effectChecksum);
        } finally {
            server.effectVersion = "1";
            server.configStatus = 0;
        }
    }

    @Test
    public void crossPromotionMaterialsAreStoredWithTheirVideos() throws Exception {
        PlayCountStore store = PlayCountStore.getInstance(activity);
        // Waits until every material the server promotes is stored as downloaded; the first one is
        // then checked with its video file.
        await(() -> store.queryDownloadedMaterials().size() == server.promotedGames.size());
        PromotionMaterial first = store.queryDownloadedMaterials().get(0);
        assertEquals("Star Puzzle", first.getGameName());
        File video = AudioUtils.getVideoFile(activity, first.getVideoUrl(), first.getRecId());
        await(() -> {
            try {
                // The expected prefix names the requested media path, so it shows the file holds
                // the right download; a read error while the file is not yet there counts as not
                // done.
                return new String(Files.readAllBytes(video.toPath())).startsWith("video of /media/101.mp4");
            } catch (java.io.IOException e) {
                return false;
            }
        });

        // A video the server does not have is neither saved nor counted as downloaded.
        PromotionMaterial gone = new PromotionMaterial.MaterialBuilder().setRecId(909).setGameName("Gone")
                .setVideoUrl(server.url("/gone/909.mp4")).build();
        // Built through ReflectionHelpers with one List argument, and run() is called directly, so
        // the download runs on the test thread and not on a new one.
        ReflectionHelpers.callConstructor(VideoDownloadThread.class,
                ReflectionHelpers.ClassParameter.from(List.class, Arrays.asList(gone))).run();
        assertEquals(0, store.queryDownloadCount(909));
        assertFalse(AudioUtils.getVideoFile(activity, gone.getVideoUrl(), 909).exists());
    }

    @Test
    public void announcementsShowInFlow13AndTheRateFilterRemembersThem() throws Exception {
        // The announcement screen is started from the application during start-up, so the test
        // waits for it before taking the intent.
        await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(MobileActivity.class.getName(), shown.getComponent().getClassName());
        // The captured intent builds the real screen, so its views and the show time it records
        // can be checked.
        ActivityController<MobileActivity> page = Robolectric.buildActivity(MobileActivity.class, shown).setup();
        // Showing announcement "1" stores a show time above zero; this stored time is what the
        // later fetch is filtered against.
        assertTrue(PlayCountStore.getInstance(activity).getShowTime("1") > 0);
        // Announcements that reach the open screen take the place of the shown ones.
        AnnounceInfo later = new AnnounceInfo();
        later.title = "Update";
        later.content = "New levels.";
        page.newIntent(new Intent(shown).putParcelableArrayListExtra(MobileActivity.ANNOUNCES_KEY,
                new ArrayList<>(Arrays.asList(later))));
        // The view id is looked up by name at run time through ResourceHelper.
        TextView content = page.get().findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_announce_content"));
        assertEquals("New levels.", content.getText().toString());

        int notices = server.count("/game_sdk/light_game_notices");
        // The fetch reaches the server once more, but the announcements were already shown, so no
        // new activity is started and the next started activity is null.
        ReflectionHelpers.callInstanceMethod(GameSdk.getInstance(), "fetchAnnounce");
        await(() -> server.count("/game_sdk/light_game_notices") == notices + 1);
        settle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
