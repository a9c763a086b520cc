/*
 * Shows a static about screen. onCreate inflates the layout, stores the application context and
 * the activity itself, and then calls initViews. initViews sets up the shared top bar and fills in
 * the app name and version from AppUtil. The back button is the only registered click target, and
 * onClick closes the screen when it is pressed.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.util.AppUtil;

public class UserAboutActivity extends AbBaseActivity implements View.OnClickListener {

    private Context appContext;
    private Activity activity;

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton menuButton;

    private TextView versionNameView;
    private TextView appNameView;


    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局内容
        setContentView(R.layout.activity_user_about);

        appContext = this.getApplicationContext();
        activity = this;
        // initViews runs after setContentView and after activity is assigned, because it looks up
        // views in the inflated layout and passes activity to AppUtil.
        initViews();

    }

    /**
     * 初始化控件对象
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        // The top bar shows the back button here. The menu button is made INVISIBLE, which hides
        // it but keeps its space in the bar.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText(R.string.me_about);

        menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
        menuButton.setVisibility(View.INVISIBLE);

        versionNameView = (TextView) findViewById(R.id.tv_version_name);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        // Both texts are read from the app's own package info through AppUtil, so nothing needs to
        // be passed in by the caller.
        appNameView.setText(AppUtil.getAppName(activity));
        versionNameView.setText(AppUtil.getVersionName(activity));

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.ibtn_back:
                UserAboutActivity.this.finish();
                break;
            default:
                break;
        }
    }

}
