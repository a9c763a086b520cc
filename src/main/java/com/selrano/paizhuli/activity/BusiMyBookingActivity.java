/*
 * Lists the logged-in user's bookings in pages of 20, requested with the user's token and shown
 * through BusiMyBookingAdapter. onResume and pull-to-refresh call loadData for page 1, and
 * onLoadMoreRequested asks for currentPage + 1. The response callback replaces or appends adapter
 * data and then updates currentPage and totalPages. Refresh and load-more disable each other while
 * running and are re-enabled when loadData finishes. Tapping a booking opens
 * BusiMyBookingDetailsActivity with the booking's id and invalid date.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiMyBookingAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtBusiOrder;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MBookTableListReq;
import com.selrano.paizhuli.net.msg.MBookTableListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的预订。
 */
public class BusiMyBookingActivity extends AbBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * context and activity both refer to this instance, for use inside anonymous listeners and
     * callbacks.
     */
    private Context context;
    private Activity activity;
    private MyApplication app;
    private ImageButton backButton;

    private TextView titleView;

    private RecyclerView listView;

    private SwipeRefreshLayout refreshLayout;
    private BusiMyBookingAdapter adapter;
    private SweetAlertDialog progressDialog;

    /**
     * Read from the application in onCreate and again in each onResume; loadData takes the token
     * from it, so a login user must exist before the first request.
     */
    private User user;

    private List<FrtBusiOrder> orders = new ArrayList<FrtBusiOrder>();

    /**
     * currentPage stays 0 until the first successful page; totalPages is never set below 1.
     */
    private int totalPages = 1;
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android版本是Lollipop或者更高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android状态栏变色
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.busi_booking_activity);
        context = this;
        activity = this;
        app = (MyApplication) activity.getApplication();
        user = app.getLoginUser();
        // The dialog is configured here but not shown in this file; the request callbacks dismiss
        // it when they finish.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        progressDialog.setCancelable(false);
        initViews();
    }

    /**
     * Every return to this screen, for example back from a booking's detail page, reloads page 1
     * with the freshly read login user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user = app.getLoginUser();
        loadData(1, 1);
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText("我的预订");

        // 列表
        listView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        listView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new BusiMyBookingAdapter(activity,orders);
        // Rows slide in from the bottom as they appear.
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        listView.setAdapter(adapter);

        // 添加分割线
        listView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL,
                2, ContextCompat.getColor(context, R.color.dividerColor)));

        listView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked booking is read from the adapter's current data, which loadData
                // replaces on page 1 and extends on later pages.
                FrtBusiOrder order = (FrtBusiOrder) adapter.getData().get(position);
                Intent intent = new Intent(activity, BusiMyBookingDetailsActivity.class);
                intent.putExtra("orderId", order.getId());
                intent.putExtra("invalidDate", order.getInvalidDate());
                startActivity(intent);
            }
        });
    }

    /**
     * 下拉刷新操作。
     */
    @Override
    public void onRefresh() {
        // Load-more is disabled while the refresh runs; loadData re-enables it when the refresh
        // ends.
        adapter.setEnableLoadMore(false);
        loadData(1, 1);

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

    @Override
    public void onLoadMoreRequested() {
        // The swipe gesture stays off during load-more until loadData finishes.
        refreshLayout.setEnabled(false);
        loadData(2, currentPage + 1);
    }

    /**
     * type 1 refreshes page 1 and type 2 loads pageNo as an extra page. Since totalPages never
     * drops below 1, a refresh always sends a request, while load-more skips it only when
     * totalPages is 1.
     */
    private void loadData(final int type, final int pageNo) {
        if (type > totalPages) {
            // 无需请求，稍后结束刷新或加载状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
        } else {
            // 创建请求对象
            MBookTableListReq req = new MBookTableListReq();
            req.setPageNo(pageNo);
            req.setPageSize(20);
            // The token is read from the current user at request time and decides whose bookings
            // are returned.
            req.setToken(user.getToken());

            String json = MsgEncodeUtil.msgObjEncode(req);
            String url = MyConstant.SERVER_URL;

            // The encoded request is posted as the form field "data", and the reply is decoded by
            // MsgEncodeUtil.
            OkHttpUtils.post().url(url).addParams("data", json).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    parseResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure ends the refresh or marks load-more failed, then dismisses
                    // the dialog and shows a toast.
                    if (type == 1) {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);
                        adapter.loadMoreFail();
                    }
                    progressDialog.dismiss();
                    AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                }

                public void parseResponse(String response, int id) {
                    // An empty body counts as failure, and the state reset at the end of this
                    // method still runs.
                    if (AbStrUtil.isEmpty(response)) {
                        AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                        adapter.loadMoreFail();
                        progressDialog.dismiss();
                    } else {
                        try {
                            MBookTableListRes res = null;
                            res = MsgEncodeUtil.msgObjDecode(response, MBookTableListRes.class);
                            // 检查是否需要登录
                            if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                return;
                            }
                            if (res.getRetCode() == 0) {
                                List<FrtBusiOrder> orders = res.getList();
                                // Page 1 replaces the list even when it is null or empty; this
                                // screen has no separate empty view.
                                if (pageNo == 1) {
                                    adapter.setNewData(orders);
                                } else {
                                    // An empty later page ends load-more; otherwise its rows are
                                    // appended and the footer is reset.
                                    if (orders == null || orders.size() == 0) {
                                        adapter.loadMoreEnd();
                                    } else {
                                        adapter.addData(orders);
                                        adapter.loadMoreComplete();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // currentPage advances only here. Example: with currentPage 1 and
                                // totalPages 4, load-more calls loadData(2, 2), and success sets
                                // currentPage to 2; a failure leaves 1, so page 2 is asked for
                                // again.
                                currentPage = pageNo;
                                // 处理分页
                                if ((res.getTotalPage() != null) && (res.getTotalPage() > 0)) {
                                    totalPages = res.getTotalPage();
                                } else {
                                    totalPages = 1;
                                }
                            } else {
                                // A non-zero return code shows the server's retMsg.
                                AbToastUtil.showToast(context, res.getRetMsg());
                                adapter.loadMoreFail();
                            }
                        } catch (Exception e) {
                            adapter.loadMoreFail();
                        }
                        progressDialog.dismiss();
                    }

                    // A refresh stops the spinner and re-enables load-more; a load-more re-enables
                    // the swipe gesture.
                    if (type == 1) {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);
                    }
                }
            });
        }
    }
}
