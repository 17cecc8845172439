// Stand-in for the passport SDK's phone API and its SMS service: sends login codes and checks them.
package passport.account.sdk.api.mobile;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import passport.account.sdk.api.client.response.ApiResponse;
import passport.account.sdk.api.mobile.callback.sms.SendCodeCallback;
import passport.account.sdk.api.mobile.callback.sms.SmsLoginCallback;
import passport.account.sdk.api.mobile.model.MobileLoginResult;
import passport.account.sdk.api.mobile.model.SendCodeResult;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * No SMS gateway or phone is here, so the service runs in the process and writes each code it
 * "texts" to the log (tag PassportSms). Codes are 4 digits, made from the number and how many
 * codes it got. Rules, answered on the main thread:
 * <ul>
 * <li>sendCode: a number that is not 11 digits fails with 1205; a send within RETRY_SECONDS of the
 * last code to the number fails with 1206; from the third code to a number on, each send first
 * asks for a slider captcha (onNeedCaptcha) and the send after it goes through.</li>
 * <li>smsLogin: an empty code fails with 1201, a code that was not sent to the number with 1202,
 * one older than CODE_VALID_MILLIS with 1203. A right code is used up and gives a session
 * ticket "nonce.check", check the first 12 hex digits of the name-based UUID of
 * "passport|" + mobile + "|" + nonce, which the game server verifies.</li>
 * </ul>
 * Error texts are left empty, so the app shows its own text for the code.
 */
public class MobileApi {
    static final int RETRY_SECONDS = 60;
    static final long CODE_VALID_MILLIS = 10 * 60 * 1000;
    static final int NEED_CAPTCHA = 1105;

    /** Per number: the codes sent so far, the last code and when it was sent. */
    private static final Map<String, Sent> SENT = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class Sent {
        int count;
        String code;
        long sentAt;
        boolean captchaAsked;
    }

    /**
     * @param captcha unused: the captcha check passes through the slider SDK
     * @param type the code's purpose (24 = login)
     */
    public void sendCode(String mobile, String captcha, int type, final SendCodeCallback callback) {
        final ApiResponse<SendCodeResult> response = new ApiResponse<>();
        response.data = new SendCodeResult();
        final int outcome = issueCode(mobile, response.data);
        response.error = outcome;
        response.success = outcome == 0;
        response.data.errorCode = outcome;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (outcome == 0) {
                    callback.onSuccessResponse(response);
                } else if (outcome == NEED_CAPTCHA) {
                    callback.onNeedCaptcha(response);
                } else {
                    callback.onError(response, outcome);
                }
            }
        });
    }

    private static synchronized int issueCode(String mobile, SendCodeResult result) {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return 1205;
        }
        Sent sent = SENT.get(mobile);
        if (sent == null) {
            sent = new Sent();
            SENT.put(mobile, sent);
        }
        long now = System.currentTimeMillis();
        if (sent.code != null && now - sent.sentAt < RETRY_SECONDS * 1000L) {
            result.retryTime = (int) (RETRY_SECONDS - (now - sent.sentAt) / 1000);
            return 1206;
        }
        if (sent.count >= 2 && !sent.captchaAsked) {
            sent.captchaAsked = true;
            result.captchaCode = NEED_CAPTCHA;
            return NEED_CAPTCHA;
        }
        sent.captchaAsked = false;
        sent.count++;
        sent.code = String.format("%04d", Math.abs((mobile + "#" + sent.count).hashCode()) % 10000);
        sent.sentAt = now;
        result.retryTime = RETRY_SECONDS;
        Log.i("PassportSms", "SMS to " + mobile + ": login code " + sent.code);
        return 0;
    }

    /**
     * @param captcha unused, as in sendCode
     */
    public void smsLogin(final String mobile, String code, String captcha, final SmsLoginCallback callback) {
        final ApiResponse<MobileLoginResult> response = new ApiResponse<>();
        final int outcome = checkCode(mobile, code);
        response.error = outcome;
        response.success = outcome == 0;
        if (outcome == 0) {
            response.data = new MobileLoginResult();
            response.data.mobile = mobile;
            String nonce = UUID.randomUUID().toString().replace("-", "");
            response.data.ticket = nonce + "." + UUID.nameUUIDFromBytes(("passport|" + mobile + "|" + nonce)
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 12);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (outcome == 0) {
                    callback.onSuccessResponse(response);
                } else {
                    callback.onError(response, outcome);
                }
            }
        });
    }

    private static synchronized int checkCode(String mobile, String code) {
        if (TextUtils.isEmpty(code)) {
            return 1201;
        }
        Sent sent = SENT.get(mobile);
        if (sent == null || !code.equals(sent.code)) {
            return 1202;
        }
        if (System.currentTimeMillis() - sent.sentAt > CODE_VALID_MILLIS) {
            return 1203;
        }
        sent.code = null;
        return 0;
    }
}
