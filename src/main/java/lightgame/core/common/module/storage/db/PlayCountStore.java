package lightgame.core.common.module.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.union.game.sdk.ShareConfig;
import com.ss.union.promotion.PromotionMaterial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's local SQLite store, one per process. It keeps:
 * <ul>
 * <li>cross-promotion materials by rec_id, with the state of their video download (downloaded
 * flag and local path) and of the promoted app's download (status 1 started, 3 finished);</li>
 * <li>the last time each announcement was shown;</li>
 * <li>the high-quality videos from the remote config with their play counts;</li>
 * <li>pending analytics events until LogReaper has uploaded them.</li>
 * </ul>
 * The log pipeline also knows this class as its event store.
 */
public class PlayCountStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "lg_sdk_store.db";
    private static final int DB_VERSION = 1;

    private static final String T_MATERIAL = "material";
    private static final String T_ANNOUNCE = "announce";
    private static final String T_VIDEO = "hq_video";
    private static final String T_EVENT = "event";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PlayCountStore instance;

    private PlayCountStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static PlayCountStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayCountStore.class) {
                if (instance == null) {
                    // The application context is used, so the single store never holds on to an
                    // Activity.
                    instance = new PlayCountStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_MATERIAL + " (rec_id INTEGER PRIMARY KEY, title TEXT, app_id TEXT,"
                + " game_name TEXT, pkg_name TEXT, video_url TEXT, game_id INTEGER, download_url TEXT,"
                + " mode INTEGER, enabled INTEGER, extra TEXT, sort_order INTEGER, button_bg_color TEXT,"
                + " button_text TEXT, button_text_color TEXT, downloaded INTEGER NOT NULL DEFAULT 0,"
                + " video_path TEXT, status INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + T_ANNOUNCE + " (announce_id TEXT PRIMARY KEY, show_time INTEGER)");
        db.execSQL("CREATE TABLE " + T_VIDEO + " (video_id INTEGER PRIMARY KEY, video_url TEXT,"
                + " cover_image TEXT, type INTEGER, play_count INTEGER NOT NULL DEFAULT 0, video_path TEXT)");
        // AUTOINCREMENT never reuses the ids of deleted rows, so an event_id handed out once is
        // not handed out again.
        db.execSQL("CREATE TABLE " + T_EVENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- cross-promotion materials ----

    /**
     * Stores the materials of a config reply. A material already stored gets its fields updated
     * but keeps its download state, so a video fetched earlier is not fetched again.
     */
    public void insertMaterials(List<PromotionMaterial> materials) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (PromotionMaterial m : materials) {
                ContentValues values = new ContentValues();
                values.put("title", m.getTitle());
                values.put("app_id", m.getAppId());
                values.put("game_name", m.getGameName());
                values.put("pkg_name", m.getPkgName());
                values.put("video_url", m.getVideoUrl());
                values.put("game_id", m.getGameId());
                values.put("download_url", m.getDownloadUrl());
                values.put("mode", m.getMode());
                values.put("enabled", m.isEnabled() ? 1 : 0);
                values.put("extra", m.getExtra());
                values.put("sort_order", m.getSortOrder());
                values.put("button_bg_color", m.getButtonBackgroundColor());
                values.put("button_text", m.getButtonText());
                values.put("button_text_color", m.getButtonTextColor());
                // Update comes first and insert only when no row matched. downloaded, video_path
                // and status are not in values, so they survive.
                if (db.update(T_MATERIAL, values, "rec_id = ?", args(m.getRecId())) == 0) {
                    values.put("rec_id", m.getRecId());
                    db.insert(T_MATERIAL, null, values);
                }
            }
            // All materials are applied in one transaction, or none are.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts the stored rows of recId whose video finished downloading: greater than 0 means the
     * local file is complete.
     */
    public int queryDownloadCount(int recId) {
        // rec_id is the primary key, so the result is 0 or 1.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), T_MATERIAL,
                "rec_id = ? AND downloaded = 1", args(recId));
    }

    /**
     * Records whether the video of recId is downloaded and where it lies. Returns the rows
     * changed (0 when recId is not stored).
     */
    public int updateDownloadStatus(int recId, boolean downloaded, String path) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded ? 1 : 0);
        values.put("video_path", path);
        // A null path clears the stored path.
        return getWritableDatabase().update(T_MATERIAL, values, "rec_id = ?", args(recId));
    }

    /**
     * Sets the download state of the promoted app (1 started, 3 finished). Returns the rows changed.
     */
    public int updateStatus(int recId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return getWritableDatabase().update(T_MATERIAL, values, "rec_id = ?", args(recId));
    }

    /**
     * Removes the material of recId. Returns the rows deleted.
     */
    public int delete(int recId) {
        return getWritableDatabase().delete(T_MATERIAL, "rec_id = ?", args(recId));
    }

    /**
     * The materials whose video is on the device, in their sort order: what the floating window
     * may show.
     */
    public List<PromotionMaterial> queryDownloadedMaterials() {
        List<PromotionMaterial> list = new ArrayList<>();
        // Ties in sort_order are broken by rec_id.
        Cursor c = getReadableDatabase().query(T_MATERIAL, null, "downloaded = 1", null, null, null,
                "sort_order, rec_id");
        try {
            while (c.moveToNext()) {
                // The query asks for all columns, so each one is looked up by name.
                list.add(new PromotionMaterial.MaterialBuilder()
                        .setRecId(c.getInt(c.getColumnIndexOrThrow("rec_id")))
                        .setTitle(c.getString(c.getColumnIndexOrThrow("title")))
                        .setAppId(c.getString(c.getColumnIndexOrThrow("app_id")))
                        .setGameName(c.getString(c.getColumnIndexOrThrow("game_name")))
                        .setPkgName(c.getString(c.getColumnIndexOrThrow("pkg_name")))
                        .setVideoUrl(c.getString(c.getColumnIndexOrThrow("video_url")))
                        .setGameId(c.getInt(c.getColumnIndexOrThrow("game_id")))
                        .setDownloadUrl(c.getString(c.getColumnIndexOrThrow("download_url")))
                        .setMode(c.getInt(c.getColumnIndexOrThrow("mode")))
                        .setEnabled(c.getInt(c.getColumnIndexOrThrow("enabled")) == 1)
                        .setExtra(c.getString(c.getColumnIndexOrThrow("extra")))
                        .setSortOrder(c.getInt(c.getColumnIndexOrThrow("sort_order")))
                        .setButtonBackgroundColor(c.getString(c.getColumnIndexOrThrow("button_bg_color")))
                        .setButtonText(c.getString(c.getColumnIndexOrThrow("button_text")))
                        .setButtonTextColor(c.getString(c.getColumnIndexOrThrow("button_text_color")))
                        .build());
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---- announcements ----

    /**
     * When the announcement was last shown, in ms; 0 if never.
     */
    public long getShowTime(String announceId) {
        Cursor c = getReadableDatabase().query(T_ANNOUNCE, new String[]{"show_time"}, "announce_id = ?",
                new String[]{announceId}, null, null, null);
        try {
            // Column 0 is show_time, the only one asked for.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    public void setShowTime(String announceId, long showTime) {
        ContentValues values = new ContentValues();
        values.put("announce_id", announceId);
        values.put("show_time", showTime);
        // REPLACE keeps one row per announcement, and a later time overwrites the earlier one.
        getWritableDatabase().insertWithOnConflict(T_ANNOUNCE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- high-quality videos ----

    /**
     * Replaces the stored set with the given videos. Videos that stay keep their play counts.
     */
    public void saveVideos(List<ShareConfig.HqVideoInfo> videos) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            StringBuilder keep = new StringBuilder();
            String[] ids = new String[videos.size()];
            for (int i = 0; i < videos.size(); i++) {
                ShareConfig.HqVideoInfo v = videos.get(i);
                ids[i] = String.valueOf(v.videoId);
                // keep becomes "?,?,?" with one placeholder per video, bound to ids in the same
                // order.
                keep.append(i == 0 ? "?" : ",?");
                ContentValues values = new ContentValues();
                values.put("video_url", v.videoUrl);
                values.put("cover_image", v.coverImage);
                values.put("type", v.type);
                // Update comes first so play_count and video_path survive. A new video starts with
                // count 0 and no path.
                if (db.update(T_VIDEO, values, "video_id = ?", new String[]{ids[i]}) == 0) {
                    values.put("video_id", v.videoId);
                    db.insert(T_VIDEO, null, values);
                }
            }
            // This deletes stored videos that are missing from the new list, all inside the same
            // transaction.
            db.delete(T_VIDEO, "video_id NOT IN (" + keep + ")", ids);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The downloaded video played least so far (the lowest id among equals), or null when none is
     * on the device.
     */
    public ShareConfig.HqVideoInfo getHqVideo() {
        Cursor c = getReadableDatabase().query(T_VIDEO, null, "video_path IS NOT NULL", null, null, null,
                "play_count, video_id", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ShareConfig.HqVideoInfo v = new ShareConfig.HqVideoInfo();
            v.videoId = c.getInt(c.getColumnIndexOrThrow("video_id"));
            v.videoUrl = c.getString(c.getColumnIndexOrThrow("video_url"));
            v.coverImage = c.getString(c.getColumnIndexOrThrow("cover_image"));
            v.type = c.getInt(c.getColumnIndexOrThrow("type"));
            v.playCount = c.getInt(c.getColumnIndexOrThrow("play_count"));
            v.path = c.getString(c.getColumnIndexOrThrow("video_path"));
            return v;
        } finally {
            c.close();
        }
    }

    /**
     * Records where the downloaded file of videoId lies.
     */
    public void setVideoPath(int videoId, String path) {
        ContentValues values = new ContentValues();
        values.put("video_path", path);
        // Nothing changes when videoId is not stored.
        getWritableDatabase().update(T_VIDEO, values, "video_id = ?", args(videoId));
    }

    public void setPlayCount(int videoId, int count) {
        ContentValues values = new ContentValues();
        values.put("play_count", count);
        // This sets the count outright rather than adding to it.
        getWritableDatabase().update(T_VIDEO, values, "video_id = ?", args(videoId));
    }

    // ---- pending analytics events ----

    /**
     * Queues one event for upload. Returns its row id, which queryEvents hands out as "event_id".
     */
    public long insertEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("value", event.toString());
        // SQLiteDatabase.insert returns -1 when the row could not be written.
        return getWritableDatabase().insert(T_EVENT, null, values);
    }

    /**
     * All queued events, oldest first, each with its "event_id".
     */
    public JSONArray queryEvents() throws JSONException {
        JSONArray events = new JSONArray();
        Cursor c = getReadableDatabase().query(T_EVENT, new String[]{"_id", "value"}, null, null, null,
                null, "_id");
        try {
            while (c.moveToNext()) {
                // event_id is added to the copy that goes out. The stored JSON stays without it.
                events.put(new JSONObject(c.getString(1)).put("event_id", c.getLong(0)));
            }
        } finally {
            c.close();
        }
        return events;
    }

    /**
     * Removes the events of an uploaded batch (as returned by queryEvents). Returns the rows
     * deleted.
     */
    public int deleteEvents(JSONArray uploaded) {
        SQLiteDatabase db = getWritableDatabase();
        int rows = 0;
        db.beginTransaction();
        try {
            for (int i = 0; i < uploaded.length(); i++) {
                JSONObject event = uploaded.optJSONObject(i);
                if (event != null) {
                    // Deleting by id removes only the uploaded rows. Events queued after
                    // queryEvents stay. Entries that are not objects are skipped.
                    rows += db.delete(T_EVENT, "_id = ?", new String[]{event.optString("event_id")});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rows;
    }

    private static String[] args(int id) {
        // Ids are bound as strings. The INTEGER affinity of the key columns makes them compare as
        // numbers.
        return new String[]{String.valueOf(id)};
    }
}
