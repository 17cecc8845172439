package com.ss.union.login.sdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.helper.FragmentBuilder;
import com.ss.union.login.sdk.result.AuthResult.LoginType;

import a.c.b.b.tiktoklogin.TikTokLoginManager;
import light.game.sdk.impl.account.manager.AccountManager;

/**
 * Visitor bind page (MobileActivity flow 12): binds the guest account to Toutiao, Douyin (their
 * auth code goes to LoginApi.bindAccount, and BaseLoginFragment finishes with the BindResult) or
 * a phone (MobileLoginFragment, then SmsCodeFragment; back returns here as index 8).
 */
public class VisitorFragment extends BaseLoginFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (the page as MobileActivity's flow 12 opens it) the action is the bind.
        actionType = getArguments() == null ? "action_type_bind" : getArguments().getString("action_type", "action_type_bind");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View view = inflater.inflate(res.getIdentifier("layout", "lg_visitor_bind_layout"), container, false);
        view.findViewById(res.getIdentifier("id", "tt_bind_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The LoginType tells bindAccount which platform the auth code came from.
                TikTokLoginManager.getInstance().loginByToutiao(getActivity(), new BindAuthCallback(LoginType.LOGIN_TYPE_TT));
            }
        });
        view.findViewById(res.getIdentifier("id", "dy_bind_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TikTokLoginManager.getInstance().loginByDouyin(getActivity(), new BindAuthCallback(LoginType.LOGIN_TYPE_DY));
            }
        });
        view.findViewById(res.getIdentifier("id", "sms_bind_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // actionType goes on so the phone pages bind rather than log in; PAGE_VISITOR
                // makes their back arrow return here.
                replaceFragment(FragmentBuilder.of(MobileLoginFragment.class)
                        .put("action_type", actionType)
                        .put("index", MobileActivity.PAGE_VISITOR)
                        .build());
            }
        });
        return view;
    }

    /** Binds the guest's open id with the platform's auth code. */
    private class BindAuthCallback implements TikTokLoginManager.LoginCallback {
        private final LoginType loginType;

        BindAuthCallback(LoginType loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(String authCode) {
            showProgressDialog();
            // The guest's open id is read when the auth code arrives, not when the page opened.
            loginApi.bindAccount(resultHandler, loginType, AccountManager.getInstance().getOpenId(), authCode);
        }

        @Override
        public void onFail(int code, String msg) {
            // A failed auth shows the error and binds nothing; the page stays open for another
            // choice.
            showError(code, msg);
        }
    }
}
