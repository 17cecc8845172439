// Stand-in for the passport SDK's response base.
package passport.account.sdk.api.client.response;

public class BaseApiResponse {
    public boolean success;
    /** 0 on success, else the error code. */
    public int error;
}
