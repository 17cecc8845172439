package com.ss.union.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the "data" field of the light_game_init_param reply into its JSON text
 * ({"dy_appID":..., "ad_appID":..., "ap_appID":...}): "data" is the Base64 (RFC 4648, with or
 * without line breaks) of the UTF-8 JSON text.
 */
public class AppIdCipher {

    public static String decrypt(String data) throws Exception {
        // Malformed Base64 throws IllegalArgumentException. Bytes that are not valid UTF-8 become
        // replacement characters.
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
