/*
 * Shows one business's goods in a two-column grid, loaded from the server 20 at a time, with
 * pull-to-refresh and adapter-driven load-more. Both gestures go through loadDishes: a type of 1
 * reloads page 1 and replaces the data, and a type of 2 fetches the next page and appends it. The
 * fields loadedPage and totalPages persist between calls and decide which page comes next and when
 * paging stops. While one kind of load runs, the other gesture is switched off, and each
 * completion path switches it back on. The business id is read once from the host activity, which
 * must be a CyBusiInfoActivity.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.CyBusiInfoActivity;
import com.selrano.paizhuli.adapter.BusiDishesAdapter;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.net.msg.GetGoodsInfoListReq;
import com.selrano.paizhuli.net.msg.GetGoodsInfoListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BusiInfoDishesFragment extends BaseScrollFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private Context context;
    private Activity activity;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Built over goodsList. It receives whole new data on a page-1 load and appended items on
     * later pages.
     */
    private BusiDishesAdapter dishesAdapter;
    /**
     * Copied once from the host activity in onCreateView and sent with every page request.
     */
    private int busiId;
    private CyBusiInfoActivity busiActivity;

    private long lastLoadTime = 0;
    /**
     * The initial, empty list handed to the adapter before any response arrives.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<>();

    /**
     * The last page that came back with items. It stays 0 until the first non-empty response, and
     * load-more always requests loadedPage + 1.
     */
    private int loadedPage = 0;
    /**
     * Starts at 1 so that the first request for page 1 passes the page > totalPages check in
     * loadDishes. Each non-empty response then overwrites it.
     */
    private int totalPages = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment returns it and the
        // container attaches it.
        View view = inflater.inflate(R.layout.busi_info_dishes_fragment,container,false);
        context = getContext();
        activity = getActivity();
        // The cast requires the hosting activity to be CyBusiInfoActivity; any other host throws
        // ClassCastException here.
        busiActivity = (CyBusiInfoActivity)getActivity();
        busiId = busiActivity.busiId;

        // initViews must run before the first load, because the network callbacks use
        // refreshLayout, dishesAdapter and emptyView.
        initViews(view);
        // The first load takes the same path as pull-to-refresh: type 1, page 1.
        loadDishes(1,1);
        return view;
    }

    private void initViews(View view){
        emptyView = (TextView)view.findViewById(R.id.tv_no_dishes);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_list);

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(context,2);
        recyclerView.setLayoutManager(layoutManager);
        dishesAdapter = new BusiDishesAdapter(activity,goodsList);
        // Registers this fragment so that the adapter calls onLoadMoreRequested when the list
        // scrolls near its end.
        dishesAdapter.setOnLoadMoreListener(this);
        dishesAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(dishesAdapter);;
    }

    @Override
    public void onRefresh() {
        // Load-more is disabled while page 1 reloads, so a next-page request cannot interleave
        // with the reset. Every completion path for type 1 enables it again.
        dishesAdapter.setEnableLoadMore(false);
        loadDishes(1,1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swiping is disabled so a refresh cannot start mid-append. Every completion path for type
        // 2 re-enables it.
        refreshLayout.setEnabled(false);
        // Example: with loadedPage 3 this asks for page 4. If totalPages is 3, loadDishes sends
        // nothing and ends paging.
        loadDishes(2,loadedPage+1);
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "菜品";
    }

    @Override
    public String getSelfTag() {
        return "BusiInfoDishesFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports whether the grid itself can still scroll in the given direction, and returns
        // false before the views exist.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Hands the remaining fling distance to the grid as a smooth vertical scroll. The
            // duration argument is not used.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * The type is 1 for the first load or a refresh and 2 for load-more; page is 1-based. The two
     * types differ only in which widget's busy state is cleared and how the adapter footer is
     * closed.
     */
    private void loadDishes(final int type, final int page){
        // A page past totalPages takes this branch. No request is sent, and only the
        // UI state is reset after 200 ms.
        if (page>totalPages){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type==1){
                        // Refresh: stops the spinner and restores load-more, which onRefresh had
                        // disabled.
                        refreshLayout.setRefreshing(false);
                        dishesAdapter.setEnableLoadMore(true);
                    }else {
                        // Load-more: restores swiping and tells the adapter there are no more
                        // pages.
                        refreshLayout.setEnabled(true);
                        dishesAdapter.loadMoreEnd();
                    }
                }
            },200);
        }else{
            GetGoodsInfoListReq req = new GetGoodsInfoListReq();
            req.setBusiId(busiId);
            req.setPageNo(page);
            req.setPageSize(20);
            req.setIsShow("1");

            // MsgEncodeUtil serializes and encodes the request, which is then posted as the single
            // form field "data". The reply is decoded with the matching msgObjDecode.
            String json = MsgEncodeUtil.msgObjEncode(req);
            OkHttpUtils.post()
                            .url(MyConstant.SERVER_URL)
                            .addParams("data",json)
                            .build()
                            .execute(new StringCallback() {
                                           @Override
                                           public void onResponse(String response, int id) {
                                                // Success delegates to parseResponse, which updates
                                                // both the visible data and the paging counters.
                                                parseResponse(response,id);
                                           }

                                           @Override
                                           public void onError(Call call, Exception e, int id) {
                                                // On a network failure, load-more uses loadMoreFail
                                                // rather than loadMoreEnd, so paging is not closed.
                                                // loadedPage is unchanged, so the next attempt
                                                // requests the same page again.
                                                if (type==1){
                                                   refreshLayout.setRefreshing(false);
                                                   dishesAdapter.setEnableLoadMore(true);
                                                }else {
                                                   refreshLayout.setEnabled(true);
                                                   dishesAdapter.loadMoreFail();
                                                }
                                                AbToastUtil.showToast(context,"数据加载失败，网络好像不稳定。");
                                           }

                                           public void parseResponse(String response,int id){
                                                // An empty body shows a toast and leaves the data
                                                // and the paging counters as they were. It still
                                                // reaches the busy-state reset at the end.
                                                if (AbStrUtil.isEmpty(response)) {
                                                    AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                                                }else{
                                                    try{
                                                        //解密
                                                        GetGoodsInfoListRes res = MsgEncodeUtil.msgObjDecode(response,GetGoodsInfoListRes.class);
                                                        // A non-zero retCode shows the server's message; no
                                                        // data or counter is touched.
                                                        if (res.getRetCode()!=0){
                                                            AbToastUtil.showToast(context,res.getRetMsg());
                                                        }else{
                                                            List<FrtGoodsInfo> list = res.getList();
                                                            // An empty or null first page hides the whole swipe
                                                            // layout; an empty load-more page ends paging instead.
                                                            // Hiding the layout also removes pull-to-refresh
                                                            // until a later load shows it again.
                                                            if (list==null||list.size()<=0){
                                                                if (page==1){
                                                                    refreshLayout.setVisibility(View.GONE);
                                                                    emptyView.setVisibility(View.VISIBLE);
                                                                }else{
                                                                    dishesAdapter.loadMoreEnd();
                                                                }
                                                            }else{
                                                                // Any non-empty page makes the list visible again
                                                                // and hides the empty text, undoing an earlier empty
                                                                // page 1.
                                                                refreshLayout.setVisibility(View.VISIBLE);
                                                                emptyView.setVisibility(View.GONE);

                                                                if (page==1){
                                                                    // Page 1 replaces the whole dataset, so a refresh
                                                                    // drops all appended pages.
                                                                    dishesAdapter.setNewData(list);
                                                                } else{
                                                                    if (list == null || list.size() == 0){
                                                                        dishesAdapter.loadMoreEnd();
                                                                    }else {
                                                                        // Appends the page, then loadMoreComplete lets the
                                                                        // adapter ask for the next one.
                                                                        dishesAdapter.addData(list);
                                                                        dishesAdapter.loadMoreComplete();
                                                                    }
                                                                }

                                                                dishesAdapter.notifyDataSetChanged();
                                                                // loadedPage advances only here, on a page with
                                                                // items. Example: page 2 returns items, loadedPage
                                                                // becomes 2, and the next load-more requests page 3.
                                                                loadedPage = page;
                                                                // A missing or non-positive total counts as 1 page,
                                                                // so any later load-more (page 2) takes the
                                                                // no-request branch in loadDishes.
                                                                if (res.getTotalPage()==null || res.getTotalPage()<=0){
                                                                    totalPages = 1;
                                                                }else{
                                                                    totalPages = res.getTotalPage();
                                                                }
                                                            }
                                                        }
                                                    }catch(Exception e){
                                                        AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                                                    }
                                                }

                                                //刷新动画
                                                if (type==1){
                                                   // Runs after every parse outcome. For type 2 only
                                                   // swiping is restored here, because the adapter's
                                                   // footer state is set in the branches above.
                                                   refreshLayout.setRefreshing(false);
                                                   dishesAdapter.setEnableLoadMore(true);
                                                }else {
                                                   refreshLayout.setEnabled(true);
                                                }
                                           }
                            });
        }
    }
}
