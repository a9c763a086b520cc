/*
 * Shows a business's goods of type "2" in a paged, pull-to-refresh list, and lets the user change
 * each item's quantity and add it to a cart held by the hosting BusiFuncWineActivity. onCreateView
 * reads the shop id from shared preferences and loads page 1. Pull-to-refresh reloads page 1 and
 * reaching the list end asks for the next page, both through requestGoods, whose loadType decides
 * which loading indicator is reset afterwards. currentPage and totalPages, updated after each
 * successful response, decide whether another page is fetched. Cart entries go into the activity's
 * static cartMap and into its running count and amount fields, which the activity's labels then
 * show.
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
import com.selrano.paizhuli.adapter.BusiWineSnacksAdapter;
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
 * Implements both the swipe layout's refresh callback and the adapter's load-more callback, so
 * both kinds of loading go through requestGoods; the title, tag and scroll methods below are
 * overrides of the parent class.
 */
public class BusiWineSnacksFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private Context context;
    private MyApplication myApplication;
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BusiWineSnacksAdapter adapter;
    private BusiFuncWineActivity wineActivity;

    /**
     * List first handed to the adapter; each page-1 response replaces it with the server's list,
     * and the click handler reads items from it by position.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<>();

    /**
     * Read once in onCreateView from the "bs_current_shop_id" preference, 0 when absent, and sent
     * as the business id of every request.
     */
    private int shopId;
    /**
     * totalPages starts at 1 and currentPage at 0, so a load-more before any response asks for
     * page 1; both change only after a response with retCode 0.
     */
    private int totalPages = 1;
    private int currentPage = 0;

    /**
     * Read again in onResume so that a login finished on another screen is the user passed to
     * AddFrtGoodsInfo.
     */
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.busi_wine_list_fragment, container, false);
        context = getContext();
        activity = getActivity();
        myApplication = (MyApplication)activity.getApplication();
        user = myApplication.getLoginUser();
        // The cart handler writes this activity's selectNum, totalAmount and label fields, so the
        // fragment must be hosted by a BusiFuncWineActivity or this cast throws.
        wineActivity = (BusiFuncWineActivity)getActivity();
        shopId = AbSharedUtil.getInt(context, "bs_current_shop_id", 0);
        initView(rootView);
        // The first load is treated as a refresh (loadType 1) of page 1.
        requestGoods(1, 1);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        user = myApplication.getLoginUser();
    }

    private void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //init adapter
        adapter = new BusiWineSnacksAdapter(activity, goodsList);
        // The adapter calls onLoadMoreRequested when the user reaches the end of the list.
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);

        //添加分割线
        recyclerView.addItemDecoration(new RecycleViewDivider(context, 1, 5, ContextCompat.getColor(context, R.color.dividerColor)));

        // Only clicks on child views are handled; a plain item click does nothing.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);

                // Any exception in the button handling, such as a sell price that is not a number,
                // is caught and printed so the click has no effect instead of ending the app.
                try {
                    FrtGoodsInfo clickedInfo = (FrtGoodsInfo)adapter.getData().get(position);
                    int selectedId = view.getId();
                    Object tag = view.getTag();
                    switch (selectedId) {
                        case R.id.ibtn_subtract:
                            // Acts only when the pressed view carries an Integer tag; the tag's
                            // value itself is not used.
                            if (null != tag && tag instanceof Integer) {
                                int num = goodsList.get(position).getNum() == null ? 1 : goodsList.get(position).getNum();
                                // Quantity never drops below 1: with num 3 and sell price "12.5"
                                // this gives num 2 and a total of 25.0, while at num 1 a toast is
                                // shown instead.
                                if (num > 1) {
                                    num--;
                                    goodsList.get(position).setNum(num);

                                    double sellPrice = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());
                                    goodsList.get(position).setTotalAmount(sellPrice * num);
                                    BusiWineSnacksFragment.this.adapter.notifyDataSetChanged();
                                } else {
                                    AbToastUtil.showToast(activity, "最少选择一件商品");
                                }
                            }
                            break;
                        case R.id.ibtn_add:
                            if (null != tag && tag instanceof Integer) {
                                // A null quantity counts as 1 and there is no upper limit: a null
                                // quantity becomes 2, and a sell price of "8" then gives a total
                                // of 16.0; a null sell price gives a total of 0.
                                int num = goodsList.get(position).getNum() == null ? 1 : goodsList.get(position).getNum();
                                double sellPrice = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());
                                num++;
                                goodsList.get(position).setNum(num);

                                goodsList.get(position).setTotalAmount(sellPrice * num);
                                BusiWineSnacksFragment.this.adapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.layout_cart:
                            // 未登录则跳转至登录页面
                            if (null == BusiFuncWineActivity.mUser) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                // The cart gets a new FrtGoodsInfo holding only the fields copied
                                // below, so later quantity changes on the list item do not change
                                // the stored cart entry.
                                FrtGoodsInfo frtGoodsInfo = new FrtGoodsInfo();
                                FrtGoodsInfo item = goodsList.get(position);
                                int num = goodsList.get(position).getNum() == null ? 1 : goodsList.get(position).getNum();
                                // When no total has been stored yet it is computed as sell price
                                // times quantity, e.g. price "20" and num 1 gives 20.0; only for
                                // num 1 is that value written back to the item.
                                double totalAmount = goodsList.get(position).getTotalAmount() == null ? Double.parseDouble(goodsList.get(position).getSellPrice()) * num : goodsList.get(position).getTotalAmount();

                                if (num == 1) {
                                    item.setTotalAmount(totalAmount);
                                }
                                // The activity's running count and amount grow by this item's
                                // quantity and total on each add.
                                wineActivity.selectNum = wineActivity.selectNum + num;
                                wineActivity.totalAmount = totalAmount + wineActivity.totalAmount;
                                //商品基本信息
                                frtGoodsInfo.setId(item.getId());
                                frtGoodsInfo.setName(item.getName());
                                frtGoodsInfo.setPrice(item.getPrice());//商品原价
                                frtGoodsInfo.setDescribe(item.getDescribe());//描述
                                frtGoodsInfo.setCover(item.getCover());//封面地址
                                frtGoodsInfo.setSellPrice(item.getSellPrice());//商品售价
                                frtGoodsInfo.setUnit(item.getUnit());
                                //商品类型
                                frtGoodsInfo.setType(Integer.parseInt("2"));
                                // Keys are the prefix plus the goods id, so adding id 15 first
                                // with num 3 and then with num 2 leaves one "215" entry with num
                                // 5.
                                if (null == BusiFuncWineActivity.cartMap.get("2" + item.getId())) {
                                    frtGoodsInfo.setNum(num);
                                } else {
                                    frtGoodsInfo.setNum(BusiFuncWineActivity.cartMap.get("2" + item.getId()).getNum() + num);
                                }
                                // The add time is stamped on the clicked list item, not on the new
                                // cart entry.
                                clickedInfo.setAddtime(System.currentTimeMillis());
                                BusiFuncWineActivity.cartMap.put("2" + item.getId(), frtGoodsInfo);
                                // Called only after cartMap already holds the new or merged entry.
                                BusiFuncWineActivity.AddFrtGoodsInfo(context, user);
                                AbToastUtil.showToast(activity, "商品【" + item.getName() + "】已添加到购物车！");
                                wineActivity.tvWineNum.setText("" + wineActivity.selectNum);
                                // The labels are set after the running fields change; the amount
                                // text is formatted by ToolsUtil.doubleTrans2.
                                wineActivity.tvWineAmount.setText(ToolsUtil.doubleTrans2(Double.valueOf(wineActivity.totalAmount)));
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while a refresh runs and is switched back on when the refresh
        // request completes.
        adapter.setEnableLoadMore(false);
        requestGoods(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while the next page loads and is enabled again by the
        // completion handling in requestGoods.
        swipeRefreshLayout.setEnabled(false);
        requestGoods(2, currentPage + 1);
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "小食";
    }

    @Override
    public String getSelfTag() {
        return "BusiWineSnacksFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports whether the list itself can scroll further; false before the view has been
        // created.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Passes the remaining fling distance on to the list as a smooth scroll.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * loadType 1 means a refresh or the first load and any other value a load-more; page is the
     * 1-based page number to fetch.
     */
    private void requestGoods(final int loadType, final int page) {
        // Compares the page number with totalPages: a page past the last one ends here as
        // "no more data", and no request is sent.
        if (page > totalPages) {
            //no more data
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadType == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
            return;
        }
        // Asks for 20 goods of type "2" for the current shop; the request object is encoded by
        // MsgEncodeUtil and sent as the single "data" form field.
        GetGoodsInfoListReq req = new GetGoodsInfoListReq();
        req.setBusiId(shopId);
        req.setPageNo(page);
        req.setPageSize(20);
        req.setGoodsType("2");
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    // A network failure resets the indicators that match loadType; for a load-more
                    // the adapter is put into its failed state.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //modify loading status
                        if (loadType == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        } else {
                            swipeRefreshLayout.setEnabled(true);
                            adapter.loadMoreFail();
                        }
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    public void handleResponse(String response, int id) {
                        // An empty body counts as a failure; the loading state is still reset at
                        // the end of this method.
                        if (AbStrUtil.isEmpty(response)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                            adapter.loadMoreFail();
                        } else {
                            try {
                                GetGoodsInfoListRes res = MsgEncodeUtil.msgObjDecode(response, GetGoodsInfoListRes.class);
                                // When UserTokenCheck.check returns false, handling stops here and
                                // the indicator reset at the end of this method does not run.
                                if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                    //token无效
                                    return;
                                }
                                if (res.getRetCode() == 0) {
                                    List<FrtGoodsInfo> list = res.getList();
                                    // Page 1 replaces both goodsList and the adapter data, so a
                                    // refresh drops earlier pages; later pages are appended, and
                                    // an empty later page ends load-more.
                                    if (page == 1) {
                                        goodsList = list;
                                    }
                                    if (page == 1) {
                                        //first page
                                        adapter.setNewData(list);
                                    } else {
                                        //not the first page
                                        if (null == list || list.size() == 0) {
                                            //no data
                                            adapter.loadMoreEnd();
                                        } else {
                                            adapter.addData(list);
                                            adapter.loadMoreComplete();
                                        }
                                    }

                                    adapter.notifyDataSetChanged();

                                    //refresh current page param
                                    currentPage = page;
                                    //check total pages
                                    if (null == res.getTotalPage() || res.getTotalPage() <= 0) {
                                        totalPages = 1;
                                    } else {
                                        totalPages = res.getTotalPage();
                                    }
                                } else {
                                    AbToastUtil.showToast(context, res.getRetMsg());
                                    adapter.loadMoreFail();
                                }

                            } catch (Exception e) {
                                // A decode or parse failure puts load-more into its failed state
                                // without a toast.
                                adapter.loadMoreFail();
                            }
                        }

                        // For a load-more the adapter's own state was already set above, so only
                        // the swipe layout is enabled again here.
                        if (loadType == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.setEnableLoadMore(true);
                        } else {
                            swipeRefreshLayout.setEnabled(true);
                        }
                    }
                });
    }

}
