/*
 * Shows the wallet bill list. The adapter is first filled from the bill manager's stored list;
 * LoadBillTask then fetches from the network and, on a result of 0, refills from the manager. The
 * initial load and each swipe-to-refresh both go through onRefresh, and onPostExecute always
 * clears the refresh indicator.
 */
package com.selrano.paizhuli.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.MemberBillAdapter;
import com.selrano.paizhuli.global.MemberBillMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtMemberBill;

import java.util.ArrayList;

/**
 * 钱包账单明细。先显示本地缓存的账单，再从服务器刷新。
 */
public class MemberBillListActivity extends AbBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private MyApplication app;
    private SwipeRefreshLayout refreshLayout;
    private MemberBillAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_bill_list_activity);
        app = (MyApplication) getApplication();
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_bill_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; the real list is set with setNewData right below and after each successful
        // load.
        adapter = new MemberBillAdapter(this, new ArrayList<FrtMemberBill>());
        recyclerView.setAdapter(adapter);
        adapter.setNewData(MemberBillMgr.getInstance().getMemberBillList(this));
        // Setting the indicator in code does not fire the refresh listener, so onRefresh is called
        // directly to start the first network load.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        new LoadBillTask().execute();
    }

    private class LoadBillTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the UI thread; the returned code is interpreted in onPostExecute, where 0
            // means success.
            return MemberBillMgr.getInstance().loadDataFromNet(MemberBillListActivity.this, app.getLoginUser().getToken(), true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            refreshLayout.setRefreshing(false);
            // On failure the list already on screen is kept and only a toast is shown.
            if (result == 0) {
                adapter.setNewData(MemberBillMgr.getInstance().getMemberBillList(MemberBillListActivity.this));
            } else {
                AbToastUtil.showToast(MemberBillListActivity.this, "账单加载失败，请稍后再试。");
            }
        }
    }
}
