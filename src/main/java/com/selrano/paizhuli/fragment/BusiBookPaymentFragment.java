/*
 * Shows a paged, pull-to-refresh list of the merchant's bookings with status "2", requested 20 at
 * a time from the server. A swipe reloads page 1 and reaching the end asks for currentPage + 1,
 * both through loadOrders, whose successful responses set currentPage and totalPages. A load-more
 * past totalPages sends nothing and only resets the UI after 200 ms. Each gesture turns the other
 * off, and the response or error callback restores it. A ChatMessageEvent of type "Pay" also
 * reloads page 1, and tapping a row opens the booking details screen.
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
 * 商家端我的预约（已支付)
 */
public class BusiBookPaymentFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Set in onCreateView and used by the callbacks for toasts, the token check and starting the
     * details screen.
     */
    private Activity activity;
    private Context context;
    /**
     * Holds the logged-in user; onResume reads the user from it again so later requests carry the
     * current token.
     */
    private MyApplication app;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BusiMyBookingAdapter orderAdapter;
    private User user;
    /**
     * Given to the adapter once; afterwards the list changes only through the adapter's setNewData
     * and addData.
     */
    private List<FrtBusiOrder> orders = new ArrayList<>();
    /**
     * Replaced only after a successful response; a null or non-positive total from the server sets
     * it back to 1.
     */
    private int totalPages = 1; // 总页数
    /**
     * 0 before the first successful page and updated only on success, so a failed load-more
     * retries the same page number.
     */
    private int currentPage = 0; // 当前页码

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.busi_booking_table_list_activity, container, false);
        context = getContext();
        activity = getActivity();
        app = (MyApplication) activity.getApplication();
        // 获取登录用户
        user = app.getLoginUser();
        // 注册EventBus
        EventBus.getDefault().register(this);
        // Must precede loadOrders, since its callbacks use refreshLayout and orderAdapter.
        initViews(v);
        // Treated as a refresh, so its completion stops the indicator and enables load-more.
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
        // This fragment is the listener the adapter calls when the list's end is reached.
        orderAdapter.setOnLoadMoreListener(this);
        orderAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(orderAdapter);
        RecyclerView.ItemDecoration itemDecoration = new RecycleViewDivider(context, LinearLayoutManager.VERTICAL,2,
                ContextCompat.getColor(context,R.color.dividerColor));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the adapter's data, which is what setNewData and addData change, not
                // from orders.
                FrtBusiOrder order = (FrtBusiOrder) adapter.getData().get(position);
                // 跳转到我的预约明细
                Intent intent = new Intent(activity,BusiMyBookingDetailsActivity.class);
                // Only the order id and its invalid date go to the details screen.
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
        // Prevents a load-more during the refresh; the callbacks turn it back on.
        orderAdapter.setEnableLoadMore(false);
        // 获取预约列表
        loadOrders(1,1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Keeps a refresh from starting during the load-more; the callback or delayed reset turns
        // the swipe back on.
        refreshLayout.setEnabled(false);
        // 获取预约列表
        loadOrders(2,currentPage + 1);
    }

    /**
     * 接受消息 （必须添加@Subscribe注解）
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent event) {
        String msg = event.getMsg();
        String msgType = event.getMsgType();
        // Only "Pay" messages trigger a reload; it runs as a mode 1 refresh of page 1, so its
        // completion re-enables load-more and stops the refresh indicator.
        if("Pay".equals(msgType)){
            // 刷新
            loadOrders(1,1);
        }
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "已付款";
    }

    @Override
    public String getSelfTag() {
        return "BusiBookPaymentFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Before the view exists this answers false, so the enclosing container keeps the scroll.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Passes the leftover fling distance to the list; duration is ignored.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 获取订单信息（mode: 1刷新 2加载更多）
     */
    private void loadOrders(final int mode, final int pageNo) {
        // When pageNo is greater than totalPages, no request is made and only the UI state is reset.
        if(pageNo > totalPages){
            // Posts on the calling thread's looper. Example: totalPages 2 and currentPage 2,
            // load-more asks for page 3, which is greater than 2, so after 200 ms the swipe is
            // re-enabled and loadMoreEnd is called.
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
            orderListReq.setPageSize(20);
            // Requires that a user was logged in when user was last read.
            orderListReq.setToken(user.getToken());
            // The status code selects which bookings the server returns for this tab.
            orderListReq.setStatus("2");      // 已付款
            // The request is encoded into the single form field data and posted to SERVER_URL.
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(orderListReq))
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network error, a refresh re-enables load-more, and a load-more
                    // re-enables the swipe and calls loadMoreFail; currentPage is not changed.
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
                // Updates list and paging only for a zero return code; the mode-specific reset at
                // its end runs whatever the outcome.
                public void handleResponse(String response, int id) {
                    // An empty body shows a toast and calls loadMoreFail for either mode.
                    if (AbStrUtil.isEmpty(response)) {
                        AbToastUtil.showToast(context,
                                "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                        orderAdapter.loadMoreFail();
                    } else {
                        try {
                            // Any exception from decoding or from the branches below is caught and
                            // reported only as a load-more failure.
                            MBookTableListRes orderListRes = MsgEncodeUtil.msgObjDecode(response, MBookTableListRes.class);
                            // When UserTokenCheck.check returns false, none of the list or paging
                            // updates happen.
                            if(!UserTokenCheck.check(activity,orderListRes.getRetCode())){
                                // The reset at the end stops the spinner.
                                if(mode != 1){
                                    orderAdapter.loadMoreFail();
                                }
                            } else if (orderListRes.getRetCode() != 0) {
                                // Non-zero codes other than those handled above show the server's
                                // message.
                                AbToastUtil.showToast(context, orderListRes.getRetMsg());
                                orderAdapter.loadMoreFail();
                            } else {
                                List<FrtBusiOrder> list = orderListRes.getList();
                                // Page 1 replaces the list, even with nothing; later pages append.
                                if(pageNo == 1){
                                    orderAdapter.setNewData(list);
                                }else{
                                    // An empty later page ends paging even if totalPages is
                                    // larger.
                                    if (list == null || list.size() == 0) {
                                        orderAdapter.loadMoreEnd();
                                    } else {
                                        orderAdapter.addData(list);
                                        orderAdapter.loadMoreComplete();
                                    }
                                }
                                orderAdapter.notifyDataSetChanged();
                                // Example: page 3 succeeds, so currentPage becomes 3 and the next
                                // load-more asks for 4.
                                currentPage = pageNo;
                                // 总页数
                                if(orderListRes.getTotalPage() != null
                                        && orderListRes.getTotalPage() > 0){
                                    // Example: a total of 4 is stored as 4; null or 0 becomes 1.
                                    totalPages = orderListRes.getTotalPage();
                                }else{
                                    totalPages = 1;
                                }
                            }
                        } catch (Exception e) {
                            orderAdapter.loadMoreFail();
                        }
                    }
                    // Undoes whatever onRefresh or onLoadMoreRequested switched off, on every path
                    // through handleResponse.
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
