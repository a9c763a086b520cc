/*
 * Shows the current shop's drink goods (type "3") as a paged list with pull-to-refresh and
 * load-more, and lets the user change a quantity and add goods to a cart held by the host
 * BusiFuncWineActivity. loadGoodsInfo posts an encoded request, decodes the reply and replaces or
 * extends the adapter's data. It then re-points goodsList at that data and updates currentPage and
 * totalPage. The row clicks read and change goodsList by adapter position, and add to the host's
 * cartMap, selectNum and totalAmount before it resyncs the cart through AddFrtGoodsInfo and
 * refreshes the tab's count and amount labels.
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

import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiFuncWineActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.adapter.BusiWineDrinksAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.GetGoodsInfoListReq;
import com.selrano.paizhuli.net.msg.GetGoodsInfoListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 商家端 商品购买，商品-酒，购买功能。
 */
public class BusiWineDrinksFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{


    private MyApplication application;
    private Context context;
    private Activity activity;
    private User user;
    /**
     * Read from shared preferences in onCreateView, with 0 when no shop id is stored, and sent as
     * busiId on every page request.
     */
    private int shopId;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BusiWineDrinksAdapter adapter;
    /**
     * Starts as the list handed to the adapter, then after each successful load it is reassigned
     * to adapter.getData(), so row clicks always edit the rows being shown.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<FrtGoodsInfo>();

    /**
     * Starts at 1 so that the first page-1 load passes the pageNo > totalPage check before any
     * reply has set it.
     */
    private int totalPage = 1; //总页数
    /**
     * Stays 0 until the first successful load and then holds the last page number loaded, so
     * load-more asks for currentPage + 1.
     */
    private int currentPage = 0; //当前页

    private BusiFuncWineActivity wineActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_wine_list_fragment, container, false);
        context = getContext();
        activity = getActivity();
        application = (MyApplication) (activity.getApplication());
        user = application.getLoginUser();
        // The fragment assumes its host is BusiFuncWineActivity; the cart map and the counters it
        // changes belong to that activity.
        wineActivity =  (BusiFuncWineActivity)getActivity();
        shopId = AbSharedUtil.getInt(context, "bs_current_shop_id", 0);

        initViews(view);
        // Loads page 1 as a refresh (pageType 1), so finishing re-enables load-more.
        loadGoodsInfo(1, 1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login user is read again on each resume, and the cart add passes it to
        // AddFrtGoodsInfo.
        user = application.getLoginUser();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);

        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BusiWineDrinksAdapter(activity, goodsList);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(context, 1, 5, ContextCompat.getColor(context,R.color.dividerColor)));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try{
                    FrtGoodsInfo cartInfo = (FrtGoodsInfo)adapter.getData().get(position);
                    Object obj = view.getTag();
                    switch (view.getId()) {
                        case R.id.ibtn_subtract:
                            // A click acts only when the clicked view carries an Integer tag;
                            // otherwise nothing changes.
                            if(obj != null && obj instanceof Integer){
                                // A null quantity counts as 1, so subtract on an untouched row
                                // shows the minimum-one toast instead of going to 0.
                                int selectNum = goodsList.get(position).getNum()==null?1:goodsList.get(position).getNum();  //选择数量
                                if(selectNum<=1){
                                    AbToastUtil.showToast(activity,"最少选择一件商品");
                                }else{
                                    // The total is recomputed from the sell price, not
                                    // decremented. Example: num 3 and sellPrice "12.5" give newNum
                                    // 2 and totalAmount 25.0. A null price counts as 0.
                                    double unitPrice = goodsList.get(position).getSellPrice()==null?0:Double.parseDouble(goodsList.get(position).getSellPrice()); //单价
                                    int newNum = selectNum - 1;
                                    goodsList.get(position).setNum(newNum);
                                    goodsList.get(position).setTotalAmount(unitPrice*newNum);
                                    BusiWineDrinksFragment.this.adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        case R.id.ibtn_add:
                            if(obj != null && obj instanceof Integer){
                                int selectNum = goodsList.get(position).getNum()==null?1:goodsList.get(position).getNum();  //选择数量
                                double unitPrice = goodsList.get(position).getSellPrice()==null?0:Double.parseDouble(goodsList.get(position).getSellPrice()); //单价
                                // Example: a null num counts as 1, so the first add sets num 2.
                                // With sellPrice "8" the total becomes 16.0.
                                int newNum = selectNum + 1;   //新的选择数量
                                goodsList.get(position).setNum(newNum);
                                goodsList.get(position).setTotalAmount(unitPrice*newNum);
                                BusiWineDrinksFragment.this.adapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.layout_cart:      //加入购物车
                            // This checks the activity's static mUser, not this fragment's user
                            // field, and sends the user to LoginActivity when it is null.
                            if(BusiFuncWineActivity.mUser == null){
                                Intent intent = new Intent(context,LoginActivity.class);
                                BusiWineDrinksFragment.this.startActivity(intent);
                            }else{
                                FrtGoodsInfo frtGoodsInfo = new FrtGoodsInfo();
                                FrtGoodsInfo info = goodsList.get(position);    //商品基本信息
                                // The quantity defaults to 1, and the amount is taken from the
                                // row's stored total or, when there is none, is num times sell
                                // price. If both the total and the price are null, parseDouble
                                // throws and the catch below drops the add.
                                int goodsNum = goodsList.get(position).getNum()==null? 1:goodsList.get(position).getNum();  //商品数量
                                //总额
                                double totalAmount = 0;
                                if (goodsList.get(position).getTotalAmount()==null){
                                    totalAmount = goodsNum * Double.parseDouble(goodsList.get(position).getSellPrice());
                                } else
                                    totalAmount = goodsList.get(position).getTotalAmount();
                                // Only a single-item add writes the computed total back onto the
                                // listed row.
                                if (goodsNum == 1)  info.setTotalAmount(totalAmount);
                                //将选择购物车的数量和总价放到BusiFuncWineActivity里面，以便全局传递。
                                wineActivity.selectNum+=goodsNum;
                                wineActivity.totalAmount+=(totalAmount);

                                frtGoodsInfo.setId(info.getId());
                                frtGoodsInfo.setName(info.getName());
                                frtGoodsInfo.setPrice(info.getPrice());
                                frtGoodsInfo.setDescribe(info.getDescribe());
                                frtGoodsInfo.setCover(info.getCover());
                                frtGoodsInfo.setSellPrice(info.getSellPrice());
                                frtGoodsInfo.setUnit(info.getUnit());
                                frtGoodsInfo.setType(Integer.parseInt("3"));
                                // Cart keys are the type prefix "3" joined to the goods id. A
                                // repeat add sums quantities: an entry with num 2 plus goodsNum 3
                                // is stored with num 5.
                                if(wineActivity.cartMap.get("3"+info.getId()) == null){
                                    frtGoodsInfo.setNum(goodsNum);
                                }else{
                                    frtGoodsInfo.setNum(wineActivity.cartMap.get("3"+info.getId()).getNum() + goodsNum);
                                }
                                frtGoodsInfo.setAddtime(System.currentTimeMillis());
                                // A fresh copy replaces any earlier entry, so the add time is
                                // refreshed on each add.
                                wineActivity.cartMap.put("3" + info.getId(), frtGoodsInfo);
                                //更新整个购物车
                                BusiFuncWineActivity act = (BusiFuncWineActivity)activity;
                                act.AddFrtGoodsInfo(context,user);

                                AbToastUtil.showToast(activity, "商品【" + info.getName() + "】已添加到购物车！");
                                //更新标签页购买的数量和总额值
                                wineActivity.tvWineNum.setText(wineActivity.selectNum+"");
                                // The tab labels show the updated count and the amount formatted
                                // by ToolsUtil.doubleTrans2.
                                wineActivity.tvWineAmount.setText(ToolsUtil.doubleTrans2(wineActivity.totalAmount));
                            }
                            break;
                    }
                }catch (Exception e){
                    // Any exception in a row click, such as a bad price string, is printed and the
                    // click has no effect.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        // Refresh always goes back to page 1, so the list is replaced, not extended.
        loadGoodsInfo(1,1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is turned off during a page load, and the final block or the error
        // branch turns it back on.
        refreshLayout.setEnabled(false);
        // Example: with currentPage 2 this asks for page 3. If totalPage is 2, loadGoodsInfo stops
        // early and marks load-more as ended.
        loadGoodsInfo(2,currentPage+1);
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        // Tab title for this page.
        return "饮料";
    }

    @Override
    public String getSelfTag() {
        return "BusiWineDrinksFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // False until initViews has run, so the scroll parent treats the list as not scrollable
        // before it exists.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // Hands the remaining fling distance y to the list as a smooth scroll.
        if (recyclerView != null)  recyclerView.smoothScrollBy(0, y);  // 滚到对应的联动位置.
    }


    /**
     * pageType 1 means refresh and 2 means load-more. It chooses which controls are reset after
     * the request, while pageNo chooses between replacing and appending the data.
     */
    private void loadGoodsInfo(final int pageType, final int pageNo){
        // The check compares pageNo with totalPage, so a load-more past the last page stops here
        // without a request. The refresh or load-more state is reset after 200 ms instead of at
        // once, so the spinner is seen to end.
        if(pageNo > totalPage){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(pageType==1)
                    {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }
                    else
                    {
                        refreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
            return;
        }

        // Pages hold 20 items of goods type "3" for the stored shop.
        GetGoodsInfoListReq req = new GetGoodsInfoListReq();
        req.setBusiId(shopId);
        req.setPageNo(pageNo);
        req.setPageSize(20);
        req.setGoodsType("3");

        StringCallback cb = new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse( response, id);
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure ends the refresh spinner for pageType 1, or marks load-more as failed
                // for pageType 2, and shows a network toast either way.
                if(pageType==1)
                {
                    refreshLayout.setRefreshing(false);
                    adapter.setEnableLoadMore(true);
                }
                else
                {
                    refreshLayout.setEnabled(true);
                    adapter.loadMoreFail();
                }
                AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
            }
            public void handleResponse(String response, int id){
                // An empty body marks load-more as failed even for a refresh, and the final block
                // then resets the refresh state.
                if(AbStrUtil.isEmpty(response)){
                    AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                    adapter.loadMoreFail();
                }else{
                    try{
                        GetGoodsInfoListRes res = MsgEncodeUtil.msgObjDecode(response, GetGoodsInfoListRes.class);
                        // When UserTokenCheck.check returns false the method returns at once, so
                        // the list, the pages and the final reset block are all skipped.
                        if(UserTokenCheck.check(activity, res.getRetCode()) == false ) return;
                        if(res.getRetCode()!= 0){
                            AbToastUtil.showToast(context,res.getRetMsg());
                            adapter.loadMoreFail();
                        }else{
                            List<FrtGoodsInfo> newList = res.getList();
                            // goodsList is pointed at the adapter's whole list below. The click
                            // handlers look items up in goodsList by adapter position.
                            if(pageNo==1){

                                // A page-1 reply replaces all rows, including any quantities
                                // changed on them.
                                adapter.setNewData(newList);
                            }else{
                                // An empty or null later page ends load-more without changing the
                                // rows or the data.
                                if(newList == null || newList.size()==0){
                                    adapter.loadMoreEnd();
                                }else{
                                    adapter.addData(newList);
                                    adapter.loadMoreComplete();
                                }
                            }

                            adapter.notifyDataSetChanged();
                            goodsList = adapter.getData();

                            // currentPage is set even when the later page came back empty.
                            currentPage = pageNo;
                            // A missing or non-positive total page count is stored as 1. Example:
                            // a null total leaves only page 1, so the next load-more ends at once.
                            if(res.getTotalPage()!=null && res.getTotalPage()>0){
                                totalPage = res.getTotalPage();
                            }else{
                                totalPage = 1;
                            }
                        }
                    }catch (Exception e){
                        adapter.loadMoreFail();
                    }
                }

                // For a refresh, load-more is turned on again; for load-more, pull-to-refresh is
                // turned on again. The adapter's load-more state was set above.
                if(pageType==1)
                {
                    refreshLayout.setRefreshing(false);
                    adapter.setEnableLoadMore(true);
                }
                else
                {
                    refreshLayout.setEnabled(true);
                }
            }
        };

        // The encoded request is posted as the form field "data" to MyConstant.SERVER_URL, and the
        // reply string reaches the callback.
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build().execute(cb);

    }



}
