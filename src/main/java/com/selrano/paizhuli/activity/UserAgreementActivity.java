/*
 * Displays the user agreement in a WebView. onCreate sets the layout and calls initViews, which
 * shows the back button, hides the menu button, sets the title and loads MyConstant.urlAgreement
 * with JavaScript enabled. Pressing back runs onClick, which finishes the activity, and no other
 * view is handled.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;

public class UserAgreementActivity extends AbBaseActivity implements View.OnClickListener {

    private Context appContext;
    private Activity activity;

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton menuButton;

    private WebView webView;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局内容
        setContentView(R.layout.activity_user_agreement);

        appContext = this.getApplicationContext();
        activity = this;
        // This is called last, so the layout is inflated and activity is set before any view
        // lookup.
        initViews();

    }

    /**
     * 初始化控件对象
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText(R.string.me_agreement);

        menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
        menuButton.setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(R.id.agreement_webView);
        // JavaScript is switched on before loadUrl, so the setting already applies to the first
        // page load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(MyConstant.urlAgreement);

    }

    @Override
    public void onClick(View v) {
        // Only ibtn_back has this listener attached, and finishing the activity returns to the
        // previous screen.
        switch (v.getId()) {
            case R.id.ibtn_back:
                UserAgreementActivity.this.finish();
                break;
            default:
                break;
        }
    }

}
