/*
 * Immutable description of one cross-promotion item, built through MaterialBuilder, plus the
 * parser that turns a server response into a list of them. parse reads data.recommendations and
 * copies each entry's fields into a builder. It applies the response-wide button text and colors
 * only when they are non-empty, logs the count and an optional event, and hands the whole list to
 * VideoDownloadThread.startDownload. Every field is set once in the private constructor from the
 * builder and is only read afterwards.
 */
package com.ss.union.promotion;

import com.ss.union.appid.VideoDownloadThread;
import com.ss.union.core.util.StringUtils;
import com.ss.union.game.sdk.GameSdk;
import com.ss.union.login.sdk.event.EventLogger;
import lightgame.common.base.log.core.LightGameLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交叉推广数据
 */
public class PromotionMaterial {
    private int recId;
    private String title;
    private String appId;
    private String gameName;
    private String pkgName;
    private String videoUrl;
    private int gameId;
    private String downloadUrl;
    private int mode;
    private boolean enabled;
    private String extra;
    private int sortOrder;

    private String buttonBackgroundColor;
    private String buttonText;
    private String buttonTextColor;

    public int getRecId() {
        return recId;
    }

    public String getTitle() {
        return title;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getGameId() {
        return gameId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getExtra() {
        return extra;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    /**
     * Fields are copied out of the builder, so later changes to the builder do not alter a
     * material that was already built.
     */
    private PromotionMaterial(MaterialBuilder materialBuilder) {
        recId = materialBuilder.recId;

        title = materialBuilder.title;
        appId = materialBuilder.appId;
        pkgName = materialBuilder.pkgName;
        gameName = materialBuilder.gameName;
        videoUrl = materialBuilder.videoUrl;

        gameId = materialBuilder.gameId;
        downloadUrl = materialBuilder.downloadUrl;
        mode=materialBuilder.mode;

        enabled = materialBuilder.enabled;
        extra = materialBuilder.extra;
        sortOrder = materialBuilder.sortOrder;

        buttonBackgroundColor = materialBuilder.buttonBackgroundColor;
        buttonText = materialBuilder.buttonText;
        buttonTextColor = materialBuilder.buttonTextColor;
    }

    /**
     * Fluent builder where each setter returns the builder for chaining. Unset fields keep the
     * Java defaults (0, false, null), except the three button fields, which start with a default
     * color, text and text color.
     */
    public static final class MaterialBuilder {
        private int recId;
        private String title;
        private String appId;

        private String gameName;
        private String pkgName;
        private String videoUrl;
        private int gameId;
        private String downloadUrl;
        private int mode;
        private boolean enabled;
        private String extra;
        private int sortOrder;

        /**
         * These defaults apply whenever the response gives no button style, because parse
         * overrides them only with non-empty values.
         */
        private String buttonBackgroundColor = "#ffffd815";
        private String buttonText = "立即试玩！";
        private String buttonTextColor = "#000000";

        public MaterialBuilder() {
        }

        public MaterialBuilder setRecId(int recId) {
            this.recId = recId;
            return this;
        }

        public MaterialBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MaterialBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public MaterialBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public MaterialBuilder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public MaterialBuilder setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public MaterialBuilder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public MaterialBuilder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public MaterialBuilder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public MaterialBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public MaterialBuilder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public MaterialBuilder setButtonBackgroundColor(String buttonBackgroundColor) {
            this.buttonBackgroundColor = buttonBackgroundColor;
            return this;
        }

        public MaterialBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public MaterialBuilder setButtonTextColor(String buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public MaterialBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Each call makes a new material from the builder's current values, so one builder can
         * produce several materials.
         */
        public PromotionMaterial build() {
            return new PromotionMaterial(this);
        }
    }

    /**
     * @brief 解析消息
     *
     */
    public static void parse(String result) {
        // Filled even when data or recommendations is missing, so startDownload may get an empty list,
        // which the thread ignores.
        List<PromotionMaterial> materials = new ArrayList<>();
        try {
            // A result that is not a JSON object throws JSONException, which is printed and ends
            // parse before any download starts.
            JSONObject response = new JSONObject(result);
            //接口返回的data数据
            JSONObject data = response.optJSONObject("data");
            if(data!=null){
                // optString returns "" for absent keys, so an absent style field reads as empty
                // and the builder default stays; for example, a missing button_text keeps the
                // default button text.
                String buttonBackgroundColor = data.optString("button_background_color");
                String buttonText = data.optString("button_text");
                String buttonTextColor = data.optString("button_text_color");
                //接口返回的素材列表
                JSONArray recommendations = data.optJSONArray("recommendations");
                if(recommendations!=null){
                    for (int i = 0; i < recommendations.length(); i++) {
                        // getJSONObject throws if an entry is not an object, which aborts the
                        // whole parse through the catch and drops the entries already built.
                        JSONObject recommendation = recommendations.getJSONObject(i);
                        MaterialBuilder materialBuilder = new MaterialBuilder();
                        // Missing string fields become "" and missing numbers become 0 through
                        // optString and optInt. mode is always 0, and enabled, extra and sortOrder
                        // are never set here, so they stay false, null and 0.
                        materialBuilder.setTitle(recommendation.optString("title"))
                                .setPkgName(recommendation.optString("pkg_name"))
                                .setGameName(recommendation.optString("game_name"))

                                .setGameId(recommendation.optInt("game_id"))
                                .setAppId(recommendation.optString("app_id"))
                                .setRecId(recommendation.optInt("rec_id"))
                                .setVideoUrl(recommendation.optString("video_url"))
                                .setDownloadUrl(recommendation.optString("download_url")).setMode(0);
                        if (!StringUtils.isEmpty(buttonText)) {
                            materialBuilder.setButtonText(buttonText);
                        }
                        if (!StringUtils.isEmpty(buttonBackgroundColor)) {
                            materialBuilder.setButtonBackgroundColor(buttonBackgroundColor);
                        }
                        if (!StringUtils.isEmpty(buttonTextColor)) {
                            materialBuilder.setButtonTextColor(buttonTextColor);
                        }
                        // Materials keep the order of the recommendations array, which is also the
                        // order in which their videos are downloaded.
                        materials.add(materialBuilder.build());
                    }
                }

            }
            LightGameLogger.log("LightGameLog", "fun_cross_promotion 交叉推广",
                    "线上下发的交叉推广资源素材数量为：" + materials.size());
            // The material_get event is sent only when events are enabled in GameSdk, but the
            // download starts either way.
            if (GameSdk.getInstance().isEventEnabled()){
                EventLogger.onEvent("cross_promotion", "material_get", (Map) null);
            }
            // The downloads run on a new thread, so parse returns without waiting for them.
            VideoDownloadThread.startDownload(materials);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
