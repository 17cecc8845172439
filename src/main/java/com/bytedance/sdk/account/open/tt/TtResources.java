/*
 * Mirrors resource IDs from the com.ss.union.game.sdk R class into nested holders grouped by type,
 * each field holding the R field with the same name. Strings.app_name reads the same
 * R.string.app_name as AppResources.Strings.app_name.
 */
package com.bytedance.sdk.account.open.tt;

import com.ss.union.game.sdk.R;

public final class TtResources {

    public static final class Layouts {
        public static final int activity_base_web_authorize =
                R.layout.activity_base_web_authorize;
        public static final int tt_network_error_dialog =
                R.layout.tt_network_error_dialog;
    }

    /**
     * Error strings for a common, a cancel and an internal-error case, plus the title, tips and
     * confirm text of the network error dialog.
     */
    public static final class Strings {
        public static final int app_name = R.string.app_name;
        public static final int tt_title_bar_back = R.string.tt_title_bar_back;
        public static final int tt_title_bar_title = R.string.tt_title_bar_title;
        public static final int tt_network_error_confirm = R.string.tt_network_error_confirm;
        public static final int tt_network_error_title = R.string.tt_network_error_title;
        public static final int tt_network_error_tips = R.string.tt_network_error_tips;
        public static final int tt_error_tips_cancel = R.string.tt_error_tips_cancel;
        public static final int tt_error_tips_common = R.string.tt_error_tips_common;
        public static final int tt_error_tips_wrong_inside = R.string.tt_error_tips_wrong_inside;
    }

    public static final class Ids {
        public static final int webview_content = R.id.webview_content;
        /**
         * progress_bar also appears in Drawables, but the two read different R types, R.id and
         * R.drawable, and cannot be swapped.
         */
        public static final int progress_bar = R.id.progress_bar;
        public static final int tt_tv_title = R.id.tt_tv_title;
        public static final int tt_tv_content = R.id.tt_tv_content;
        public static final int tt_tv_confirm = R.id.tt_tv_confirm;
    }

    public static final class Drawables {
        public static final int progress_bar = R.drawable.progress_bar;
    }

    /**
     * Two sets cover the same four roles (dialog background, content, title, button), one
     * unprefixed and one with the tt_ prefix. Each reads its own R.color entry, so changing one
     * set leaves the other as it was.
     */
    public static final class Colors {
        public static final int network_error_dialog_bg = R.color.network_error_dialog_bg;
        public static final int network_error_content_color = R.color.network_error_content_color;
        public static final int network_error_title_color = R.color.network_error_title_color;
        public static final int network_error_button_color = R.color.network_error_button_color;
        public static final int tt_network_error_dialog_bg = R.color.tt_network_error_dialog_bg;
        public static final int tt_network_error_content_color = R.color.tt_network_error_content_color;
        public static final int tt_network_error_title_color = R.color.tt_network_error_title_color;
        public static final int tt_network_error_button_color = R.color.tt_network_error_button_color;
    }

}
