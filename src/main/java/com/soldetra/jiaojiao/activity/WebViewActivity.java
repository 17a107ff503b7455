/*
 * Loads the page at the url extra in a WebView with JavaScript on, keeps link taps inside that
 * view, and puts each page's title into the title bar. BaseActivity.onCreate runs setup in order
 * (layout, reading the extra, finding views, then configuring and loading), so the fields are set
 * before dealLogicAfterInitView uses them.
 */
package com.soldetra.jiaojiao.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;

/**
 * Shows the web page named by the extra "url" (the user agreement from SettingsAboutActivity).
 * Links open inside the page; back goes back in the page's history first, then closes.
 */
public class WebViewActivity extends BaseActivity {

    private ImageView top_cancel;
    private TextView webview_title_text;
    private WebView webview;
    private String url;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // May be null when the extra is absent; the load below is then skipped and the page stays
        // blank.
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initView() {
        top_cancel = (ImageView) findViewById(R.id.top_cancel);
        webview_title_text = (TextView) findViewById(R.id.webview_title_text);
        webview = (WebView) findViewById(R.id.webview);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void dealLogicAfterInitView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the new address in this same view and returning true keeps navigation
                // inside this screen instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null or empty title leaves whatever text the title bar already had.
                if (title != null && title.length() > 0) {
                    webview_title_text.setText(title);
                }
            }
        });
        if (url != null && url.length() > 0) {
            webview.loadUrl(url);
        }
        top_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_cancel:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, which stops the default handling from finishing the
        // activity while page history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the base class takes this screen off the
        // open-activity list.
        webview.destroy();
        super.onDestroy();
    }
}
