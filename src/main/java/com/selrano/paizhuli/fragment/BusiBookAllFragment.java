/*
 * Lists the logged-in user's table bookings as a paged list with pull-to-refresh and load-more,
 * and opens a booking's details on tap. While its view exists the fragment is subscribed to
 * EventBus, and a ChatMessageEvent of type Pay or CANCELPAY reloads page 1. Every load goes
 * through loadPage: mode 1 refreshes page 1 with load-more disabled, mode 2 fetches currentPage +
 * 1 with pull-to-refresh disabled, and the response handler restores both. Each request carries
 * the token of the user field, which is read in onCreateView and again in onResume.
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

public class BusiBookAllFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;//刷新

    private Context context;
    private Activity activity;
    private MyApplication application;
    private BusiMyBookingAdapter adapter;
    /**
     * Must be non-null whenever loadPage sends a request, since the request reads user.getToken().
     */
    private User user;

    /**
     * Initial list given to the adapter; setNewData replaces it with the server list on each
     * page-1 load.
     */
    private List<FrtBusiOrder> orders=new ArrayList<>();

    private int totalPages=1;
    /**
     * Last page loaded successfully; load-more asks for currentPage + 1.
     */
    private int currentPage=0;

    @Override
    public @android.support.annotation.Nullable
    View onCreateView(LayoutInflater inflater,
                      @android.support.annotation.Nullable ViewGroup container,
                      @android.support.annotation.Nullable Bundle savedInstanceState) {

        View mvView = inflater.inflate(R.layout.busi_booking_table_list_activity, container, false);

        context = this.getContext();
        activity = this.getActivity();
        application = ((MyApplication) activity.getApplication());
        user= application.getLoginUser();


        // Registered in onCreateView and unregistered in onDestroyView, so events stop with the view.
        EventBus.getDefault().register(this);
        initViews(mvView);
        // Page 1 loads at once; totalPages is at least 1, so this always sends a request.
        loadPage(1,1);
        return mvView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the login user on each resume so later requests use the current token.
        user= application.getLoginUser();
    }

    private void initViews(View mvView){

        swipeRefreshLayout=findView(mvView,R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = findView(mvView, R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new BusiMyBookingAdapter(activity, orders);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);

        // Draws a divider between rows in the dividerColor resource.
        recyclerView.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL,2,
                ContextCompat.getColor(context,R.color.dividerColor)));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter data directly; the order id and invalid date go
                // to the details screen.
                FrtBusiOrder order=(FrtBusiOrder) adapter.getData().get(position);

                Intent intent=new Intent(activity, BusiMyBookingDetailsActivity.class);//是跳转到详情里面去
                intent.putExtra("orderId",order.getId());
                intent.putExtra("invalidDate",order.getInvalidDate());
                startActivity(intent);
            }
        });



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Load-more stays off during a refresh and is turned back on when the request ends.
        adapter.setEnableLoadMore(false);
        loadPage(1,1);
    }
    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh stays off during load-more and is re-enabled by the response handler.
        swipeRefreshLayout.setEnabled(false);
        loadPage(2,currentPage+1);
    }
    /**
     * Being sticky, the last sticky ChatMessageEvent is delivered as soon as register runs, so a
     * matching type causes one more page-1 load during onCreateView; PostThread runs the handler
     * on the posting thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent event) {//EventBus要求写为public，否则会出错
        String msg = event.getMsg();
        String msgType = event.getMsgType();
        // Pay and CANCELPAY both reload from page 1; any other type leaves the list as it is.
        if ("Pay".equals(msgType)){
            loadPage(1,1);
        }
        if ("CANCELPAY".equals(msgType)){
            loadPage(1,1);
        }
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "全部";
    }
    @Override
    public String getSelfTag() {
        return "BusiBookAllFragment";
    }
    @Override
    public boolean canScrollVertically(int direction) {
        // Tells the enclosing scrollable layout whether the list can still scroll in the given
        // direction; false before the view exists.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }
    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Hands the leftover fling distance y to the list.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * mode 1 is a refresh, mode 2 a load-more. Example: currentPage 2 and totalPages 2 make
     * load-more ask for page 3, above 2, so no request is sent and after 200 ms pull-to-refresh
     * comes back and the footer shows the end.
     */
    private void loadPage(final int mode, final int pageNo){
        if (pageNo>totalPages){
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    if (mode==1){
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }else{
                        swipeRefreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
        }else {
            MBookTableListReq req = new MBookTableListReq();
            req.setPageNo(pageNo);
            // The token ties the list to the logged-in user; a null user fails here before any
            // request is made.
            req.setPageSize(20);//每页查询出20条信息
            req.setToken(user.getToken());
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (mode==1){
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            }else{
                                swipeRefreshLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            if (AbStrUtil.isEmpty(response)) {
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                            } else {
                                try {
                                    MBookTableListRes res = MsgEncodeUtil.msgObjDecode(response, MBookTableListRes.class);
                                    // On a rejected token, a load-more shows the retry footer, and
                                    // a refresh is only reset at the end.
                                    if (!UserTokenCheck.check(activity, res.getRetCode())){
                                        // The reset at the end stops the spinner.
                                        if (mode!=1){
                                            adapter.loadMoreFail();
                                        }
                                    } else if (res.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    } else {
                                        List<FrtBusiOrder> orders = res.getList();
                                        // Page 1 replaces the list; a later page appends, and an
                                        // empty later page marks the end of the list.
                                        if (pageNo == 1) {
                                            adapter.setNewData(orders);
                                        } else {
                                            if (orders == null || orders.size() == 0) {
                                                adapter.loadMoreEnd();
                                            } else {
                                                adapter.addData(orders);
                                                adapter.loadMoreComplete();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();

                                        // Moves only on success, so a failed load-more retries the
                                        // same page.
                                        currentPage=pageNo;
                                        // Example: totalPage 4 gives totalPages 4; null or 0 gives
                                        // 1, which makes the next load-more end without a request.
                                        if (res.getTotalPage()!=null && res.getTotalPage()>0){
                                            totalPages=res.getTotalPage();
                                        }else {
                                            totalPages=1;
                                        }
                                    }
                                } catch (Exception e) {
                                    // Decoding or handling errors only mark load-more as failed.
                                    adapter.loadMoreFail();
                                }
                            }


                            // This reset runs on every path.
                            // Load-more footer states were already set above.
                            if (mode==1){
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            }else{
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    });
        }
    }
}
