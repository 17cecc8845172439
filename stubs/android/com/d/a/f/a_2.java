// Stand-in for the OpenInstall app data: the channel code and the bind data.
package com.d.a.f;

public class a_2 {
    private final String channel;
    private final String data;

    public a_2(String channel, String data) {
        this.channel = channel == null ? "" : channel;
        this.data = data == null ? "" : data;
    }

    public String a() {
        return channel;
    }

    public String b() {
        return data;
    }

    @Override
    public String toString() {
        return "AppData{channel='" + channel + "', data='" + data + "'}";
    }
}
