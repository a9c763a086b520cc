/*
 * Shows the logged-in user's assistant orders as a paged list with pull-to-refresh and load-more.
 * Both gestures, and every onResume, go through loadOrders. Load type 1 fetches page 1 and
 * replaces the adapter's rows; type 2 fetches loadedPage + 1 and appends. loadedPage and
 * totalPages are updated from each successful response and decide when load-more has reached the
 * end. While one kind of load runs, the other gesture is disabled, and each gesture is switched
 * back on when its request ends. Tapping a row opens AssistantOrderDetailsActivity with that
 * order's id.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.AssistantOrderAdapter;
import com.selrano.paizhuli.global.AssistantOrderMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtAssistantOrder;
import com.selrano.paizhuli.net.msg.MAssistantOrdersReq;
import com.selrano.paizhuli.net.msg.MAssistantOrdersRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 助理订单列表页
 * 
 *
 */
public class AssistantOrderListActivity extends AbBaseActivity implements
                                                          SwipeRefreshLayout.OnRefreshListener,
                                                          View.OnClickListener,
                                                          BaseQuickAdapter.RequestLoadMoreListener {
    private Context             context;
    private Activity            activity;
    private MyApplication       application;

    // title
    private ImageButton         backButton;
    private TextView            titleView;
    private Button              menuButton;
    private SwipeRefreshLayout  refreshLayout;
    // 用于显示订单列表
    private RecyclerView        recyclerView;
    private AssistantOrderAdapter orderAdapter;
    /**
     * Assigned only in refreshAssistantOrderList; the network path in loadOrders feeds the adapter
     * directly and leaves this field alone.
     */
    private List<FrtAssistantOrder>   orders;

    /**
     * Set again from each successful response's totalPage. Its default of 1 lets the first page-1
     * request go out before any response is known.
     */
    private int                 totalPages = 1;                 // 总页数
    /**
     * Last page that loaded successfully; load-more asks for this value plus one.
     */
    private int                 loadedPage = 0;                 // 已加载页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.assistant_order_list_activity);
        this.context = this;
        this.activity = this;
        this.initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText(R.string.title_assistant_order);
        menuButton = (Button) findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.INVISIBLE);
        menuButton.setText(R.string.right_menu_all);

        // 下拉刷新
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        // 用于显示订单列表
        recyclerView = (RecyclerView) findViewById(R.id.rv_assistant_order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty; onResume fills it with page 1.
        orderAdapter = new AssistantOrderAdapter(activity, new ArrayList<FrtAssistantOrder>());
        orderAdapter.setOnLoadMoreListener(this);
        orderAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(orderAdapter);
        // The adapter library's OnItemClickListener is attached as an item touch listener, so taps
        // are caught on the RecyclerView and mapped to an adapter position.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, AssistantOrderDetailsActivity.class);
                // Rows hold FrtAssistantOrder objects, so the cast matches what setNewData and
                // addData put into the adapter.
                FrtAssistantOrder frtAssistantOrder = (FrtAssistantOrder) adapter.getItem(position);
                intent.putExtra("orderId", frtAssistantOrder.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloads page 1 each time the page comes to the foreground, so returning from the details
        // page shows data freshly fetched from the server.
        this.loadOrders(1, 1);
        super.onResume();
    }

    /*
     * 刷新订单列表
     */
    public void refreshAssistantOrderList() {
        // Takes the list from AssistantOrderMgr instead of the server and replaces all adapter
        // rows with it.
        this.orders = AssistantOrderMgr.getInstance().getAssistantOrderList(context);
        this.orderAdapter.setNewData(this.orders);
        this.orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // 下拉加载时禁用加载更多
        orderAdapter.setEnableLoadMore(false);
        // Always asks for page 1, so a refresh drops any pages appended by earlier load-more
        // calls.
        this.loadOrders(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // 加载更多时禁用下拉刷新
        refreshLayout.setEnabled(false);
        // For example, with pages 1 and 2 loaded this asks for page 3.
        this.loadOrders(2, loadedPage + 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.ibtn_back: {
                this.finish();
            }
                break;
        }
    }

    /**
     * 加载订单列表
     * 
     * @param loadType
     *            1 加载第一页 2 加载更多
     */
    private void loadOrders(final int loadType, final int pageNo) {
        // Past the last known page no request is sent; the state reset is instead posted 200 ms
        // later on a Handler. For example, with totalPages 3 and loadedPage 3, load-more asks for
        // page 4, and the footer is marked as ended.
        if (pageNo > totalPages) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadType == 1) {
                        refreshLayout.setRefreshing(false);
                        orderAdapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);
                        orderAdapter.loadMoreEnd();
                    }
                }
            }, 200);
            return;
        }

        final MAssistantOrdersReq req = new MAssistantOrdersReq();
        this.application = (MyApplication) this.activity.getApplication();
        // Assumes a logged-in user; getLoginUser() must return non-null here.
        req.setToken(this.application.getLoginUser().getToken());
        req.setPageNo(pageNo);
        // Each request asks for a fixed page size of 20 orders.
        req.setPageSize(20);
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Each branch undoes what its own gesture disabled. A refresh re-enables
                        // load-more. A load-more re-enables pull-to-refresh and marks the footer
                        // as failed.
                        if (loadType == 1) {
                            refreshLayout.setRefreshing(false);
                            orderAdapter.setEnableLoadMore(true);
                        } else {
                            refreshLayout.setEnabled(true);
                            orderAdapter.loadMoreFail();
                        }
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    public void handleResponse(String response, int id) {
                        // For an empty body the load-more footer is marked failed whatever the
                        // load type, and the shared reset at the end still runs.
                        if (AbStrUtil.isEmpty(response)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                            orderAdapter.loadMoreFail();
                        } else {
                            MAssistantOrdersRes res = null;
                            try {
                                res = MsgEncodeUtil
                                        .msgObjDecode(response, MAssistantOrdersRes.class);
                                // A false result from UserTokenCheck.check skips all data
                                // handling; only a load-more marks its footer as failed.
                                if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                    // The reset at the end stops the spinner.
                                    if (loadType != 1) {
                                        orderAdapter.loadMoreFail();
                                    }
                                } else if (res.getRetCode() != 0) {
                                    AbToastUtil.showToast(context, res.getRetMsg());
                                    orderAdapter.loadMoreFail();
                                } else {
                                    // The list may be null; for page 1 it is passed to setNewData
                                    // unchanged.
                                    List<FrtAssistantOrder> list = res.getList();
                                    // 第一页
                                    if (pageNo == 1) {
                                        orderAdapter.setNewData(list);
                                    } else {
                                        if (null == list || list.size() == 0) {
                                            orderAdapter.loadMoreEnd();
                                        } else {
                                            orderAdapter.addData(list);
                                            orderAdapter.loadMoreComplete();
                                        }
                                    }
                                    orderAdapter.notifyDataSetChanged();
                                    // loadedPage advances only on success, so a failed load-more
                                    // asks for the same page next time.
                                    loadedPage = pageNo;
                                    // A missing or non-positive totalPage falls back to 1. For
                                    // example, if totalPage is null after page 1, the next
                                    // load-more asks for page 2, which is more than 1, so the
                                    // guard at the top ends it without a request.
                                    if (res.getTotalPage() != null && res.getTotalPage() > 0) {
                                        totalPages = res.getTotalPage();
                                    } else {
                                        totalPages = 1;
                                    }
                                }
                            } catch (Exception e) {
                                // loadedPage and totalPages keep their previous values, so the
                                // next attempt asks for the same page.
                                orderAdapter.loadMoreFail();
                            }
                        }
                        // Runs after both success and failure.
                        if (loadType == 1) {
                            refreshLayout.setRefreshing(false);
                            orderAdapter.setEnableLoadMore(true);
                        } else {
                            // For load-more the footer state was already set above (complete, end
                            // or failed), so this only re-enables pull-to-refresh.
                            refreshLayout.setEnabled(true);
                        }
                    }
                });
    }

}
