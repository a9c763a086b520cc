/*
 * Hosts five booking fragments in a ViewPager with linked tabs and opens on the tab given by the
 * "index" string extra. onCreate reads that extra before initViews, which builds the pager from
 * createFragments and then selects the requested page.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.ScrollViewPagerAdapter;
import com.selrano.paizhuli.fragment.BaseScrollFragment;
import com.selrano.paizhuli.fragment.BusiBookAllFragment;
import com.selrano.paizhuli.fragment.BusiBookCompleteFragment;
import com.selrano.paizhuli.fragment.BusiBookNotPayFragment;
import com.selrano.paizhuli.fragment.BusiBookOngoingFragment;
import com.selrano.paizhuli.fragment.BusiBookPaymentFragment;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.User;

import java.util.ArrayList;

/**
 * 我的预订（商户）。
 */
public class BusiMyBookingTableActivity extends AbBaseActivity implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private MyApplication app;
    private User user;

    private ImageButton backButton;
    private TextView titleView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ScrollViewPagerAdapter pagerAdapter;
    /**
     * Tab position as a decimal string, defaulting to "0", the first fragment.
     */
    String selectedIndex = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android版本是Lollipop或者更高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android状态栏变色
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.busi_booking_table_activity);
        context = this;
        activity = this;
        app = (MyApplication) activity.getApplication();

        // A missing extra, or any exception while reading it, leaves the index at "0".
        try {
            if (getIntent().getStringExtra("index") != null) {
                selectedIndex = getIntent().getStringExtra("index");
            } else {
                selectedIndex = "0";
            }
        } catch (Exception e) {
            selectedIndex = "0";
        }
        initViews();
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText("我的预订");

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.tabPagerView);

        // The order in createFragments sets the tab positions: index 0 is BusiBookNotPayFragment
        // and index 4 is BusiBookAllFragment.
        pagerAdapter = new ScrollViewPagerAdapter(getSupportFragmentManager(), getResources(),
                createFragments());
        // With five pages and an offscreen limit of 5, every page is within the limit of any
        // other, so each fragment is kept once created.
        viewPager.setAdapter(pagerAdapter);
        // 设置缓存Fragment个数
        viewPager.setOffscreenPageLimit(5);
        // 给TabLayout关联ViewPager
        tabLayout.setupWithViewPager(viewPager);
        if (selectedIndex == null) {
            selectedIndex = "0";
        }
        // Integer.valueOf throws NumberFormatException on a non-numeric index; a number outside 0
        // to 4 is clamped by ViewPager to the nearest page.
        viewPager.setCurrentItem(Integer.valueOf(selectedIndex));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login user is re-read on each resume.
        user = app.getLoginUser();
    }

    /**
     * 创建待显示Fragment集合。
     */
    private ArrayList<BaseScrollFragment> createFragments() {
        // Each call builds new fragment instances in the fixed tab order.
        ArrayList<BaseScrollFragment> fragments = new ArrayList<BaseScrollFragment>();
        fragments.add(new BusiBookNotPayFragment());
        fragments.add(new BusiBookPaymentFragment());
        fragments.add(new BusiBookOngoingFragment());
        fragments.add(new BusiBookCompleteFragment());
        fragments.add(new BusiBookAllFragment());
        return fragments;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
