/*
 * Shows the refund records of one booking order, passed in as JSON, in a pull-to-refresh list.
 * onCreate reads the logged-in user and builds the views. onResume and every pull-down refresh
 * call loadRefundList, which posts an encoded request for that order and replaces the adapter's
 * data with the returned list. Tapping a row opens BusiBackMoneyXQ for that refund record.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiMyBooking_BackAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtBusiOrderItem;
import com.selrano.paizhuli.model.OrderRefundList;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.SGetOrderRefundListReq;
import com.selrano.paizhuli.net.msg.SGetOrderRefundListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 预订单退款
 *
 */
public class BusiBackMoneyParticulars extends AbBaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private Context context;
    private Activity activity;
    private MyApplication myApplication;
    private User user;
    private BusiMyBooking_BackAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initViews; a successful load reassigns it to
     * the server's list and passes that list to setNewData.
     */
    private List<OrderRefundList> refundList=new ArrayList<OrderRefundList>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Parsed from the "json" extra in initViews; its orderId picks which order's refunds
     * loadRefundList asks for, so it must be set before onResume runs.
     */
    FrtBusiOrderItem orderItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busi_back_money_particulars);
        context = this;
        activity = this;
        myApplication = (MyApplication) activity.getApplication();
        // The user is read again in onResume, so requests use whatever login the application holds
        // when the screen comes back.
        user = myApplication.getLoginUser();

        initViews();
    }

    private void initViews() {
        String json = getIntent().getStringExtra("json");
        orderItem = new Gson().fromJson(json, FrtBusiOrderItem.class);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView= (RecyclerView) findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new BusiMyBooking_BackAdapter(activity,refundList);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(context, R.color.dividerColor)));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Position i indexes the adapter's current data, which is the list from the latest
                // successful load.
                OrderRefundList orderRefundList= (OrderRefundList) baseQuickAdapter.getData().get(i);
                Intent intent=new Intent(activity,BusiBackMoneyXQ.class);
                // BusiBackMoneyXQ reads this "orderId" extra as a string and parses it with
                // Integer.valueOf.
                intent.putExtra("orderId",orderRefundList.getId()+"");
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, so it is the only case handled.
        switch (view.getId()){
            case R.id.ibtn_back:{
                finish();
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner started by the pull is stopped in handleResponse or onError.
        loadRefundList();
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again each time the screen returns, for example from
        // the refund detail, so the list is fetched again every time.
        user = myApplication.getLoginUser();
        loadRefundList();
    }

    private void loadRefundList() {
        SGetOrderRefundListReq req=new SGetOrderRefundListReq();
        req.setPageNo(1);
        // Only page 1 is ever requested, and its result replaces the whole list rather than being
        // appended.
        req.setPageSize(-1);
        req.setToken(user.getToken());
        req.setOrderId(orderItem.getOrderId());

        // The request object is encoded by MsgEncodeUtil into the single "data" form field posted
        // to the server URL; the reply arrives in the StringCallback below.
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data",MsgEncodeUtil.msgObjEncode(req))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response,id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On network failure the spinner is stopped and the layout is enabled again.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(true);
                // loadMoreFail puts the adapter's load-more state into its failed mode.
                adapter.loadMoreFail();
                AbToastUtil.showToast(context,"数据加载失败，网络好像不稳定。");
            }

            public void handleResponse(String response, int id) {
                // An empty body is treated as a failure: a retry toast is shown and the adapter is
                // marked failed.
                if(AbStrUtil.isEmpty(response)){
                    AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                    adapter.loadMoreFail();
                }else{
                    try {
                        SGetOrderRefundListRes res= MsgEncodeUtil.msgObjDecode(response, SGetOrderRefundListRes.class);
                        Log.e("OrderRefundListREQ", res.toString());
                        // When the token check fails the handler returns at once, which also skips
                        // the setRefreshing(false) call further down.
                        if (UserTokenCheck.check(activity,res.getRetCode()) == false) {
                            return;
                        }
                        // A return code of 0 means success; any other code shows the server's
                        // retMsg text.
                        if(res.getRetCode()==0){
                            List<OrderRefundList> orderRefundArrayList = res.getList();
                            // After this line the field and the adapter share the server's list,
                            // which the row click handler later reads from.
                            refundList=orderRefundArrayList;
                            adapter.setNewData(refundList);
                            adapter.notifyDataSetChanged();
                        }else{
                            AbToastUtil.showToast(context,res.getRetMsg());
                            adapter.loadMoreFail();
                        }

                    }catch (Exception e){
                        adapter.loadMoreFail();
                    }
                    // Reached after success, after a server error code, and after a caught
                    // decoding or display exception, but not after the token-check return.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
