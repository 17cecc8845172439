// Stand-in for the passport SDK's callback of an SMS-code login.
package passport.account.sdk.api.mobile.callback.sms;

import passport.account.sdk.api.client.response.ApiResponse;
import passport.account.sdk.api.client.response.BaseApiResponse;
import passport.account.sdk.api.mobile.model.MobileLoginResult;

public abstract class SmsLoginCallback {
    /** Gets the ApiResponse&lt;MobileLoginResult&gt; of the login. */
    public abstract void onSuccessResponse(BaseApiResponse response);

    public abstract void onError(ApiResponse<MobileLoginResult> response, int errorCode);
}
