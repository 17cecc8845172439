package com.rentetor.tnwzgame;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device information for the script. It takes the running Cocos activity as its Context.
 */
public class SysTools {
    public static String getDeviceId() {
        // Needs a running Cocos activity as the context.
        Context context = Cocos2dxActivity.getContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The wlan0 hardware address, read from the network interfaces because WifiInfo hides it from
     * API 23 on; WifiInfo's value when there is no such interface.
     */
    public static String getMAC() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if ("wlan0".equals(nif.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // A negative byte still prints as two digits, because Formatter adds 2^8
                        // to a Byte argument.
                        sb.append(String.format("%02x:", b));
                    }
                    // Drops the trailing colon; an empty address makes substring throw, and the
                    // catch falls back to WifiInfo.
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WifiManager wifi = (WifiManager) Cocos2dxActivity.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // From API 23 this returns a fixed placeholder, not the real address.
        return wifi.getConnectionInfo().getMacAddress();
    }
}
