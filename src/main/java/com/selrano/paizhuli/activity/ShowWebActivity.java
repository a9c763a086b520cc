/*
 * Displays one web page in a WebView under a title bar. The title and URL come from the "title"
 * and "webUrl" intent extras, and the back button closes the screen. JavaScript and DOM storage
 * are enabled, and link navigation stays inside the same WebView.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;

/**
 * 显示webview
 */
public class ShowWebActivity extends AbBaseActivity implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private ImageButton backButton;
    private ImageButton menuButton;
    private TextView titleView;
    private String title = "";
    private String url = "";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);

        // The application context is used only for the error toast.
        context = getApplicationContext();
        activity = this;
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        this.url = intent.getStringExtra("webUrl");
        this.initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);

        if (!("".equals(title))) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }

        menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
        // INVISIBLE rather than GONE keeps the menu button's space, so the title keeps its place.
        menuButton.setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(R.id.show_webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                ShowWebActivity.this.webView.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                AbToastUtil.showToast(context, "网络连接失败 ,请连接网络。");
            }
        });
        // An empty URL loads nothing and leaves the page blank.
        if (!("".equals(url))) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }
    }

}
