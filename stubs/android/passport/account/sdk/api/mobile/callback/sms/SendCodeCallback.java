// Stand-in for the passport SDK's callback of sending an SMS code.
package passport.account.sdk.api.mobile.callback.sms;

import passport.account.sdk.api.client.response.ApiResponse;
import passport.account.sdk.api.client.response.BaseApiResponse;
import passport.account.sdk.api.mobile.model.SendCodeResult;

public abstract class SendCodeCallback {
    /** Gets the ApiResponse&lt;SendCodeResult&gt; of the sent code. */
    public abstract void onSuccessResponse(BaseApiResponse response);

    public abstract void onError(ApiResponse<SendCodeResult> response, int errorCode);

    /** The number needs a human check (slider captcha) before a code is sent; then send again. */
    public abstract void onNeedCaptcha(ApiResponse<SendCodeResult> response);
}
