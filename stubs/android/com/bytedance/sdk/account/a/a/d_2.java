// Stand-in for the Toutiao auth SDK's settings: the client key the app is registered under.
package com.bytedance.sdk.account.a.a;

public class d_2 {
    public final String clientKey;

    public d_2(String clientKey) {
        this.clientKey = clientKey;
    }
}
