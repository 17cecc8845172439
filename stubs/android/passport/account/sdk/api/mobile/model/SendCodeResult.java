// Stand-in for the passport SDK's result of sending an SMS code.
package passport.account.sdk.api.mobile.model;

public class SendCodeResult {
    /** Seconds before another code may be sent to the number. */
    public int retryTime;
    /** Set when a captcha is needed: the code of that demand. */
    public int captchaCode;
    public int errorCode;
    public String errorMessage;
}
