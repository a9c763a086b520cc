/*
 * Shows a paged, pull-to-refresh list of drink goods for the shop whose id is read from shared
 * preferences, and lets the user change a row's quantity and add that row to the cart kept by the
 * host CyBusiOrderDishesActivity. addCategory reads the static comma-separated second-level type
 * names and ids, builds a header row of type tabs once, and loads page 1; each tab click changes
 * goodsTypeFilter and reloads page 1. loadGoods posts an encoded GetGoodsInfoListReq, and its
 * callback replaces or appends adapter data, then points goodsList at the adapter's list and
 * records currentPage and totalPage, which later load-more calls are checked against. Mode 1 is
 * refresh and mode 2 is load-more, and each path re-enables the control that the other one
 * disabled.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.CyBusiOrderDishesActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.adapter.BusiWineItemAdapter;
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

public class CyBusiWineItemFragment extends BaseScrollFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private Context context;
    private Activity activity;
    private BusiWineItemAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as the list handed to the adapter; after each successful load it is reassigned to
     * adapter.getData(), so click positions index the same rows the list shows.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<FrtGoodsInfo>();
    private MyApplication app;
    private User user;
    /**
     * With totalPage 1 and currentPage 0 before any load, a load-more asks for page 1 and is
     * allowed, since 1 is not greater than 1.
     */
    private int totalPage = 1;
    private int currentPage = 0;
    private String primaryTypeId = "";  //一级分类id
    private String selectedTypeId = ""; //二级分类id
    /**
     * Sent as the request's goods type: either primaryTypeId alone, or primaryTypeId and
     * selectedTypeId joined by a comma.
     */
    private String goodsTypeFilter = "";
    /**
     * The fragment writes this activity's cart map, counters and total labels directly, so the
     * cast in onCreateView requires this host type.
     */
    private CyBusiOrderDishesActivity orderDishesActivity;
    private int shopId;

    /**
     * Static, so shared by every instance; names here line up index by index with the ids in
     * mCurrentSecTypeIds, and addCategory does nothing while the ids string is empty.
     */
    public static String mCurrentSecType="";
    public static String mCurrentSecTypeIds=""; //二级分类id
    /**
     * Non-null once the tab header is built; later addCategory calls skip rebuilding the tabs even
     * if the static strings have changed.
     */
    View headerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_wine_list_fragment, container, false);
        context = getContext();
        activity = getActivity();
        app = (MyApplication)activity.getApplication();
        orderDishesActivity = (CyBusiOrderDishesActivity)getActivity();
        // Falls back to shop id 0 when no shop id has been stored.
        shopId = AbSharedUtil.getInt(context, "bs_current_shop_id", 0);
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, so a login finished in LoginActivity is seen by the next cart
        // click.
        user = app.getLoginUser();
    }
    private void initRecyclerView(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BusiWineItemAdapter(activity, goodsList);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(context,
                1, 5, ContextCompat.getColor(context, R.color.dividerColor)));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    Object obj = view.getTag();
                    switch (view.getId()) {
                        case R.id.ibtn_subtract:
                            if (obj != null && obj instanceof Integer) {
                                // A null count is treated as 1, and the count never goes below 1;
                                // at 1 the user gets a toast instead.
                                int num = goodsList.get(position).getNum() == null ? 1 : goodsList.get(position).getNum();
                                if (num > 1) {
                                    --num;
                                    goodsList.get(position).setNum(num);
                                    // The row total is recomputed from the sell price, e.g. price
                                    // "12.5" with the count going from 3 to 2 gives 25.0; a null
                                    // price counts as 0.
                                    double  price = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());
                                    goodsList.get(position).setTotalAmount(price*num);
                                    CyBusiWineItemFragment.this.adapter.notifyDataSetChanged();
                                } else {
                                    AbToastUtil.showToast(activity, "最少选择一件商品");
                                }
                            }
                            break;
                        case R.id.ibtn_add:
                            if (obj != null && obj instanceof Integer) {
                                // Adding has no upper bound; the total again follows price × new
                                // count.
                                int num = goodsList.get(position).getNum() == null ? 1 : goodsList.get(position).getNum().intValue();
                                double  amount = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());
                                ++num;
                                goodsList.get(position).setNum(num);
                                goodsList.get(position).setTotalAmount(amount*num*1.0);
                                CyBusiWineItemFragment.this.adapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.layout_cart:
                            // Without a logged-in user the login screen opens and nothing is added
                            // to the cart.
                            if (user == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                FrtGoodsInfo cartItem = new FrtGoodsInfo();
                                FrtGoodsInfo goods = goodsList.get(position);
                                int num = goodsList.get(position).getNum() == null ? 1 : goodsList.get(position).getNum().intValue();
                                // Uses the stored row total if present, otherwise count × sell
                                // price, e.g. count 2 with sell price "30" and no total gives
                                // 60.0.
                                double  amount = goodsList.get(position).getTotalAmount() == null ? num * Double.parseDouble(goodsList.get(position).getSellPrice()) : goodsList.get(position).getTotalAmount().doubleValue();
                                if (num==1) {
                                    goods.setTotalAmount(amount);
                                }
                                // The host's running count and amount grow on every click, so
                                // adding the same row twice counts it twice.
                                orderDishesActivity.selectNum += num;
                                orderDishesActivity.totalAmount += amount;
                                cartItem.setId(goods.getId());
                                cartItem.setName(goods.getName());
                                cartItem.setPrice(goods.getPrice());
                                cartItem.setDescribe(goods.getDescribe());
                                cartItem.setCover(goods.getCover());
                                cartItem.setSellPrice(goods.getSellPrice());
                                cartItem.setUnit(goods.getUnit());
                                // Cart entries of type 1 are keyed by "1" followed by the goods
                                // id; the cart entry is a fresh object with fields copied from the
                                // row.
                                cartItem.setType(Integer.parseInt("1"));

                                // A new key takes this click's count; an existing entry gets it
                                // added, e.g. 2 already in the cart plus 3 gives 5.
                                if (orderDishesActivity.cartMap.get("1" + goods.getId()) == null) {
                                    cartItem.setNum(num);
                                } else {
                                    cartItem.setNum(orderDishesActivity.cartMap.get("1" + goods.getId()).getNum() + num);
                                }
                                cartItem.setAddtime(System.currentTimeMillis());
                                orderDishesActivity.cartMap.put("1" + goods.getId(), cartItem);
                                // 保存
                                orderDishesActivity.AddFrtGoodsInfo(context, user);
                                AbToastUtil.showToast(activity, "商品【" + goods.getName() + "】已添加到购物车！");
                                // The badge and amount labels are refreshed from the host totals
                                // changed above, with the amount formatted by
                                // ToolsUtil.doubleTrans2.
                                orderDishesActivity.tvWineNum.setText(orderDishesActivity.selectNum + "");
                                orderDishesActivity.tvWineAmount.setText(ToolsUtil.doubleTrans2(orderDishesActivity.totalAmount));
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) { }
        });
    }

    /**
     * Builds the tab header if needed, then makes the first id the primary type and the filter;
     * e.g. ids "7,12,15" give primaryTypeId "7" and filter "7", and page 1 is loaded in refresh
     * mode.
     */
    public void addCategory() {
        if (!"".equals(mCurrentSecTypeIds)) {
            buildCategoryHeader();
            String[] typeNames = mCurrentSecType.split(",");
            String[] typeIds = mCurrentSecTypeIds.split(",");

            if (typeIds.length > 0) {
                primaryTypeId = typeIds[0];
                goodsTypeFilter = primaryTypeId;
            }
            loadGoods(1, 1);
        }
    }

    @Override
    public void onClick(View view) {
        Object obj = view.getTag();
        switch (view.getId()) {
            case R.id.ibtn_subtract:
                if (obj != null && obj instanceof Integer) {
                    int pos = (int) obj;
                    int num = goodsList.get(pos).getNum();
                    if (num > 0) {
                        goodsList.get(pos).setNum(--num);
                        goodsList.get(pos).setPrice((pos*num) + "");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.ibtn_add:
                if (obj != null && obj instanceof Integer) {
                    int pos = (int) obj;
                    int num = goodsList.get(pos).getNum();
                    goodsList.get(pos).setNum(++num);
                    goodsList.get(pos).setPrice((pos*num) + "");
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Inflated only once; ids[i] is read for each name, so the ids string needs at least as many
     * entries as the names string.
     */
    private void buildCategoryHeader() {
        if (headerView == null) {
            headerView = activity.getLayoutInflater().inflate(R.layout.busi_goods_type_header, (ViewGroup)recyclerView.getParent(), false);
            String[] typeNames = mCurrentSecType.split(",");
            String[] typeIds = mCurrentSecTypeIds.split(",");
            if (typeNames.length > 0) {
                LinearLayout typeLayout = (LinearLayout)headerView.findViewById(R.id.layout_goods_type);
                typeLayout.removeAllViews();
                for (int i = 0; i < typeNames.length; i++) {
                    LinearLayout itemLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.select_goods_type_item2, null);
                    TextView tv = (TextView) itemLayout.findViewById(R.id.tv_goods_type_name);
                    tv.setText(typeNames[i].toString());
                    tv.setTag(typeIds[i]);
                    // The first tab starts highlighted, matching the first id being taken as the
                    // primary type in addCategory.
                    if (i == 0) {
                        tv.setTextColor(context.getResources().getColor(R.color.busiText1));
                    } else {
                        tv.setTextColor(context.getResources().getColor(R.color.gray));
                    }
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView tv = (TextView) view;
                            // Every tab is reset to gray, then the one whose tag equals the
                            // clicked id is highlighted; findViewWithTag returns the first match,
                            // so duplicate ids resolve to the first tab.
                            for (int i = 0; i < typeIds.length; i++) {
                                TextView tv_ = (TextView)typeLayout.findViewWithTag(typeIds[i]);
                                tv_.setTextColor(context.getResources().getColor(R.color.gray));
                                if (typeIds[i].equals(view.getTag().toString())) {
                                    tv_.setTextColor(context.getResources().getColor(R.color.busiText1));
                                    selectedTypeId = view.getTag().toString();
                                    // The tab labelled "全部" filters by the primary type alone; any
                                    // other tab gives e.g. "7,12", and page 1 is reloaded.
                                    if (!"全部".equals(tv.getText().toString())) {
                                        goodsTypeFilter = primaryTypeId + "," + selectedTypeId;
                                    } else {
                                        goodsTypeFilter = primaryTypeId;
                                    }
                                    loadGoods(1, 1);
                                }
                            }
                        }
                    });
                    typeLayout.addView(itemLayout);
                }
            }
            // Added to the adapter together with the one-time build, so the header is not stacked
            // again.
            adapter.addHeaderView(headerView);
        }
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return "酒水";
    }

    @Override
    public String getSelfTag() {
        return "BusiWineItemFragment";
    }

    /**
     * Before the view is created this reports that no scrolling is possible.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    /**
     * The parent hands the leftover fling distance to the list, which applies it only once the
     * list exists.
     */
    @Override
    public void onFlingOver(int y, long duration) {
        //如果Fragment中的recyclerView已经初始化了，回调给它处理
        if(recyclerView!=null){
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * Load-more is switched off during a refresh so the two requests don't overlap; the refresh
     * completion turns it back on.
     */
    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        loadGoods(1, 1);
    }

    /**
     * Pull-to-refresh is disabled while a page is loading and re-enabled in every completion path
     * of loadGoods except the token-check return.
     */
    @Override
    public void onLoadMoreRequested() {
        swipeRefreshLayout.setEnabled(false);
        loadGoods(2, currentPage + 1);
    }

    private void loadGoods(final int mode, int pageNo) {
        // No request is sent past the last page, e.g. totalPage 3 and currentPage 3 make pageNo 4;
        // after 200 ms the controls are restored and load-more is marked as ended.
        if (pageNo > totalPage) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mode == 1) {    //刷新
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {    //加载更多
                        swipeRefreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();  //没有更多了
                    }
                }
            }, 200);
        } else {
            // Pages hold 20 items; the whole request is encoded by MsgEncodeUtil into the single
            // "data" parameter.
            GetGoodsInfoListReq reqReq= new GetGoodsInfoListReq();
            reqReq.setBusiId(shopId);
            reqReq.setPageNo(pageNo);
            reqReq.setPageSize(20);
            reqReq.setGoodsType(goodsTypeFilter);

            OkHttpUtils.post()
                    .url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(reqReq))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        // A network failure restores the controls for the current mode, marks
                        // load-more as failed in mode 2, and shows a toast.
                        public void onError(Call call, Exception e, int id) {
                            if (mode == 1) {    //刷新
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {    //加载更多
                                swipeRefreshLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }

                        public void handleResponse(String response, int id) {
                            // An empty body counts as a failure, yet the controls are still
                            // restored below.
                            if (AbStrUtil.isEmpty(response)) {
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                            } else {
                                try {
                                    GetGoodsInfoListRes res = MsgEncodeUtil.msgObjDecode(response, GetGoodsInfoListRes.class);
                                    // When UserTokenCheck.check returns false, the method returns
                                    // before the mode-specific restore at its end.
                                    if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                        return;
                                    } else if (res.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    } else {
                                        List<FrtGoodsInfo> infoList = res.getList();
                                        // Page 1 replaces all data, so a refresh or tab change
                                        // drops earlier pages; a later page that comes back empty
                                        // ends load-more.
                                        if (pageNo == 1) {
                                            adapter.setNewData(infoList);
                                        } else {
                                            if(infoList == null || infoList.size() == 0) {
                                                adapter.loadMoreEnd();
                                            } else {
                                                adapter.addData(infoList);
                                                adapter.loadMoreComplete();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        // 与列表显示的数据保持一致，点击位置才能对应
                                        goodsList = adapter.getData();
                                        currentPage = pageNo;
                                        // A missing or non-positive page count from the server is
                                        // treated as a single page.
                                        if(res.getTotalPage() != null && res.getTotalPage() > 0) {
                                            totalPage = res.getTotalPage();
                                        } else {
                                            totalPage = 1;
                                        }
                                    }
                                } catch (Exception e) {
                                    adapter.loadMoreFail();
                                }
                            }
                            // Runs for every outcome except the token-check return; in mode 2 the
                            // load-more state set above is left as it is.
                            if (mode == 1) {    //刷新
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {    //加载更多
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }

                    });
        }
    }
}
