/*
 * Wraps LogUtils at debug, info and error level, writing each message as the module, a colon and
 * the text. The named helpers each pass a fixed sentence, or for onLoginFail the code and message,
 * to account. account always uses the LightGameLog tag and the account module, so a whole login
 * run can be read back by that prefix.
 */
package lightgame.common.base.log.core;

import com.ss.union.core.util.LogUtils;

/**
 * The SDK's feature log: tag "LightGameLog" plus a module prefix such as "fun_account 账号".
 * Output goes through LogUtils, so nothing is printed unless SDK logging is on. The argument-less
 * helpers mark fixed points of the login flows.
 */
public class LightGameLogger {
    private static final String TAG = "LightGameLog";
    private static final String ACCOUNT = "fun_account 账号";

    /**
     * Passes the message unchanged, with no module prefix.
     */
    public static void log(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    /**
     * Example: module "fun_account 账号" and msg "init done" give "fun_account 账号: init done" at
     * debug level.
     */
    public static void log(String tag, String module, String msg) {
        LogUtils.debug(tag, module + ": " + msg);
    }

    /**
     * Gives the same output as log(tag, module, msg); both end at LogUtils.debug.
     */
    public static void debug(String tag, String module, String msg) {
        log(tag, module, msg);
    }

    public static void info(String tag, String module, String msg) {
        LogUtils.info(tag, module + ": " + msg);
    }

    public static void error(String tag, String module, String msg) {
        LogUtils.error(tag, module + ": " + msg);
    }

    /**
     * Gives the same output as error(tag, module, msg).
     */
    public static void logError(String tag, String module, String msg) {
        error(tag, module, msg);
    }

    /**
     * Like log(tag, module, msg), under the caller's own tag.
     */
    public static void logWithKey(String key, String module, String msg) {
        log(key, module, msg);
    }

    public static void logInitDone() {
        account("init done");
    }

    public static void logWaitReady() {
        account("device id not ready, check again later");
    }

    public static void logAutoLoginReady() {
        account("device id ready, auto login");
    }

    public static void logAutoLogin() {
        account("auto login with the session token");
    }

    public static void logNoCache() {
        account("no cached account, guest login");
    }

    public static void logCachedAutoLogin() {
        account("auto login with the cached account");
    }

    public static void logSilentMode() {
        account("silent login");
    }

    public static void logPopup() {
        account("no session, show the login popup");
    }

    public static void logPhoneLogin() {
        account("phone authorized, login with its token");
    }

    public static void logCaptchaShow() {
        account("show captcha");
    }

    /**
     * Example: code 1001 and msg "timeout" log "fun_account 账号: login fail,
     * code:1001,msg:timeout".
     */
    public static void onLoginFail(int code, String msg) {
        account("login fail, code:" + code + ",msg:" + msg);
    }

    public static void onGuestAutoLogin() {
        account("guest auto login");
    }

    public static void onGuestLogin() {
        account("guest login");
    }

    public static void onSmsCodePageCreate() {
        account("sms code page created");
    }

    public static void onSmsCodeVerify() {
        account("verify sms code");
    }

    public static void onCaptchaVerified() {
        account("captcha verified");
    }

    public static void onSmsCodeResend() {
        account("resend sms code");
    }

    /**
     * Every argument-less helper and onLoginFail end here, at debug level.
     */
    private static void account(String msg) {
        log(TAG, ACCOUNT, msg);
    }
}
