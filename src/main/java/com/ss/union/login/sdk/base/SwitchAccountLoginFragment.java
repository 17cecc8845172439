package com.ss.union.login.sdk.base;

/**
 * The login choices for signing in as another account. The arguments carry action_type_switch,
 * so each success finishes with result_code "switch_account".
 */
public class SwitchAccountLoginFragment extends SelectLoginFragment {
}
