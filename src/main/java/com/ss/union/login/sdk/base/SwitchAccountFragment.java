/*
 * Lets the user choose between resuming the account saved on the device and signing in with
 * another one. The saved account is read once in onCreate. If the account or its user is missing,
 * the resume button is hidden. Otherwise a tap sends its token and login type to
 * LoginApi.autoLogin with the shared resultHandler. The other button replaces this page with the
 * login choices, passing the action type on and this page's index as the back target.
 */
package com.ss.union.login.sdk.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.api.LoginApi;
import com.ss.union.login.sdk.helper.FragmentBuilder;
import com.ss.union.login.sdk.model.LocalAccount;

import light.game.sdk.impl.account.manager.AccountManager;

/**
 * Account switch without a live session: offers the account saved on the device, signed in
 * again with its token (BaseLoginFragment handles the AutoLoginResult), or another account
 * (SwitchAccountLoginFragment, whose back arrow returns here as index 5).
 */
public class SwitchAccountFragment extends BaseLoginFragment {
    private LocalAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; a missing action_type falls back to the switch action.
        actionType = getArguments().getString("action_type", "action_type_switch");
        // Read once, so a change to the saved account while this page lives is not seen.
        account = AccountManager.getInstance().getLocalAccount(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View view = inflater.inflate(res.getIdentifier("layout", "lg_switch_account_layout"), container, false);
        TextView accountButton = view.findViewById(res.getIdentifier("id", "lg_saved_account_btn"));
        // An account without a user counts as no account.
        if (account == null || account.user == null) {
            accountButton.setVisibility(View.GONE);
        } else {
            // The bound phone identifies the account when there is one, the open id otherwise.
            accountButton.setText(TextUtils.isEmpty(account.user.maskedMobile) ? account.user.openId : account.user.maskedMobile);
            accountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    // The saved token, the applog value and the saved login type go to autoLogin,
                    // and the answer comes back through resultHandler.
                    LoginApi.autoLogin(getActivity().getApplicationContext(), resultHandler, account.user.token,
                            com.bytedance.applog.a_2.l(), account.user.loginType);
                }
            });
        }
        view.findViewById(res.getIdentifier("id", "lg_other_account_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing PAGE_SWITCH_ACCOUNT as index makes the back arrow there return to this
                // page.
                replaceFragment(FragmentBuilder.of(SwitchAccountLoginFragment.class)
                        .put("action_type", actionType)
                        .put("index", MobileActivity.PAGE_SWITCH_ACCOUNT)
                        .build());
            }
        });
        return view;
    }
}
