/*
 * Shows the list of stored-wine entries the server returns for status "1", 20 rows per page, with
 * pull-to-refresh, load-more and a tap that opens the details screen. Every load goes through
 * loadPage. Page 1 is loaded on creation, on pull-down and on a ChatMessageEvent of type "1", and
 * currentPage + 1 is loaded on reaching the end. The callback fills the adapter and stores
 * currentPage and totalPage, which decide whether the next load-more sends a request. The event
 * subscription lasts from the first onCreateView until onDestroy.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiStorageSaveWineDetailsActivity;
import com.selrano.paizhuli.adapter.BusiStorageWineItemAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtStorageWine;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MGetStorageWineListReq;
import com.selrano.paizhuli.net.msg.MGetStorageWineListRes;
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
 * 商家页面——待我确认
 *
 */
public class BusiStorgeSaveWineFragment extends BaseScrollFragment  implements SwipeRefreshLayout
        .OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    private Context context;
    private Activity activity;
    private MyApplication app;
    //私有变量
    private  User user;//用户数据
    /**
     * Serves only as the adapter's first data. Each successful response replaces it with that page
     * alone, while the adapter's own list accumulates all loaded rows.
     */
    private List<FrtStorageWine> wines = new ArrayList<FrtStorageWine>();//默认空数组

    //UI相关成员变量
    private RecyclerView recyclerView;//列表
    private SwipeRefreshLayout refreshLayout;//下拉刷新
    private BusiStorageWineItemAdapter adapter;//存酒适配器
    /**
     * Shown only once, in onCreateView, and not cancelable by the user; later loads reuse the
     * dismissed instance without showing it.
     */
    private SweetAlertDialog loadingDialog;
    private TextView noListPrompt;//无列表提示
    private LinearLayout noListLayout;//无列表界面布局

    /**
     * 总页数
     */
    private int totalPage = 1;

    /**
     * 当前页数
     */
    private int currentPage = 0;

    /**
     * Reads the user before loadPage, which needs its token, and builds the views before loadPage,
     * whose callbacks use refreshLayout and adapter. The rows arrive after the view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_storage_wine_list_activity, container,
                false);
        context=this.getContext();
        activity=this.getActivity();
        app = (MyApplication) activity.getApplication();
        //获取user
        user= app.getLoginUser();
        // Registration here happens once per fragment and is balanced by unregister in onDestroy.
        // The sticky subscription also receives the last event posted before registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard matters because onCreateView can run again for the same fragment instance
            // when its view is recreated, while unregister waits for onDestroy, and EventBus
            // throws when one object registers twice.
            EventBus.getDefault().register(this);
        }
        initViews(view);
        loadingDialog=new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        //加载数据
        loadPage(1,1);
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews(View rootView) {
        noListLayout = (LinearLayout) rootView.findViewById(R.id.layout_no_list);
        noListPrompt=(TextView)rootView.findViewById(R.id.tv_no_list_prompt);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Later loads feed the adapter through setNewData and addData, so reassigning wines
        // afterwards does not change what it shows.
        adapter = new BusiStorageWineItemAdapter(context, wines);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);
        RecycleViewDivider recycleViewDivider=new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 2,
                ContextCompat.getColor(context,R.color.dividerColor));
        recyclerView.addItemDecoration(recycleViewDivider);

        // A tapped row is cast to FrtStorageWine and sent whole under "storeWine". A failure while
        // building or starting the intent is printed, and the tap is dropped.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                try{
                    FrtStorageWine wine = (FrtStorageWine) adapter.getItem(position);
                    Intent intent=new Intent(activity,BusiStorageSaveWineDetailsActivity.class);
                    intent.putExtra("storeWine",wine);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onResume() {
        // Keeps the user fresh so the next request carries the current token.
        super.onResume();
        //获取user
        user= app.getLoginUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Load-more is off while page 1 reloads, and loadPage re-enables it when this type-1 load
     * ends, whether it succeeds or fails.
     */
    @Override
    public void onRefresh() {
        //禁止上拉加载功能
        adapter.setEnableLoadMore(false);
        // 加载第一页数据
        loadPage(1, 1);
    }

    /**
     * Requests currentPage + 1 with pull-to-refresh off. Example: before any page has arrived
     * currentPage is 0, so this asks for page 1 as a load-more. After page 3 of 3 it asks for page
     * 4, which loadPage turns into end-of-list.
     */
    @Override
    public void onLoadMoreRequested() {
        //禁止下拉刷新功能
        refreshLayout.setEnabled(false);
        // 加载下一页数据
        loadPage(2, currentPage + 1);
    }

    /**
     * 应用在前台接收到消息
     *
     * @param msg
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent msg) {
        //收到存酒消息，自动刷新当前列表
        msg.getMsg();
        // Type "1" reloads page 1 as a refresh and replaces all rows; other types are ignored.
        String msgType=msg.getMsgType();
        //如果是存酒消息，则主动刷新该列表
        if("1".equals(msgType)){
            loadPage(1,1);
        }
    }

    //获取页面标题
    @Override
    public CharSequence getTitle(Resources r) {
        return "待我确认";
    }

    //获取本页面的TAG
    @Override
    public String getSelfTag() {
        return "BusiStorgeSaveWineFragment";
    }

    /**
     * Stays false until initViews sets recyclerView.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView!=null && recyclerView.canScrollVertically(direction);
    }

    /**
     * Forwards the remaining fling distance y as a smooth scroll; duration is unused.
     */
    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            //通知列表滚动
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 加载分页
     *
     * @param loadType
     */
    private void loadPage(final int loadType, final int pageNo) {
        // The check compares pageNo with totalPage, so a request past the last page ends the
        // list without a request.
        if (pageNo > totalPage) {
            // Reached only by load-more, because totalPage never drops below 1 and page 1 is
            // therefore always requested. After 200 ms it re-enables pull-to-refresh and marks the
            // list ended. The type-1 arm mirrors the callbacks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //没有更多数据
                    if (loadType == 1) {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {//上滑到底端
                        refreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200L);
        } else {
            //请求获取所需数据
            MGetStorageWineListReq msg=new MGetStorageWineListReq();
            // Page size is fixed at 20 and status "1" selects this list. The token comes from the
            // user read in onCreateView or the last onResume.
            msg.setPageNo(pageNo);
            msg.setPageSize(20);
            msg.setStatus("1");//存酒确认页面
            msg.setToken(user.getToken());

            // The encoded message travels as the single "data" form field to the server URL.
            String dataJson= MsgEncodeUtil.msgObjEncode(msg);
            //http相关
            OkHttpUtils
                    .post()
                    .url(MyConstant.SERVER_URL)
                    .addParams("data",dataJson)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response,id);
                        }

                        // A network failure leaves the rows and page counters unchanged. It
                        // re-enables the gesture that was switched off, marks a load-more failed,
                        // closes the dialog and shows a toast.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //渲染失败界面，或者给出提示,直接关闭loadingDialog
                            if (loadType == 1) {
                                refreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {//上滑到底端
                                refreshLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            loadingDialog.dismiss();
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }

                        // Every HTTP success lands here. An empty body, a decode exception or a
                        // non-zero retCode marks load-more failed without touching the rows. Only
                        // retCode 0 updates the adapter, currentPage and totalPage.
                        public void handleResponse(String response, int id) {
                            if(AbStrUtil.isEmpty(response)){
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                                loadingDialog.dismiss();
                            }else{
                                try {
                                    //先判断响应值是否正常
                                    MGetStorageWineListRes res=MsgEncodeUtil.msgObjDecode(response,MGetStorageWineListRes
                                            .class);
                                    if(!UserTokenCheck.check(activity,res.getRetCode())){
                                        return;
                                    }
                                    if(res.getRetCode()!=0){
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    }else{
                                        List<FrtStorageWine> newsList=res.getList();
                                        wines=newsList;
                                        //加载分页的时候
                                        if (pageNo == 1) {
                                            // Page 1 replaces everything the adapter holds. A
                                            // later page is appended and completes load-more, and
                                            // an empty or null later page ends it.
                                            adapter.setNewData(wines);
                                        } else {
                                            if (wines == null || wines.size() == 0) {
                                                adapter.loadMoreEnd();
                                            } else {

                                                adapter.addData(wines);
                                                adapter.loadMoreComplete();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        // Set only after a response is applied, so a failed
                                        // load-more retries the same page. With currentPage 1, a
                                        // failed request for page 2 keeps it at 1, and the next
                                        // attempt asks for page 2 again.
                                        currentPage = pageNo;

                                        //获取总页数
                                        if(res.getTotalPage()!=null&&res.getTotalPage()>0){
                                            // With a total of 3, load-more requests pages 2 and 3,
                                            // and the request for page 4 ends the list. A null or
                                            // non-positive total becomes 1.
                                            totalPage=res.getTotalPage();
                                        }else{
                                            totalPage=1;
                                        }

                                        //当整个wine列表没有数据的时候，显示无数据界面
                                        if(adapter.getData().size()>0){
                                            // Uses the adapter's accumulated rows, so the
                                            // empty-state view appears only when the adapter holds
                                            // no rows, for example after page 1 comes back empty.
                                            noListLayout.setVisibility(View.GONE);
                                            refreshLayout.setVisibility(View.VISIBLE);
                                        }else{
                                            noListLayout.setVisibility(View.VISIBLE);
                                            refreshLayout.setVisibility(View.GONE);
                                            noListPrompt.setText("您暂时还没有要存的酒水哦！^_^");
                                        }
                                    }
                                }catch (Exception e){
                                    adapter.loadMoreFail();
                                }
                                loadingDialog.dismiss();
                            }

                            //刷新布局
                            if (loadType == 1) {
                                // Type 1 stops the pull spinner and reopens load-more. Type 2 only
                                // reopens pull-to-refresh, leaving the footer as set above.
                                refreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {//上滑到底端
                                refreshLayout.setEnabled(true);
                            }

                        }
                    });
        }
    }

}
