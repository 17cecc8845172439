package com.ss.union.login.sdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.ResourceHelper;

/**
 * An H5 page (user agreement, service terms) under the title bar. Arguments: extra_url,
 * extra_title, index (the page the back arrow returns to). The back key first goes back in the
 * page's own history.
 */
public class WebViewFragment extends BaseLoginFragment implements BackPressHost.BackPressListener {
    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View view = inflater.inflate(res.getIdentifier("layout", "lg_fragment_webview"), container, false);
        webView = view.findViewById(res.getIdentifier("id", "lg_web_view"));
        // Links open in the page rather than in a browser.
        webView.setWebViewClient(createWebViewClient());
        // Loads only after the client is set, so links on the first page already stay in the view;
        // subclasses change the request by overriding loadPage.
        loadPage();
        return view;
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient();
    }

    protected void loadPage() {
        webView.loadUrl(getArguments().getString("extra_url"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a title bar the extra_title argument is not shown.
        if (titleView != null) {
            titleView.setText(getArguments().getString("extra_title"));
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // false when the page has no history left, so the host handles the back key.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set to null after destroy so onBackPressed skips the WebView until a new view exists.
        webView.destroy();
        webView = null;
    }
}
