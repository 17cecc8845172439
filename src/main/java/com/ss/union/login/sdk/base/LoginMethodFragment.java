package com.ss.union.login.sdk.base;

import android.os.Bundle;

/**
 * The login choices opened on their own (MobileActivity flow 14, or the back arrow to index 3),
 * without arguments: a plain login.
 */
public class LoginMethodFragment extends SelectLoginFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept when the parent already set an action type; a plain login otherwise.
        if (actionType == null) {
            actionType = "action_type_login";
        }
    }
}
