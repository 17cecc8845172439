/*
 * Holds the server endpoint URLs the SDK calls, each built once at class initialisation from a
 * relative path by one of two UrlConfig helpers. Paths under /game_sdk go through buildGameSdkUrl,
 * and paths under /oauth go through buildOauthUrl. The class has no state beyond these constants
 * and is read by the request code that needs an address, such as the tasks in LoginApi.
 */
package com.ss.union.login.sdk;

import com.ss.union.core.util.UrlConfig;

public class ApiPaths extends UrlConfig {
   /**
    * Trade endpoints for light games: a payability check, order creation and order status polling
    * all share the light_game/trade prefix.
    */
   public static final String CAN_BE_PAID_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/trade/can_be_paid");
   public static final String CROSS_RECOMMEND_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/cross_recommend/v2");
   public static final String CREATE_ORDER_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/trade/create_order");
   public static final String ORDER_STATUS_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/trade/order_status");
   public static final String CONFIG_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/config");
   /**
    * LOG_PATH keeps its trailing slash while LOG_ERROR_PATH does not, so the two strings differ by
    * more than the suffix; keep each exactly as the server expects it.
    */
   public static final String LOG_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/log/");
   public static final String LOG_ERROR_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/log/error");
   public static final String LIGHT_GAME_NOTICES_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game_notices");
   public static final String LIGHT_GAME_INIT_PARAM_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game_init_param");
   /**
    * The four OAuth paths use the other base builder and all end in a slash, unlike most game SDK
    * paths.
    */
   public static final String REFRESH_CAPTCHA_PATH = UrlConfig.buildOauthUrl("/oauth/refresh_captcha/");
   public static final String SEND_CODE_PATH = UrlConfig.buildOauthUrl("/oauth/send_code/v2/");
   public static final String SMS_AUTHORIZE_PATH = UrlConfig.buildOauthUrl("/oauth/sms/authorize/");
   public static final String AUTHORIZE_PATH = UrlConfig.buildOauthUrl("/oauth/authorize/");
   /**
    * AUTHORIZED_LOGIN_PATH, GUEST_LOGIN_PATH, AUTO_LOGIN_PATH, BIND_PATH and REFRESH_CAPTCHA_PATH
    * are the addresses the LoginApi tasks post to.
    */
   public static final String AUTHORIZED_LOGIN_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/authorized_login");
   public static final String GUEST_LOGIN_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/guest_login");
   public static final String AUTO_LOGIN_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/auto_login");
   public static final String BIND_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/bind");
   public static final String DEAL_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/fe/deal");
   public static final String CLAUSE_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/fe/clause");
   public static final String DEBUG_LOG_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/debug_log");
   public static final String DOUYIN_SHARE_SHORTCUT_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/douyin_share_shortcut");
   public static final String QUALITY_VIDEO_SHARE_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/quality_video_share");
   /**
    * Identity checks come in an account form and a device form, with separate info and validate
    * endpoints for the device form.
    */
   public static final String IDENTIFY_VALIDATE_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/identify_validate");
   public static final String IDENTIFY_VALIDATE_INFO_DEVICE_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/identify_validate_info/device");
   public static final String IDENTIFY_VALIDATE_DEVICE_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/identify_validate/device");
   public static final String ANTI_ADDICTION_INFO_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/anti_addiction_info");
   public static final String APP_CLOUD_MOBILE_LOGIN_PATH = UrlConfig.buildGameSdkUrl("/game_sdk/light_game/app_cloud_mobile_login");

}
