package com.ss.union.sdk.antiaddiction.model;

import org.json.JSONObject;

/**
 * The anti-addiction state of a player, as the anti_addiction_info reply gives it:
 * <pre>
 * anti_addiction_enabled  antiAddictionEnabled (false when no limit applies, e.g. a verified adult)
 * server_time             serverTime (seconds)
 * remaining_time          remainingTime (seconds of play left today)
 * restricted              restricted (the unverified trial limit applies, not a minor's daily time)
 * </pre>
 * A new instance has no limit.
 */
public class AntiAddictionInfo {
    public boolean antiAddictionEnabled;
    public long serverTime;
    public long remainingTime;
    public boolean restricted;

    public boolean isAntiAddictionEnabled() {
        return antiAddictionEnabled;
    }

    public void parse(JSONObject data) {
        // Absent keys read as false or 0, so a reply without anti_addiction_enabled means no
        // limit.
        antiAddictionEnabled = data.optBoolean("anti_addiction_enabled");
        serverTime = data.optLong("server_time");
        // Seconds, unlike the milliseconds TimeUtils.calculateRemainingTime returns.
        remainingTime = data.optLong("remaining_time");
        restricted = data.optBoolean("restricted");
    }
}
