package com.ss.union.sdk.antiaddiction.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name record of the device, used when nobody or a guest is logged in. Stored and sent
 * as JSON with the keys device_id, has_identify_validated and is_adult (the User keys).
 */
public class AntiAddictionDeviceInfo {
    public String deviceId;
    public boolean realNameAuthed;
    public boolean adult;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With a null deviceId, org.json drops the key, so a later parse keeps whatever id the
            // record already holds.
            json.put("device_id", deviceId);
            json.put("has_identify_validated", realNameAuthed);
            json.put("is_adult", adult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads the real-name flags of a stored record or of a server reply; the device id is kept
     * when the JSON has none.
     */
    public void parse(JSONObject json) {
        deviceId = json.optString("device_id", deviceId);
        // Missing flags read as false, so a reply without them marks the device unverified and not
        // adult.
        realNameAuthed = json.optBoolean("has_identify_validated");
        adult = json.optBoolean("is_adult");
    }
}
