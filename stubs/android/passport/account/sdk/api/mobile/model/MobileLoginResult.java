// Stand-in for the passport SDK's result of an SMS login: the verified number and its session ticket.
package passport.account.sdk.api.mobile.model;

public class MobileLoginResult {
    public String mobile;
    public String ticket;
}
