/*
 * Shows a paged, pull-to-refresh list of the merchant's bookings with status "3", fetching 20 per
 * page from the server. onCreateView builds the list and loads page 1. A swipe reloads page 1, and
 * reaching the list's end asks for currentPage + 1; both go through loadOrders. A successful
 * response sets currentPage and totalPages, and those two fields decide whether the next load-more
 * sends a request or is answered locally. While one kind of load runs, the other gesture is
 * switched off until its callback turns it back on; tapping a row opens the booking details
 * screen.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiMyBookingDetailsActivity;
import com.selrano.paizhuli.adapter.BusiMyBookingAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtBusiOrder;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MBookTableListReq;
import com.selrano.paizhuli.net.msg.MBookTableListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 商家端我的预约（进行中)
 */
public class BusiBookOngoingFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Captured in onCreateView and used later by the network callbacks for toasts, the token check
     * and the details intent.
     */
    private Activity activity;
    private Context context;
    /**
     * Source of the logged-in user; user is read from it again in onResume so the next request
     * uses whatever login the application holds then.
     */
    private MyApplication app;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BusiMyBookingAdapter orderAdapter;
    private User user;
    /**
     * Initial backing list handed to the adapter; after that the list changes only through
     * setNewData and addData on the adapter, never through this field.
     */
    private List<FrtBusiOrder> orders = new ArrayList<>();
    /**
     * Starts at 1 and is replaced only by a successful response; a missing or non-positive total
     * from the server resets it to 1, so load-more then stops after page 1.
     */
    private int totalPages = 1; // 总页数
    /**
     * Stays 0 until a page arrives and is set only on success, so a failed load-more asks for the
     * same page number again next time.
     */
    private int currentPage = 0; // 当前页码

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain swipeLayout and rv_list, which initViews looks up.
        View v = inflater.inflate(R.layout.busi_booking_table_list_activity, container, false);
        context = getContext();
        activity = getActivity();
        // The cast fails unless the host application is a MyApplication.
        app = (MyApplication) activity.getApplication();
        // 获取登录用户
        user = app.getLoginUser();
        // 注册EventBus
        EventBus.getDefault().register(this);
        // initViews must run before loadOrders, because every loadOrders callback uses
        // refreshLayout and orderAdapter.
        initViews(v);
        // Loaded as a refresh, so the response path stops the refresh indicator and enables
        // load-more.
        loadOrders(1,1);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取登录用户
        user = app.getLoginUser();
    }

    private void initViews(View v) {
        refreshLayout =  (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView =  (RecyclerView) v.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
         orderAdapter = new BusiMyBookingAdapter(activity, orders);
        // With this fragment registered, the adapter calls onLoadMoreRequested when the end of the
        // list is reached.
        orderAdapter.setOnLoadMoreListener(this);
        orderAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(orderAdapter);
        RecyclerView.ItemDecoration itemDecoration = new RecycleViewDivider(context, LinearLayoutManager.VERTICAL,2,
                ContextCompat.getColor(context,R.color.dividerColor));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from the adapter's current data, which setNewData and addData keep
                // up to date, rather than from orders.
                FrtBusiOrder order = (FrtBusiOrder) adapter.getData().get(position);
                // 跳转到我的预约明细
                Intent intent = new Intent(activity,BusiMyBookingDetailsActivity.class);
                // Only the order id and its invalid date are passed to the details screen.
                intent.putExtra("orderId", order.getId());
                intent.putExtra("invalidDate", order.getInvalidDate());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 反注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Turned off so a load-more can't start during the refresh; the response or error callback
        // turns it back on.
        orderAdapter.setEnableLoadMore(false);
        // 获取预约列表
        loadOrders(1,1);
    }

    @Override
    public void onLoadMoreRequested() {
        // The swipe is disabled for the duration of the load-more and re-enabled by whichever
        // callback or delayed reset ends it.
        refreshLayout.setEnabled(false);
        // 获取预约列表
        loadOrders(2,currentPage + 1);
    }

    /**
     * 接受消息 （必须添加@Subscribe注解）
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent event) {
        // Because the subscription is sticky, the last sticky ChatMessageEvent is also delivered
        // as soon as register is called.
        String msg = event.getMsg();
        String msgType = event.getMsgType();
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "进行中";
    }

    @Override
    public String getSelfTag() {
        return "BusiBookOngoingFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets the enclosing scroll container ask whether the list can still scroll; before the
        // view exists the answer is false.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Hands the remaining fling distance to the list as a smooth scroll; duration is not
            // used.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 获取订单信息（mode: 1刷新 2加载更多）
     */
    private void loadOrders(final int mode, final int pageNo) {
        // The guard compares pageNo against totalPages. When it holds, no request is sent and only
        // the UI state is reset.
        if(pageNo > totalPages){
            // new Handler() binds to the calling thread's looper, so the reset runs 200 ms later
            // on that thread. Example: totalPages 3, currentPage 3, load-more asks for page 4,
            // which is greater than 3, so loadMoreEnd is called without a request.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mode == 1){
                        refreshLayout.setRefreshing(false);
                        orderAdapter.setEnableLoadMore(true);
                    }else{
                        //恢复
                        refreshLayout.setEnabled(true);
                        orderAdapter.loadMoreEnd();   //后续不再加载
                    }
                }
            },200);
        }else{
            MBookTableListReq orderListReq = new MBookTableListReq();
            orderListReq.setPageNo(pageNo);
            // The page size is fixed at 20 for every request, refresh or load-more.
            orderListReq.setPageSize(20);
            // Requires app.getLoginUser() to have returned a user, since its token is read here
            // directly.
            orderListReq.setToken(user.getToken());
            orderListReq.setStatus("3");      // 进行中
            // The whole request object is encoded by MsgEncodeUtil into one form field, data, and
            // posted to SERVER_URL.
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(orderListReq))
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Restores the same flags as the response path; for load-more, loadMoreFail is
                    // used here, and currentPage is left unchanged so a retry asks for the same
                    // page.
                    if(mode == 1){
                        refreshLayout.setRefreshing(false);
                        orderAdapter.setEnableLoadMore(true);
                    }else{
                        //恢复
                        refreshLayout.setEnabled(true);
                        orderAdapter.loadMoreFail();
                    }
                    AbToastUtil.showToast(context,
                            "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u7f51\u7edc\u597d\u50cf\u4e0d\u7a33\u5b9a\u3002");
                }
                // Decodes the reply, updates the adapter and paging state on success, then
                // restores the gesture that was switched off for this mode.
                public void handleResponse(String response, int id) {
                    // An empty body is treated as a failure; loadMoreFail is called here for
                    // either mode.
                    if (AbStrUtil.isEmpty(response)) {
                        AbToastUtil.showToast(context,
                                "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                        orderAdapter.loadMoreFail();
                    } else {
                        try {
                            // A decoding error, or any exception in the branches below, lands in
                            // the catch, which reports a load-more failure without a toast.
                            MBookTableListRes orderListRes = MsgEncodeUtil.msgObjDecode(response, MBookTableListRes.class);
                            // The return code goes to UserTokenCheck first; when it returns false
                            // the other branches are skipped and no toast is shown from here.
                            if(!UserTokenCheck.check(activity,orderListRes.getRetCode())){
                                // The reset at the end stops the spinner.
                                if(mode != 1){
                                    orderAdapter.loadMoreFail();
                                }
                            } else if (orderListRes.getRetCode() != 0) {
                                // Any other non-zero code shows the server's own message.
                                AbToastUtil.showToast(context, orderListRes.getRetMsg());
                                orderAdapter.loadMoreFail();
                            } else {
                                List<FrtBusiOrder> list = orderListRes.getList();
                                // Page 1 replaces the whole list, even with an empty or null list;
                                // later pages are appended.
                                if(pageNo == 1){
                                    orderAdapter.setNewData(list);
                                }else{
                                    // An empty later page ends paging at once, even if totalPages
                                    // says more pages remain.
                                    if (list == null || list.size() == 0) {
                                        orderAdapter.loadMoreEnd();
                                    } else {
                                        orderAdapter.addData(list);
                                        orderAdapter.loadMoreComplete();
                                    }
                                }
                                orderAdapter.notifyDataSetChanged();
                                // The only place currentPage advances. Example: page 2 succeeds,
                                // currentPage becomes 2, and the next load-more requests page 3.
                                currentPage = pageNo;
                                // 总页数
                                if(orderListRes.getTotalPage() != null
                                        && orderListRes.getTotalPage() > 0){
                                    // Example: totalPage 5 gives 5; a null or 0 total gives 1.
                                    totalPages = orderListRes.getTotalPage();
                                }else{
                                    totalPages = 1;
                                }
                            }
                        } catch (Exception e) {
                            orderAdapter.loadMoreFail();
                        }
                    }
                    // This runs on every path. It undoes
                    // whatever onRefresh or onLoadMoreRequested turned off.
                    if(mode == 1){
                        refreshLayout.setRefreshing(false);
                        orderAdapter.setEnableLoadMore(true);
                    }else{
                        //恢复
                        refreshLayout.setEnabled(true);
                    }
                }
            });
        }
    }

}
