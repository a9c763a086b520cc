/*
 * Hosts four tab fragments under a bottom radio-button bar. onCreate reads the String extra
 * "index" and checks the matching button, which makes the RadioGroup call onCheckedChanged; that
 * method recolors the buttons and calls showTab. showTab adds a tab's fragment on its first visit
 * under the tag "tab" plus its index, hides the others, and records the shown tab in currentIndex.
 * The order of TAB_IDS is the tab index that all three paths share.
 */
package com.selrano.paizhuli.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.andbase.library.app.base.AbBaseActivity;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.fragment.AssistantFragment;
import com.selrano.paizhuli.fragment.MeFragment;
import com.selrano.paizhuli.fragment.MessageFragment;
import com.selrano.paizhuli.fragment.RequirementFragment;

/**
 * 主界面：首页、需求、消息、我的四个页签。
 * String类型的extra "index"指定打开的页签（"0"~"3"），缺省为首页。
 */
public class MainActivity extends AbBaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Position in this array is the tab index: it must match the cases in createTab and the values
     * accepted in the "index" extra.
     */
    private static final int[] TAB_IDS = {R.id.rb_tab_home, R.id.rb_tab_requirement, R.id.rb_tab_message, R.id.rb_tab_me};

    private RadioGroup navigationBar;
    /**
     * Starts at -1 so the first showTab call is never skipped by its same-tab check.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_activity);
        navigationBar = (RadioGroup) findViewById(R.id.rg_navigation);
        // Registered before the initial check below, so that check already shows the first tab.
        navigationBar.setOnCheckedChangeListener(this);
        int index = 0;
        try {
            // A missing extra gives null and a non-numeric one fails parsing; both throw here and
            // fall back to 0.
            index = Integer.parseInt(getIntent().getStringExtra("index"));
        } catch (Exception e) {
            index = 0;
        }
        // Out-of-range numbers also fall back to the first tab, e.g. "7" opens tab 0.
        navigationBar.check(TAB_IDS[index >= 0 && index < TAB_IDS.length ? index : 0]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((RadioButton) group.findViewById(TAB_IDS[i])).setTextColor(TAB_IDS[i] == checkedId ? 0xFFFF9800 : 0xFF666666);
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    /**
     * 显示第index个页签：页签的Fragment第一次显示时才创建，其余的隐藏。
     */
    private void showTab(int index) {
        // Re-checking the visible tab does nothing, so no empty transaction is committed.
        if (index == currentIndex) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The tag lookup finds fragments added on earlier visits, so each tab is created at
            // most once while it stays in the manager.
            Fragment f = fm.findFragmentByTag("tab" + i);
            if (i == index) {
                if (f == null) {
                    ft.add(R.id.fl_tab_content, createTab(i), "tab" + i);
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
        }
        // Allows state loss so a tab switch after the activity has saved its state does not throw.
        ft.commitAllowingStateLoss();
        currentIndex = index;
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new RequirementFragment();
            case 2:
                return new MessageFragment();
            case 3:
                return new MeFragment();
            default:
                return new AssistantFragment();
        }
    }

    /**
     * 显示底部导航栏。
     */
    public void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }
}
