/*
 * Shows a paged, server-loaded goods list inside the order-dishes screen, with a header row of
 * sub-category tabs, per-row quantity buttons and an add-to-cart action. addCategory reads the
 * static category strings, builds the header once and requests page 1. Swipe-to-refresh, load-more
 * and tab clicks all go through loadGoods. loadGoods posts a paged request and, on a good reply,
 * replaces or extends the adapter data and updates currentPage and totalPages. Cart actions write
 * into the hosting activity's cartMap, selectNum and totalAmount, so this fragment must be
 * attached to a CyBusiOrderDishesActivity.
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

import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.CyBusiOrderDishesActivity;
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

public class CyBusiWineDishesFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Host activity cast from getActivity(); the cart map, running totals and the two cart summary
     * TextViews are read and written through it.
     */
    private CyBusiOrderDishesActivity orderActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BusiWineSnacksAdapter adapter;
    private Context context;
    private Activity activity;
    private MyApplication app;
    /**
     * Rows the click handlers index by position; after each successful load it is reassigned to
     * the adapter's own list.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<>();
    /**
     * Page count from the last good reply, kept at least 1; a request for a page beyond it is
     * never sent.
     */
    private int totalPages = 1;
    /**
     * Last page loaded; load-more asks for currentPage + 1.
     */
    private int currentPage = 0;
    private User user;
    private int shopId;
    private String topTypeId = "";  //一级分类ID
    private String selectedTypeId = "";
    /**
     * Type filter sent with each request: either the top-level id alone or "top,sub".
     */
    private String goodsType = "";  //商品分类
    private View headerView;
    /**
     * Comma-separated sub-category names, set from outside before addCategory; entry i pairs with
     * entry i of mCurrentSecTypeIds.
     */
    public static String mCurrentSecType = "";
    public static String mCurrentSecTypeIds = "";
    private SweetAlertDialog loadingDialog;
    /**
     * True until a load succeeds, so only the first load (or the first after an error) shows the
     * blocking progress dialog.
     */
    private boolean showLoading = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_wine_list_fragment, container, false);
        context = getContext();
        activity = getActivity();
        app = (MyApplication) activity.getApplication();
        orderActivity = (CyBusiOrderDishesActivity) getActivity();
        // Shop id stored in shared preferences; 0 is used when none is stored, and it is sent as
        // the busiId of every request.
        shopId = AbSharedUtil.getInt(context, "bs_current_shop_id", 0);
        initViews(view);
        // One dialog is built here and reused; on a failed load the same instance is turned into
        // an error alert, not replaced.
        loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login user is re-read on every resume, so returning from LoginActivity picks up a
        // user who has just signed in.
        user = this.app.getLoginUser();
    }

    private void initViews(View view){
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with the goodsList instance, but setNewData and addData later change
        // what the adapter holds, which is why goodsList is reassigned after loading.
        adapter = new BusiWineSnacksAdapter(activity, goodsList);
        adapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(context, R.color.dividerColor)));
        // Only child clicks are handled: the minus, plus and cart views of each row; a click on
        // the row itself does nothing.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    // Any exception in this handler, such as a bad position or an unparsable
                    // price, is caught below and only printed.
                    FrtGoodsInfo goodsInfo = (FrtGoodsInfo) adapter.getData().get(position);
                    Object tag = view.getTag();
                    switch (view.getId()) {
                        case R.id.ibtn_subtract:
                            // A click is ignored unless the view carries an Integer tag.
                            if (tag == null || !(tag instanceof Integer)) {
                                break;
                            }
                            // A null count counts as 1. Example: count 3, sellPrice "12.5" gives
                            // count 2 and total 25.0.
                            int subNum = 1;
                            if (goodsList.get(position).getNum() == null) {
                                subNum = 1;
                            } else {
                                subNum = goodsList.get(position).getNum();
                            }
                            // The count never drops below 1; at 1 the user gets a toast and the
                            // row is unchanged.
                            if (subNum > 1) {
                                subNum = subNum - 1;
                                double price = goodsList.get(position).getSellPrice() == null ? 0.0 : Double.parseDouble(goodsList.get(position).getSellPrice());
                                goodsList.get(position).setNum(subNum);
                                goodsList.get(position).setTotalAmount(price * subNum);
                                CyBusiWineDishesFragment.this.adapter.notifyDataSetChanged();
                            } else {
                                AbToastUtil.showToast(activity, "最少选择一件商品");
                            }
                            break;
                        case R.id.ibtn_add:
                            if (tag != null && tag instanceof Integer) {
                                // Count starts at 1 when unset and price at 0 when sellPrice is
                                // null. Example: null count and price "8" give count 2, total
                                // 16.0.
                                int n = 1;
                                double total = 0;
                                if (goodsList.get(position).getNum() != null) {
                                    n = goodsList.get(position).getNum();
                                }
                                if (goodsList.get(position).getSellPrice() != null) {
                                    total = Double.parseDouble(goodsList.get(position).getSellPrice());
                                }
                                n += 1;
                                goodsList.get(position).setNum(n);
                                goodsList.get(position).setTotalAmount(total * n);
                                CyBusiWineDishesFragment.this.adapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.layout_cart:
                            // Adding to the cart needs a logged-in user; without one LoginActivity
                            // opens and nothing is added.
                            if(user == null){
                                Intent intent =new Intent(context,LoginActivity.class);
                                startActivity(intent);
                                break;
                            }
                            FrtGoodsInfo cartItem = new FrtGoodsInfo();
                            FrtGoodsInfo goods = goodsList.get(position);
                            int n;
                            double total;
                            if (goodsList.get(position).getNum() == null) {
                                n = 1;
                            } else {
                                n = goodsList.get(position).getNum();
                            }
                            // A row never touched by plus or minus has no totalAmount, so the
                            // total is derived as sellPrice times count.
                            if (goodsList.get(position).getTotalAmount() == null) {
                                total = Double.parseDouble(goodsList.get(position).getSellPrice()) * n;
                            } else {
                                total = goodsList.get(position).getTotalAmount();
                            }
                            if (n == 1) {
                                goods.setTotalAmount(total);
                            }
                            // The activity's running count and amount grow by this row's count and
                            // total on every tap, so the same row added twice is counted twice.
                            orderActivity.selectNum = orderActivity.selectNum + n;
                            orderActivity.totalAmount += total;
                            cartItem.setId(goods.getId());
                            cartItem.setName(goods.getName());
                            cartItem.setPrice(goods.getPrice());
                            cartItem.setDescribe(goods.getDescribe());
                            cartItem.setCover(goods.getCover());
                            cartItem.setSellPrice(goods.getSellPrice());
                            cartItem.setUnit(goods.getUnit());
                            // Type 2 marks these goods, matching the "2" prefix used in the cart
                            // key below.
                            cartItem.setType(Integer.parseInt("2"));
                            // The cart key is "2" followed by the goods id, so goods with id 7 use
                            // key "27". If that key is already present, the new count is the
                            // stored count plus n: 2 stored plus 3 gives 5.
                            if (orderActivity.cartMap.get("2" + goods.getId()) == null) {
                                cartItem.setNum(n);
                            } else {
                                cartItem.setNum(orderActivity.cartMap.get("2" + goods.getId()).getNum() + n);
                            }
                            goodsInfo.setAddtime(System.currentTimeMillis());
                            orderActivity.cartMap.put("2" + goods.getId(), cartItem);
                            // Runs after the new entry is put in cartMap, and before the summary
                            // views are refreshed.
                            CyBusiOrderDishesActivity.AddFrtGoodsInfo(context , user);
                            AbToastUtil.showToast(activity, "商品【" + goods.getName() + "】已添加到购物车！");
                            orderActivity.tvWineNum.setText("" + orderActivity.selectNum);
                            // The amount label shows totalAmount formatted through
                            // ToolsUtil.doubleTrans2.
                            orderActivity.tvWineAmount.setText(ToolsUtil.doubleTrans2(orderActivity.totalAmount));
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 添加商品一级分类
     */
    public void addCategory() {
        // Nothing happens while no sub-category ids are set. Example: ids "5,8,9" make "5" the
        // top-level id and the filter, then page 1 is loaded.
        if (!"".equals(mCurrentSecTypeIds)) {
            initHeader();
            String[] typeNames = mCurrentSecType.split(",");
            String[] typeIds = mCurrentSecTypeIds.split(",");
            if (typeIds.length > 0) {
                topTypeId = typeIds[0];
                goodsType = topTypeId;
            }
            loadGoods(1, 1);
        }
    }
    /**
     * 添加二级列表
     */
    private void initHeader(){
        // The header is built only once; later calls keep the tabs from the first build, even if
        // the static strings have changed.
        if (headerView == null) {
            headerView = getActivity().getLayoutInflater().inflate(R.layout.busi_goods_type_header,(ViewGroup)recyclerView.getParent(), false);
            // Names and ids are split in parallel, so the names string must have at least as many
            // entries as the ids string.
            String[] typeNames = mCurrentSecType.split(",");
            final String[] typeIds = mCurrentSecTypeIds.split(",");
            if (typeIds.length > 0) {
                final LinearLayout typeLayout = (LinearLayout) headerView.findViewById(R.id.layout_goods_type);
                typeLayout.removeAllViews();
                for (int i = 0; i<typeIds.length; i++) {
                    LinearLayout colorLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.select_goods_type_item2, null);
                    TextView name = (TextView) colorLayout.findViewById(R.id.tv_goods_type_name);
                    name.setText(typeNames[i].toString());
                    name.setTag(typeIds[i]);
                    // The first tab starts highlighted, matching the top-level-only filter that
                    // addCategory sets.
                    if (i == 0) {
                        name.setTextColor(context.getResources().getColor(R.color.busiText1));
                    } else {
                        name.setTextColor(context.getResources().getColor(R.color.gray));
                    }
                    name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView cenText = (TextView) v;
                            // Every tab is found by its id tag and greyed, then only the clicked
                            // one is recoloured and reloaded, so exactly one tab stays
                            // highlighted.
                            for (int i = 0; i < typeIds.length; i++) {
                                // 颜色
                                TextView cenText1 = (TextView) typeLayout.findViewWithTag(typeIds[i]);
                                cenText1.setTextColor(context.getResources().getColor(R.color.gray));
                                if (typeIds[i].equals(cenText.getTag().toString())) {
                                    cenText1.setTextColor(context.getResources().getColor(R.color.busiText1));
                                    selectedTypeId = cenText.getTag().toString();
                                    // A tab whose text is "全部" clears the sub filter. Any other
                                    // tab gives e.g. "5,8" for top 5 and sub 8.
                                    if(!"全部".equals(cenText.getText().toString())){
                                        goodsType = topTypeId + "," + selectedTypeId;
                                    }else{
                                        goodsType = topTypeId;
                                    }
                                    loadGoods(1, 1);
                                }
                            }
                        }
                    });
                    typeLayout.addView(colorLayout);
                }
            }
            adapter.addHeaderView(headerView);
        }
    }
    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, which replaces the list in handleResponse.
        adapter.setEnableLoadMore(false); //这里的作用是防止下拉刷新的时候还可以上拉加载
        loadGoods(1, 1);
    }
    @Override
    public void onLoadMoreRequested() {
        // Swipe-to-refresh stays off while a next page loads; handleResponse or onError turns it
        // back on.
        refreshLayout.setEnabled(false);
        loadGoods(2, currentPage + 1);
    }
    @Override
    public CharSequence getTitle(Resources resources) {
        return "菜品";
    }
    @Override
    public String getSelfTag() {
        return "BusiWineSnacksFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports no scroll while the list view has not been created yet.
        return (recyclerView != null && recyclerView.canScrollVertically(direction));
    }
    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // The remaining fling distance y is passed on to the list as a smooth scroll.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 加载菜品列表
     *
     * @param loadType 1 下拉刷新, 2 上拉加载
     * @param pageNo   当前页数
     */
    private void loadGoods(final int loadType, final int pageNo) { //请求数据

        // The progress dialog shows only while showLoading is true.
        if(showLoading){
            loadingDialog.show();
        }
        // Past the last page no request is sent; after 200 ms the refresh or load-more state is
        // reset. Example: totalPages 3 and currentPage 3 make load-more ask for page 4, which ends
        // load-more.
        if (pageNo > totalPages) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadType == 1) {
                        refreshLayout.setRefreshing(false);  //数据加载完毕,就让控件停止刷新.
                        adapter.setEnableLoadMore(true);   //数据加载完毕就开启上拉加载
                    } else {
                        refreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();  //不再加载更多
                    }
                }
            }, 200);
        } else {
            // 开始查询数据
            GetGoodsInfoListReq req = new GetGoodsInfoListReq();
            req.setBusiId(shopId);
            req.setPageNo(pageNo);
            // Pages hold 20 items.
            req.setPageSize(20);
            req.setGoodsType(goodsType);
            // 请求的数据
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
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Reset depends on the trigger: a refresh stops the spinner and turns
                            // load-more back on, while a load-more turns swiping back on and marks
                            // the load as failed.
                            if (loadType == 1) {
                                refreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {
                                refreshLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            // The progress dialog becomes an error alert; confirming it closes the
                            // whole activity.
                            loadingDialog.setTitleText("温馨提示")
                                    .setContentText("数据加载失败，请确保连接网络。")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            // The next load shows the progress dialog again.
                            showLoading=true;
                        }

                        public void handleResponse(String response, int id) {
                            // An empty reply is handled like a network failure; the dialog becomes
                            // an error alert and confirming it closes the activity.
                            if (AbStrUtil.isEmpty(response)) {
                                loadingDialog.setTitleText("温馨提示")
                                        .setContentText("数据加载失败，请稍后再试。")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                activity.finish();
                                            }
                                        })
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                adapter.loadMoreFail();
                                showLoading=true;
                            } else {
                                try {
                                    // 解析应答数据
                                    GetGoodsInfoListRes res = (GetGoodsInfoListRes) MsgEncodeUtil.msgObjDecode(response, GetGoodsInfoListRes.class);
                                    // When the token check fails, the dialog is closed and
                                    // handling of this response stops here.
                                    if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                        loadingDialog.dismiss();
                                        return;
                                    }
                                    // A non-zero code shows the server's message; the list and
                                    // paging state stay as they were.
                                    if (res.getRetCode().intValue() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    } else {
                                        // 处理列表数据
                                        List<FrtGoodsInfo> list = res.getList();

                                        // Page 1 replaces all rows. Later pages are appended, and
                                        // an empty later page ends load-more.
                                        if (pageNo == 1) {
                                            adapter.setNewData(list);
                                        } else {
                                            if (list == null || list.size() == 0) {
                                                adapter.loadMoreEnd();
                                            } else {
                                                adapter.addData(list);
                                                adapter.loadMoreComplete();
                                            }
                                        }

                                        adapter.notifyDataSetChanged();
                                        // goodsList follows the adapter data, which holds every
                                        // loaded page. The click handlers above index into this list.
                                        goodsList = adapter.getData();
                                        currentPage = pageNo;
                                        // A missing or non-positive page count is stored as 1, so
                                        // load-more stops after the first page.
                                        if (res.getTotalPage() != null && res.getTotalPage() > 0) {
                                            totalPages = res.getTotalPage();
                                        } else {
                                            totalPages = 1;
                                        }
                                    }
                                } catch (Exception e) {
                                    // A decode or handling error only marks load-more as failed;
                                    // the dialog is still dismissed below.
                                    adapter.loadMoreFail();
                                }
                                loadingDialog.dismiss();
                                // Once a reply is handled, later loads run without the blocking
                                // dialog.
                                showLoading = false;
                            }
                            // This reset runs for every reply, empty or not, so the refresh
                            // spinner or the disabled swipe never stays stuck.
                            if (loadType == 1) {
                                refreshLayout.setRefreshing(false);  //数据加载完毕,就让控件停止刷新.
                                adapter.setEnableLoadMore(true);   //数据加载完毕就开启上拉加载
                            } else {
                                refreshLayout.setEnabled(true);
                            }

                        }
                    });
        }
    }
}
