/*
 * Shows the merchant's bookings awaiting payment (request status "1") as a paged list with
 * pull-to-refresh and load-more. A blocking progress dialog covers the first load. The dialog is
 * shown in onCreateView, and onResume then asks for page 1, so the list reloads each time the
 * fragment resumes. onRefresh, onLoadMoreRequested and a "Pay" or "CANCELPAY" ChatMessageEvent all
 * go through loadOrders, which posts an encoded MBookTableListReq and puts the decoded page into
 * the adapter. currentPage and totalPage change only after a successful reply, and they decide
 * whether the next page is requested.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class BusiBookNotPayFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener ,
        BaseQuickAdapter.RequestLoadMoreListener {

    private Context context ;
    private Activity activity  ;
    private MyApplication application;
    private RecyclerView recyclerView ;
    private SwipeRefreshLayout swipeRefreshLayout ;
    private BusiMyBookingAdapter adapter ;
    /**
     * Login user whose token is sent with each request. onResume reads it again just before
     * loading, so that load uses the current login user.
     */
    private User user ;
    /**
     * Spinner shown once in onCreateView. Every server reply and every network error dismisses it,
     * so the first load blocks the screen until its answer arrives.
     */
    private SweetAlertDialog progressDialog ;

    /**
     * Initial backing list for the adapter. Page 1 results arrive through setNewData, so rows are
     * read through adapter.getData().
     */
    private List<FrtBusiOrder> orders = new ArrayList<>();

    /**
     * Page count from the last successful reply, never below 1, so a page-1 request is never
     * skipped.
     */
    private int totalPage = 1 ;
    /**
     * Last page loaded successfully, 0 before any load. Load more asks for currentPage + 1.
     */
    private int currentPage = 0 ;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_booking_table_list_activity, container, false);

        context = getContext();
        activity = getActivity();
        application = (MyApplication) activity.getApplication();
        user = application.getLoginUser();
        // Sticky subscription: a ChatMessageEvent posted with postSticky before this call is
        // delivered during register. The unregister call in onDestroyView ends delivery to this
        // fragment.
        EventBus.getDefault().register(this);
        // The views and adapter must exist before any load, because loadOrders callbacks use
        // swipeRefreshLayout and adapter.
        initViews(view);

        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        // The dialog cannot be cancelled, so only a reply or an error handled in loadOrders
        // removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        user = application.getLoginUser();
        // Page 1 is loaded here rather than in onCreateView, so coming back to this fragment, for
        // example from the details screen, reloads the list. The user is read first, so the
        // request carries the current token.
        loadOrders(1, 1);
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

        // Position indexes the adapter's current data, which holds all loaded pages in order. The
        // order id and invalidDate are passed to the details screen.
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

        // Refresh is blocked while a later page loads, so page 1 cannot replace the list
        // mid-append. Every loadType 2 path enables it again.
        swipeRefreshLayout.setEnabled(false);

        // 加载更多加载下一页
        loadOrders(2 , currentPage+1);
    }

    /**
     * PostThread runs this handler on whichever thread posted the event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent messageEvent) {
        messageEvent.getMsg();
        String msgType = messageEvent.getMsgType();
        // A "Pay" or "CANCELPAY" message reloads page 1, replacing the list. Any other type is
        // ignored.
        if("Pay".equals(msgType)){
            loadOrders(1, 1);
        }
        if("CANCELPAY".equals(msgType)){
            loadOrders(1, 1);
        }
    }



    @Override
    public CharSequence getTitle(Resources r) {
        return "待付款";
    }

    @Override
    public String getSelfTag() {
        return "BusiBookNotPayFragment" ;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until the view exists. After that, the list's own scroll limits decide.
        return recyclerView != null && recyclerView.canScrollVertically(direction) ;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Forwards the remaining fling distance y to the list as a smooth vertical scroll.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 加载 商家待付款的订座
     * loadType: 1 为首次加载或下拉刷新，2 为加载更多
     */
    private void loadOrders(final int loadType , final int pageNo){
        // No request is sent past the last known page. Example: with totalPage 2 and currentPage
        // 2, load more asks for page 3, so after 200 ms the footer shows the end and refresh is
        // enabled again. Page 1 never lands here because totalPage is at least 1, so the dialog is
        // always dismissed by a reply or an error.
        if (pageNo > totalPage) {
            // Handler() uses the calling thread's Looper to run the delayed reset.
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
            // Status "1" selects the bookings this list shows. The completed-bookings fragment
            // sends "4".
            req.setStatus("1");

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
                            // On a network error, the control this load type disabled is restored.
                            // For load more, the footer is marked failed.
                            if (loadType == 1){
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            }else{
                                swipeRefreshLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            // The dialog is dismissed whichever load type failed.
                            progressDialog.dismiss();
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }

                        public void handleResponse(String response, int id){
                            // An empty body is a failure and leaves currentPage and totalPage
                            // unchanged.
                            if (AbStrUtil.isEmpty(response)){
                                AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                                progressDialog.dismiss();
                            }else{
                                try {
                                    MBookTableListRes res = MsgEncodeUtil.msgObjDecode(response, MBookTableListRes.class);
                                    // UserTokenCheck.check judges the return code. When it returns
                                    // false, nothing is shown here and the page state is kept.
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
                                        // Page 1 replaces the list, dropping earlier pages. A
                                        // later page is appended, and an empty later page marks
                                        // the end.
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
                                            // Example: a reply with totalPage 4 after page 1 sets
                                            // currentPage to 1, so load more may fetch pages 2 to
                                            // 4. A null or zero total becomes 1, and load more
                                            // then ends without a request.
                                            totalPage = res.getTotalPage() ;
                                        }else{
                                            totalPage = 1 ;
                                        }
                                    }
                                }catch(Exception e){
                                    // A reply that cannot be decoded or read ends here with the
                                    // footer marked failed.
                                    adapter.loadMoreFail();
                                }
                                // Dismissed after every non-empty reply, including a token
                                // failure, a nonzero code or a decode error.
                                progressDialog.dismiss();
                            }

                            // This runs after every response, restoring the control disabled
                            // when the load started.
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
