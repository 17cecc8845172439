package com.ss.union.login.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.result.ApiResult;

import java.util.Collections;

/**
 * The cash desk of an order (MobileActivity flow 19): the server's cash-desk page, loaded with
 * the refer header. The page ends the payment by opening a URL whose path ends with RESULT_PATH,
 * with the query parameters error_code (0 = paid), error_msg and pay_way; that outcome finishes
 * the activity with result_code "result_pay". Leaving the page (back key or arrow on its first
 * page) makes MobileActivity report it as not paid, with the cancel code.
 */
public class CashDeskFragment extends WebViewFragment {
    static final String RESULT_PATH = "/cash_desk/result";

    public static CashDeskFragment newInstance(String url, String orderNo, String refer, String title) {
        Bundle args = new Bundle();
        args.putString("extra_url", url);
        args.putString("refer", refer);
        args.putString("extra_title", title);
        CashDeskFragment fragment = new CashDeskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // Enabled here because WebViewFragment calls this hook once webView is found and before
        // loadPage runs.
        webView.getSettings().setJavaScriptEnabled(true);
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Every other URL loads in the page as usual.
                if (uri.getPath() == null || !uri.getPath().endsWith(RESULT_PATH)) {
                    return false;
                }
                String code = uri.getQueryParameter("error_code");
                String payWay = uri.getQueryParameter("pay_way");
                // A missing error_code counts as CODE_SYSTEM_ERROR and a missing pay_way as -1.
                finishWithPayResult(code == null ? ApiResult.CODE_SYSTEM_ERROR : Integer.parseInt(code),
                        uri.getQueryParameter("error_msg"), payWay == null ? -1 : Integer.parseInt(payWay));
                // true keeps the WebView from loading the result URL itself.
                return true;
            }
        };
    }

    @Override
    protected void loadPage() {
        Bundle args = getArguments();
        // The refer argument goes as the HTTP Referer header of this first request only.
        webView.loadUrl(args.getString("extra_url"), Collections.singletonMap("Referer", args.getString("refer")));
    }

    @Override
    protected void onBackClicked() {
        super.onBackClicked();
        // The arrow then leaves the way the back key does, so both report the payment the same
        // way.
        getActivity().onBackPressed();
    }

    private void finishWithPayResult(int errorCode, String errorMsg, int payWay) {
        Activity activity = getActivity();
        // Keeps a second result URL, or one arriving after the page has gone, from setting the
        // result again.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent()
                .putExtra(MobileActivity.RESULT_CODE_KEY, MobileActivity.RESULT_PAY_KEY)
                .putExtra(MobileActivity.ERROR_CODE_KEY, errorCode)
                .putExtra(MobileActivity.ERROR_MSG_KEY, errorMsg)
                .putExtra("pay_way", payWay);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
