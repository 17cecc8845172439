package com.ss.union.login.sdk.utils;

import com.ss.union.game.sdk.R;

import java.lang.reflect.Field;

/**
 * Night variants of resources follow a naming rule: the night twin of {@code bg_titlebar} is
 * {@code bg_titlebar_night}, of the same type.
 */
public class ThemeHelper {

    /** The night twin of resId when dark and the twin exists; otherwise resId itself. */
    public static int getThemedRes(int resId, boolean dark) {
        // 0 is never a resource id, so it is returned without a search.
        if (!dark || resId == 0) {
            return resId;
        }
        try {
            // Every nested R class is scanned. The first int field equal to resId gives the name,
            // and the twin is looked up in that same type.
            for (Class<?> type : R.class.getClasses()) {
                for (Field field : type.getFields()) {
                    if (field.getType() == int.class && field.getInt(null) == resId) {
                        return type.getField(field.getName() + "_night").getInt(null);
                    }
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // no night twin: the day resource stays
        }
        return resId;
    }
}
