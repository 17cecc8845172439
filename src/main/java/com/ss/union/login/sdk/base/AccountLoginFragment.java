package com.ss.union.login.sdk.base;

import android.os.Bundle;

/**
 * Shown when the saved account's token was refused while switching accounts (BaseLoginFragment's
 * auto-login failure): the login choices, still finishing with result_code "switch_account".
 */
public class AccountLoginFragment extends SwitchAccountLoginFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this value replaces any action type the parent set.
        actionType = "action_type_switch";
    }
}
