/*
 * Turns the list of a notices reply into AnnounceInfo objects and carries them through Parcels,
 * written and read back in one fixed field order.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One announcement of the notices reply. parseList reads {"list": [{"id", "type", "rate",
 * "title", "content"}]} from the reply's data.
 */
public class AnnounceInfo implements Parcelable {
    public enum AnnounceType {
        /**
         * Codes the server sends in the type field; NOTICE is 1 and UPDATE_VERSION is 2.
         */
        NOTICE(1), UPDATE_VERSION(2);

        public final int code;

        AnnounceType(int code) {
            this.code = code;
        }
    }

    public int id;
    /** An AnnounceType code. */
    public int type;
    /** How often it may show: 1 once a day, 2 only once, otherwise every 2 hours. */
    public int rate;
    public String title;
    public String content;

    public AnnounceInfo() {
    }

    /**
     * A missing list gives an empty result and non-object entries are skipped; a missing field
     * becomes 0 or an empty string, and a numeric string such as "3" still reads as 3.
     */
    public static ArrayList<AnnounceInfo> parseList(JSONObject data) {
        ArrayList<AnnounceInfo> list = new ArrayList<>();
        JSONArray items = data.optJSONArray("list");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                AnnounceInfo info = new AnnounceInfo();
                info.id = item.optInt("id");
                info.type = item.optInt("type");
                info.rate = item.optInt("rate");
                info.title = item.optString("title");
                info.content = item.optString("content");
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Reads back what writeToParcel wrote; if one read is out of step, every later field gets the
     * wrong value.
     */
    protected AnnounceInfo(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        rate = in.readInt();
        title = in.readString();
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as AnnounceInfo(Parcel).
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(rate);
        dest.writeString(title);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are needed.
        return 0;
    }

    /**
     * Rebuilds instances when an intent or bundle holding AnnounceInfo, alone or in a list, is
     * unparcelled; newArray sizes the typed array for arrays of them.
     */
    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            return new AnnounceInfo(in);
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            return new AnnounceInfo[size];
        }
    };
}
