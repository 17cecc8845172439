package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The signed-in account. A login reply's "data" object carries it with these keys:
 * <pre>
 * open_id                 openId
 * user_id                 userId
 * token                   token (the session token)
 * login_type              loginType (an AuthResult.LoginType value)
 * mobile                  maskedMobile (the bound phone, masked)
 * has_identify_validated  realNameAuthed
 * is_adult                adult
 * </pre>
 */
public class User implements Parcelable {
    public String openId;
    public String userId;
    public String token;
    public String loginType;
    public String maskedMobile;
    public boolean realNameAuthed;
    public boolean adult;
    /** True when a login of this run gave the user its session token. */
    public boolean loggedIn;

    public User() {
    }

    /**
     * open_id, user_id and token are required: getString throws a JSONException when any is
     * missing or null.
     */
    public static User fromJson(JSONObject data) throws Exception {
        User user = new User();
        user.openId = data.getString("open_id");
        user.userId = data.getString("user_id");
        user.token = data.getString("token");
        // Optional keys read as "" or false when absent.
        user.loginType = data.optString("login_type");
        user.maskedMobile = data.optString("mobile");
        user.realNameAuthed = data.optBoolean("has_identify_validated");
        user.adult = data.optBoolean("is_adult");
        // An empty token is accepted but does not count as logged in.
        user.loggedIn = !user.token.isEmpty();
        return user;
    }

    /**
     * Must read exactly what writeToParcel writes, in the same order.
     */
    protected User(Parcel in) {
        openId = in.readString();
        userId = in.readString();
        token = in.readString();
        loginType = in.readString();
        maskedMobile = in.readString();
        realNameAuthed = in.readInt() != 0;
        adult = in.readInt() != 0;
        loggedIn = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as User(Parcel).
        dest.writeString(openId);
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(loginType);
        dest.writeString(maskedMobile);
        // Booleans travel as 1 or 0.
        dest.writeInt(realNameAuthed ? 1 : 0);
        dest.writeInt(adult ? 1 : 0);
        dest.writeInt(loggedIn ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
