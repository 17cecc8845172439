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
 * Binds the logged-in guest to a Toutiao or Douyin account or to a phone number (MobileActivity
 * flow 12, opened by GameSdk.bindVisitorAccount; page index 7). The bind result reaches
 * BaseLoginFragment.handleMessage, which ends the flow with result_code visitor_bind.
 */
public class AntiAddictionFragment extends BaseLoginFragment {
    private static final int PAGE_INDEX = MobileActivity.FLOW_CODE_7;

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        actionType = MobileActivity.ACTION_TYPE_BIND;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        ResourceHelper resources = ResourceHelper.getInstance();
        View layout = inflater.inflate(resources.getIdentifier("layout", "lg_visitor_bind"), container, false);
        layout.findViewById(resources.getIdentifier("id", "lg_bind_tt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TikTokLoginManager.getInstance().loginByToutiao(getActivity(), new BindCallback(LoginType.LOGIN_TYPE_TT));
            }
        });
        layout.findViewById(resources.getIdentifier("id", "lg_bind_dy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TikTokLoginManager.getInstance().loginByDouyin(getActivity(), new BindCallback(LoginType.LOGIN_TYPE_DY));
            }
        });
        layout.findViewById(resources.getIdentifier("id", "lg_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(FragmentBuilder.of(MobileLoginFragment.class)
                        .put(MobileActivity.INDEX_KEY, PAGE_INDEX)
                        .put(MobileActivity.ACTION_TYPE_KEY, MobileActivity.ACTION_TYPE_BIND)
                        .build());
            }
        });
        return layout;
    }

    /**
     * Binds the authorization code of the platform to the guest's open id.
     */
    private class BindCallback implements TikTokLoginManager.LoginCallback {
        private final LoginType loginType;

        BindCallback(LoginType loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(String authCode) {
            showProgressDialog();
            loginManager.bindAccount(helper, loginType, AccountManager.getInstance().getOpenId(), authCode);
        }

        @Override
        public void onFail(int code, String msg) {
            showError(code, msg);
        }
    }
}
