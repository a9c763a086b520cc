/*
 * Hosts two fragments as tabs on the storage screen. initViews builds a pager adapter over the
 * list from createFragments, and attaching the TabLayout to the ViewPager keeps the selected tab
 * and the shown page in step. The offscreen limit of 3 is more than the two pages, so both stay
 * loaded once created. The only click handled is the back button, which closes the activity.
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
import com.selrano.paizhuli.fragment.BusiStorgeFetchWineFragment;
import com.selrano.paizhuli.fragment.BusiStorgeWineRecordFragment;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.User;

import java.util.ArrayList;

public class BusiStorageWineListActivity extends AbBaseActivity implements View.OnClickListener{
    private Context context;
    private Activity activity;
    private User user;
    private MyApplication application;
    private ImageButton backButton;
    private TextView titleText;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ScrollViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.busi_storage_wine_activity);
        context = this;
        activity = this;
        application = (MyApplication) activity.getApplication();
        initViews();
    }

    private void initViews(){
        backButton = (ImageButton) this.findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) this.findViewById(R.id.tv_top_title);
        titleText.setText("我的存酒");
        tabLayout = (TabLayout) this.findViewById(R.id.tabs);
        viewPager = (ViewPager) this.findViewById(R.id.tabPagerView);
        //绑定tab集对应的view的pager
        pagerAdapter = new ScrollViewPagerAdapter(this.getSupportFragmentManager(), this.getResources(), createFragments());
        // The adapter gets the list built by createFragments, so that list sets the page order:
        // the fetch fragment first, then the record fragment.
        viewPager.setAdapter(pagerAdapter);
        //设置预加载的fragment数量
        viewPager.setOffscreenPageLimit(3);
        //将tablayout与viewpager连起来
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    protected void onResume(){
        super.onResume();
        user = application.getLoginUser();
    }

    /**
     * Makes new fragment instances on each call; it is called once, from initViews.
     */
    private ArrayList<BaseScrollFragment> createFragments() {
        ArrayList<BaseScrollFragment> fragments = new ArrayList<BaseScrollFragment>();
        fragments.add(new BusiStorgeFetchWineFragment());
        fragments.add(new BusiStorgeWineRecordFragment());
        return fragments;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so no other id reaches this
        // switch.
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
        }
    }
}
