/*
 * Robolectric tests of PlayCountStore's promotion materials with their download state, and of its
 * HQ videos with their paths and play counts. Each test resets the singleton's instance field
 * before getInstance, so the store is opened for the new application.
 */
package lightgame.core.common.module.storage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ss.union.game.sdk.ShareConfig;
import com.ss.union.promotion.PromotionMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayCountStoreTest {
    private PlayCountStore store;

    @Before
    public void setUp() {
        // A fresh database per test: Robolectric gives each test a new app, the singleton must follow.
        ReflectionHelpers.setStaticField(PlayCountStore.class, "instance", null);
        store = PlayCountStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A material keyed by recId, with a title and a local video URL built from the id, such as
     * v7.mp4 for 7.
     */
    private static PromotionMaterial material(int recId, String title) {
        return new PromotionMaterial.MaterialBuilder().setRecId(recId).setTitle(title)
                .setVideoUrl("http://127.0.0.1/v" + recId + ".mp4").build();
    }

    @Test
    public void downloadStateSurvivesReinsertAndLeavesOnDelete() {
        store.insertMaterials(Arrays.asList(material(7, "a"), material(8, "b")));
        assertEquals(0, store.queryDownloadCount(7));

        // Returns the number of rows changed: one, for stored material 7.
        assertEquals(1, store.updateDownloadStatus(7, true, "/data/v7.mp4"));
        // The next config reply lists the material again, with a new title.
        store.insertMaterials(Collections.singletonList(material(7, "a2")));

        // Reinserting id 7 keeps its download state and count of 1, but takes the new title a2.
        assertEquals(1, store.queryDownloadCount(7));
        List<PromotionMaterial> shown = store.queryDownloadedMaterials();
        assertEquals(1, shown.size());
        assertEquals("a2", shown.get(0).getTitle());

        assertEquals(1, store.delete(7));
        assertEquals(0, store.queryDownloadCount(7));
        // After delete, material 7 is gone: its count is 0 and a status update changes no row.
        assertEquals(0, store.updateStatus(7, 3));
    }

    @Test
    public void leastPlayedDownloadedVideoComesFirstAndCountsSurviveSave() {
        ShareConfig.HqVideoInfo v1 = new ShareConfig.HqVideoInfo();
        v1.videoId = 1;
        ShareConfig.HqVideoInfo v2 = new ShareConfig.HqVideoInfo();
        v2.videoId = 2;
        assertNull(store.getHqVideo());

        store.saveVideos(Arrays.asList(v1, v2));
        // Saved videos without a path are not offered; getHqVideo stays null until paths are set.
        assertNull(store.getHqVideo());
        store.setVideoPath(1, "/v1.mp4");
        store.setVideoPath(2, "/v2.mp4");
        store.setPlayCount(1, 3);
        assertEquals(2, store.getHqVideo().videoId);

        // A new config drops video 2; video 1 keeps its count.
        ShareConfig.HqVideoInfo v3 = new ShareConfig.HqVideoInfo();
        v3.videoId = 3;
        store.saveVideos(Arrays.asList(v1, v3));
        store.setVideoPath(3, "/v3.mp4");
        store.setPlayCount(3, 4);
        // Video 2, which was never counted, would win if it were still stored; of the rest, video
        // 1 at 3 beats video 3 at 4.
        assertEquals(1, store.getHqVideo().videoId);
    }
}
