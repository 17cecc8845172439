// Stand-in for the passport SDK's typed response: the result model and the server's error text.
package passport.account.sdk.api.client.response;

public class ApiResponse<T> extends BaseApiResponse {
    public T data;
    public String errorMessage;
}
