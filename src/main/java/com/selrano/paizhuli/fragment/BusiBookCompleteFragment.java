/*
 * Shows the merchant's completed seat bookings (request status "4") as a paged list with
 * pull-to-refresh and load-more. onCreateView builds the list and asks for page 1. onRefresh asks
 * for page 1 again and onLoadMoreRequested asks for currentPage + 1, all through loadOrders.
 * loadOrders posts an encoded MBookTableListReq and puts the decoded page into the adapter.
 * currentPage and totalPage change only after a successful reply, and they decide whether the next
 * page is fetched or the list is ended without a request. While one kind of load runs, the other
 * control is disabled, and loadOrders turns it back on when the load ends.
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
 * 商家界面 我的订座 已完成
 */
public class BusiBookCompleteFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener ,
        BaseQuickAdapter.RequestLoadMoreListener {

    private Context context ;
    private Activity activity  ;
    private MyApplication application;
    private RecyclerView recyclerView ;
    private SwipeRefreshLayout swipeRefreshLayout ;
    private BusiMyBookingAdapter adapter ;
    /**
     * Login user whose token is sent with each request. It is read again in onResume so later
     * loads use the application's current login user.
     */
    private User user ;

    /**
     * Initial backing list handed to the adapter. Page 1 results are installed with setNewData, so
     * rows are read through adapter.getData() rather than through this field.
     */
    private List<FrtBusiOrder> orders = new ArrayList<>();

    /**
     * Page count from the last successful reply, never below 1, so a page-1 request always reaches
     * the server. It starts at 1 so the first load is not blocked.
     */
    private int totalPage = 1 ;
    /**
     * Last page loaded successfully, 0 before any load. Load more asks for currentPage + 1, so
     * after page 1 it asks for page 2.
     */
    private int currentPage = 0 ;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_booking_table_list_activity, container, false);

        context = getContext();
        activity = getActivity();
        // The cast requires the app's Application class to be MyApplication.
        application = (MyApplication) activity.getApplication();
        user = application.getLoginUser();
        // Registration is paired with unregister in onDestroyView. Because the subscriber is
        // sticky, the last ChatMessageEvent posted with postSticky is delivered right here.
        EventBus.getDefault().register(this);
        // The views and adapter must exist before loadOrders runs, because its callbacks use
        // swipeRefreshLayout and adapter.
        initViews(view);

        // First load is loadType 1 for page 1. Since totalPage starts at 1, this always goes to
        // the server.
        loadOrders(1, 1);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        user = application.getLoginUser();
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new BusiMyBookingAdapter(activity , orders);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        recyclerView.setAdapter(adapter);
        // 线式分割，第二个参数代表方向，默认为VERTICAL
        // 因为是纵向的所以分割线也应该是VERTICAL
        recyclerView.addItemDecoration(new RecycleViewDivider(context , LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(context, R.color.dividerColor)));

        // Position indexes the adapter's current data, which holds every loaded page in order. The
        // order id and invalidDate travel to the details screen as extras.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                FrtBusiOrder order = (FrtBusiOrder) adapter.getData().get(position);
                Intent intent = new Intent(activity , BusiMyBookingDetailsActivity.class);
                intent.putExtra("orderId" ,order.getId());
                intent.putExtra("invalidDate" , order.getInvalidDate());
                startActivity(intent);

            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the register call in onCreateView, which runs again when the
        // pager re-attaches this fragment. Without it the bus would keep a reference to this
        // fragment after its view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // 下拉刷新重新加载第一页
        adapter.setEnableLoadMore(false);
        // Every loadType 1 path in loadOrders stops the refresh spinner and turns load-more back
        // on.
        loadOrders(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {

        // Pull-to-refresh is blocked so page 1 cannot replace the list while a later page is being
        // appended. Every loadType 2 path in loadOrders enables it again.
        swipeRefreshLayout.setEnabled(false);

        // 加载更多加载下一页
        loadOrders(2 , currentPage+1);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent messageEvent) {
        messageEvent.getMsg();
        messageEvent.getMsgType();

    }



    @Override
    public CharSequence getTitle(Resources r) {
        // Fixed title, independent of the Resources passed in.
        return "已完成";
    }

    @Override
    public String getSelfTag() {
        return "BusiBookCompleteFragment" ;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false before the view exists, while recyclerView is still null. Otherwise it
        // defers to the list itself.
        return recyclerView != null && recyclerView.canScrollVertically(direction) ;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Hands the leftover fling distance y to the list as a smooth vertical scroll.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 加载 商家已完成的订座
     * loadType: 1 为首次加载或下拉刷新，2 为加载更多
     */
    private void loadOrders(final int loadType , final int pageNo){
        // Pages past totalPage are never requested. Example: with totalPage 3 and currentPage 3,
        // load more asks for page 4, so after 200 ms the footer is marked ended and refresh is
        // enabled again. A page-1 call never takes this branch because totalPage is at least 1.
        if (pageNo > totalPage) {
            // Handler() binds to the calling thread's Looper. Each caller here runs on the UI
            // thread, so the delayed reset touches views on that thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadType == 1){
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }else{
                        swipeRefreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }

                }
            }, 200);
        }else{
            MBookTableListReq req = new MBookTableListReq();
            req.setPageNo(pageNo);
            req.setPageSize(20);
            req.setToken(user.getToken());
            // Status "4" selects the bookings this list shows. The pending-payment fragment sends
            // "1" instead.
            req.setStatus("4");

            OkHttpUtils.post()
                    .url(MyConstant.SERVER_URL)
                    .addParams("data" , MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response ,id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a network failure, the control this load type disabled is
                            // restored. For load more, the footer is marked as failed instead of
                            // ended.
                            if (loadType == 1){
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            }else{
                                swipeRefreshLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }

                        public void handleResponse(String response, int id){
                            // An empty body counts as a failure and leaves the page state
                            // unchanged.
                            if (AbStrUtil.isEmpty(response)){
                                AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                            }else{
                                try {
                                    MBookTableListRes res = MsgEncodeUtil.msgObjDecode(response, MBookTableListRes.class);
                                    // UserTokenCheck.check judges the return code. When it returns
                                    // false, no toast is shown here and the page state stays as it
                                    // was.
                                    if(!UserTokenCheck.check(activity , res.getRetCode())){
                                        // The reset at the end stops the spinner.
                                        if (loadType != 1){
                                            adapter.loadMoreFail();
                                        }
                                    }else if (res.getRetCode().intValue() != 0){
                                        AbToastUtil.showToast(context,res.getRetMsg());
                                        adapter.loadMoreFail();
                                    }else{
                                        List<FrtBusiOrder> list = res.getList();
                                        // Page 1 replaces the whole list, so a refresh drops pages
                                        // loaded before it. A later page is appended, and an empty
                                        // later page ends the list.
                                        if (pageNo == 1){
                                            adapter.setNewData(list);
                                        }else if(list == null || list.size() == 0){
                                            adapter.loadMoreEnd();
                                        }else{
                                            adapter.addData(list);
                                            adapter.loadMoreComplete();
                                        }
                                        adapter.notifyDataSetChanged();

                                        // 刷新后设置当前页
                                        currentPage = pageNo ;
                                        // 刷新后设置总页数
                                        if (res.getTotalPage() != null && res.getTotalPage().intValue() > 0){
                                            // Example: a reply with totalPage 5 after page 2
                                            // leaves currentPage at 2, so load more can still
                                            // fetch pages 3 to 5. A null or zero total falls back
                                            // to 1, and after that load more ends without a
                                            // request.
                                            totalPage = res.getTotalPage() ;
                                        }else{
                                            totalPage = 1 ;
                                        }
                                    }
                                }catch(Exception e){
                                    // A reply that cannot be decoded or read lands here, and the
                                    // page state is kept.
                                    adapter.loadMoreFail();
                                }
                            }

                            // Runs after every reply, empty or not, re-enabling whichever control
                            // this load disabled.
                            if (loadType == 1){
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
