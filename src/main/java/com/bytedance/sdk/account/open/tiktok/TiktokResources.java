/*
 * Mirrors resource IDs from the com.ss.union.game.sdk R class into nested holders grouped by
 * resource type: layouts, view IDs, strings, drawables and colors. Each field holds the value of
 * the R field with the same name and type, so callers can write TiktokResources.Layouts.x instead
 * of going to R. Nothing is computed here, and the outer class has no members of its own. Adding a
 * resource means adding it to R's resources and adding a matching field here.
 */
package com.bytedance.sdk.account.open.tiktok;

import com.ss.union.game.sdk.R;

public final class TiktokResources {

    /**
     * Four of the six layout IDs form two pairs, a plain and a _for_aweme form of the loading view
     * and the web header view; the network error dialog and web authorize layouts have only one
     * form.
     */
    public static final class Layouts {
        public static final int tiktok_layout_open_loading_view =
                R.layout.tiktok_layout_open_loading_view;
        public static final int tiktok_layout_open_network_error_dialog =
                R.layout.tiktok_layout_open_network_error_dialog;
        public static final int tiktok_layout_open_web_authorize =
                R.layout.tiktok_layout_open_web_authorize;
        public static final int tiktok_layout_open_loading_view_for_aweme =
                R.layout.tiktok_layout_open_loading_view_for_aweme;
        public static final int tiktok_layout_open_web_header_view =
                R.layout.tiktok_layout_open_web_header_view;
        public static final int tiktok_layout_open_web_header_view_for_aweme =
                R.layout.tiktok_layout_open_web_header_view_for_aweme;
    }

    /**
     * title and image have no tiktok_ prefix and map to R.id.title and R.id.image, so they share
     * those IDs with anything else in R that uses the same names.
     */
    public static final class Ids {
        public static final int tiktok_cancel = R.id.tiktok_cancel;
        public static final int tiktok_open_rl_container = R.id.tiktok_open_rl_container;
        public static final int tiktok_open_header_view = R.id.tiktok_open_header_view;
        public static final int tiktok_open_loading_group = R.id.tiktok_open_loading_group;
        public static final int tiktok_open_auth_tv_title = R.id.tiktok_open_auth_tv_title;
        public static final int tiktok_open_auth_tv_content = R.id.tiktok_open_auth_tv_content;
        public static final int tiktok_open_auth_tv_confirm = R.id.tiktok_open_auth_tv_confirm;
        public static final int title = R.id.title;
        public static final int image = R.id.image;
    }

    /**
     * The ssl entries cover a warning, error texts for the untrusted, mismatched, not-yet-valid
     * and expired cases, and continue, cancel and ok labels; the network_error entries cover a
     * title, tips and a confirm label.
     */
    public static final class Strings {
        public static final int tiktok_loading = R.string.tiktok_loading;
        public static final int tiktok_open_error_tips_cancel = R.string.tiktok_open_error_tips_cancel;
        public static final int tiktok_open_ssl_warning = R.string.tiktok_open_ssl_warning;
        public static final int tiktok_open_ssl_error = R.string.tiktok_open_ssl_error;
        public static final int tiktok_open_ssl_untrusted = R.string.tiktok_open_ssl_untrusted;
        public static final int tiktok_open_ssl_mismatched = R.string.tiktok_open_ssl_mismatched;
        public static final int tiktok_open_ssl_notyetvalid = R.string.tiktok_open_ssl_notyetvalid;
        public static final int tiktok_open_ssl_expired = R.string.tiktok_open_ssl_expired;
        public static final int tiktok_open_ssl_continue = R.string.tiktok_open_ssl_continue;
        public static final int tiktok_open_ssl_cancel = R.string.tiktok_open_ssl_cancel;
        public static final int tiktok_open_ssl_ok = R.string.tiktok_open_ssl_ok;
        public static final int tiktok_open_network_error_title = R.string.tiktok_open_network_error_title;
        public static final int tiktok_open_network_error_tips = R.string.tiktok_open_network_error_tips;
        public static final int tiktok_open_network_error_confirm = R.string.tiktok_open_network_error_confirm;
    }

    /**
     * Back icon and selector drawables for the title bar, each in a plain and a _for_aweme form.
     */
    public static final class Drawables {
        public static final int tiktok_icon_web_authorize_titlebar_back = R.drawable.tiktok_icon_web_authorize_titlebar_back;
        public static final int tiktok_selector_web_authorize_titlebar_back = R.drawable.tiktok_selector_web_authorize_titlebar_back;
        public static final int tiktok_icon_web_authorize_titlebar_back_for_aweme = R.drawable.tiktok_icon_web_authorize_titlebar_back_for_aweme;
        public static final int tiktok_selector_web_authorize_titlebar_back_for_aweme = R.drawable.tiktok_selector_web_authorize_titlebar_back_for_aweme;
    }

    /**
     * Network error dialog colors for the background, content, title and button; TtResources keeps
     * its own separate sets for the same four roles.
     */
    public static final class Colors {
        public static final int tiktok_network_error_dialog_bg = R.color.tiktok_network_error_dialog_bg;
        public static final int tiktok_network_error_content_color = R.color.tiktok_network_error_content_color;
        public static final int tiktok_network_error_title_color = R.color.tiktok_network_error_title_color;
        public static final int tiktok_network_error_button_color = R.color.tiktok_network_error_button_color;
    }

}
