package com.garrovo.zhihuiyan.ui.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrovo.zhihuiyan.R;

/**
 * 网页
 * Loads the "args_url" extra; the header shows the page title.
 */
public class WebviewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void setContentViewLayout() {
        super.setContentViewLayout();
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open in this WebView instead of the browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setActionBarTitle(title);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("args_url"));
    }
}
