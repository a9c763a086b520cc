/*
 * Fetches the current shop's drink packages from the server, shows them as expandable rows with
 * their goods as child rows, and adds a tapped package to the host activity's shopping cart.
 * onCreateView reads the shop id and login user, builds the progress dialog, wires the list in
 * initViews and starts loadPackages. loadPackages posts an encoded request, and its callback
 * decodes the reply, checks the token and return code, and passes the list to showPackages.
 * showPackages refills the items list that the adapter and the click handlers share by position,
 * and hands an id-keyed package map to the activity. Cart taps change the activity's selectNum,
 * totalAmount and cartMap and refresh its labels.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiFuncWineActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.adapter.BusiWinePackageQuickAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.BusiWinePackageItem;
import com.selrano.paizhuli.model.BusiWinePackageSubItem;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.FrtPackageInfo;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.GetPackageInfoListReq;
import com.selrano.paizhuli.net.msg.GetPackageInfoListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Hosted by BusiFuncWineActivity, whose fields and methods it reads and changes directly. The
 * scroll hooks below let BaseScrollFragment pass vertical scroll and fling on to the list.
 */
public class BusiWinePackageFragment extends BaseScrollFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Context context;
    private MyApplication app;
    private Activity activity;
    private BusiWinePackageQuickAdapter adapter;
    private BusiFuncWineActivity wineActivity;
    private SweetAlertDialog progressDialog;

    /**
     * Read from shared preferences in onCreateView; it is 0 when no shop id has been stored, and
     * it is sent as the request's busi id.
     */
    private int shopId;
    private User user;
    /**
     * The same list instance is given to the adapter and indexed by the click handlers, so row
     * positions must match indexes in this list.
     */
    private List<MultiItemEntity> items = new ArrayList<>();
    /**
     * Set by onRefresh so that a pull-to-refresh load shows only the swipe spinner and not the
     * blocking progress dialog.
     */
    private boolean refreshing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_wine_list_fragment, container, false);
        context = getContext();
        activity = getActivity();
        // These casts need the host to be a BusiFuncWineActivity inside a MyApplication; any other
        // host throws ClassCastException here.
        app = (MyApplication)activity.getApplication();
        user = app.getLoginUser();
        wineActivity = (BusiFuncWineActivity)getActivity();

        // 当前店铺ID
        shopId = AbSharedUtil.getInt(context, "bs_current_shop_id", 0);

        // 加载动画
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        progressDialog.setCancelable(false);

        // The dialog has to exist before this point, because loadPackages shows it at once.
        initViews(view);

        // The first load runs with refreshing false, so the progress dialog is shown.
        loadPackages();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 当前用户信息
        user = app.getLoginUser();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_list);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BusiWinePackageQuickAdapter(context, items);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        // This grid manager only serves the span lookup; rows of view type 2 take one of its three
        // spans and every other row takes all three, e.g. a type 1 package row returns 3.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return adapter.getItemViewType(position) == 2 ?
                        1 : layoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(context, R.color.dividerColor)));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                int type = adapter.getItemViewType(position);
                // Tapping a package row (type 1) toggles it between showing and hiding its goods
                // rows.
                if (type == 1) {
                    if (((BusiWinePackageItem) items.get(position)).isExpanded()) {
                        adapter.collapse(position);
                    } else {
                        adapter.expand(position);
                    }
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    // Casts the tapped row to a package; on any other row the cast throws and the
                    // catch below swallows it.
                    BusiWinePackageItem item = (BusiWinePackageItem) adapter.getData().get(position);
                    switch (view.getId()) {
                        case R.id.layout_cart:{
                            // 检查当前用户登录状态
                            if (wineActivity.mUser == null) {
                                Intent i = new Intent(context, LoginActivity.class);
                                startActivity(i);
                                return;
                            }
                            // 封装加入购物车信息
                            FrtGoodsInfo info = new FrtGoodsInfo();
                            BusiWinePackageItem parentItem = (BusiWinePackageItem) items.get(position);
                            // Example: a package with num 2 and sell price "38.00" raises
                            // selectNum by 2 and totalAmount by 38.0; a sell price that is not
                            // numeric throws and ends in the catch.
                            int number = parentItem.getNum();
                            // 累加统计选中的购物车商品数量和总额
                            double price = Double.parseDouble(parentItem.getSellPrice());
                            wineActivity.selectNum = wineActivity.selectNum + number;
                            wineActivity.totalAmount = wineActivity.totalAmount + price;

                            info.setId(item.getId());
                            info.setName(item.getName());
                            info.setPrice(item.getPrice());
                            info.setDescribe(item.getDescribe());
                            info.setCover(item.getCover());
                            info.setSellPrice(item.getSellPrice());
                            info.setUnit(item.getUnit());
                            info.setType(Integer.parseInt("0"));

                            // 购物车中商品总数量
                            if (wineActivity.cartMap.get("0" + parentItem.getId()) == null) {
                                info.setNum(number);
                            }else {
                                info.setNum(wineActivity.cartMap.get("0" + parentItem.getId()).getNum() + 1);
                            }

                            info.setAddtime(System.currentTimeMillis());
                            // put replaces any earlier entry with the same key, so each package
                            // keeps a single cart entry; the activity is then told to record the
                            // cart for this user.
                            wineActivity.cartMap.put("0" + parentItem.getId(), info);
                            ((BusiFuncWineActivity) activity).AddFrtGoodsInfo(context, user);
                            AbToastUtil.showToast(activity, "商品【" + item.getName() + "1】已添加到购物车！");

                            // 根据当前选中的商品数量和总价动态修改页面显示
                            wineActivity.tvWineNum.setText(wineActivity.selectNum + "");
                            // Both labels are redrawn from the activity's running totals, and the
                            // amount is formatted by doubleTrans2.
                            wineActivity.tvWineAmount.setText(ToolsUtil.doubleTrans2(wineActivity.totalAmount));
                            break;
                        }case R.id.ll_package_info: {
                            // 展开或者收起套餐信息
                            if (item.isExpanded()) {
                                adapter.collapse(position);
                            } else {
                                adapter.expand(position);
                            }
                            break;
                        }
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
    public void onClick(View v) {

    }

    /**
     * Rebuilds items from the server list: each package becomes a type 1 parent row with one child
     * row per goods entry. A package with no goods is still put in the map, but it gets no row.
     */
    private void showPackages(List<FrtPackageInfo> list) {
        items.clear();
        Map<Object, FrtPackageInfo> map = new HashMap<>();
        for(FrtPackageInfo info : list) {
            // Appending the empty string turns the id into a string key, e.g. id 7 gives "7".
            map.put(info.getId() + "".trim(), info);
            BusiWinePackageItem item = new BusiWinePackageItem(info.getId(), info.getName(), null,
                    info.getOriginalPrice() + "", info.getSellPrice() + "", info.getDescribe(), info.getCover(),
                    1);
            // getGoodsInfos() must not be null here, or this line throws.
            if (info != null && info.getGoodsInfos().size() > 0) {
                for(FrtGoodsInfo i : info.getGoodsInfos()) {
                    item.addSubItem(new BusiWinePackageSubItem(i.getId(), i.getName(),i.getUnit(), i.getPrice() + "",
                            i.getSellPrice() + "", i.getDescribe(), i.getCover(), i.getNum()));
                }
                items.add(item);
            }
        }
        ((BusiFuncWineActivity)activity).AddMapFrtPackageInfo(map);
        adapter.setNewData(items);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Load-more stays off while a pull-to-refresh reload is running.
        adapter.setEnableLoadMore(false);
        refreshing = true;
        loadPackages();
    }
    @Override
    public CharSequence getTitle(Resources r) {
        return "套餐";
    }

    @Override
    public String getSelfTag() {
        return "BusiWinePackageFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports false until initViews has created the list.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Passes the leftover fling distance on to the list as a smooth scroll.
            recyclerView.smoothScrollBy(0, y);
        }
    }

    private void loadPackages() {
        // The request carries only the shop id; MsgEncodeUtil encodes it into the "data" form
        // field that is posted to SERVER_URL.
        GetPackageInfoListReq msg = new GetPackageInfoListReq();
        msg.setBusiId(shopId);
        if (!refreshing) {
            progressDialog.show();
        }
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data",MsgEncodeUtil.msgObjEncode(msg))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        this.handleResponse(response ,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure clears both the spinner and the dialog and leaves the
                        // list as it was.
                        swipeRefreshLayout.setRefreshing(false);
                        progressDialog.dismiss();
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    public void handleResponse(String data , int id) {
                        // An empty body shows a toast and then reaches the common cleanup at the
                        // end of this method.
                        if (AbStrUtil.isEmpty(data)) {
                            AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                            progressDialog.dismiss();
                        } else {
                            try {
                                GetPackageInfoListRes msg = MsgEncodeUtil.msgObjDecode(data, GetPackageInfoListRes.class);
                                // When the token check fails, this clears the dialog and spinner
                                // and returns at once.
                                if (!UserTokenCheck.check(activity, msg.getRetCode())){
                                    progressDialog.dismiss();
                                    swipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                // A nonzero return code shows the server's message and leaves the
                                // list unchanged; only code 0 redraws it.
                                if (msg.getRetCode() != 0) {
                                    AbToastUtil.showToast(context, msg.getRetMsg());
                                } else {
                                    List<FrtPackageInfo> packageInfoList = msg.getList();
                                    showPackages(packageInfoList);
                                }
                            } catch(Exception e) {
                                // Any exception from decoding or from building the rows gives the
                                // same generic toast.
                                AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                            }
                        }

                        // 隐藏进度加载框
                        progressDialog.dismiss();
                        // 结束套餐加载
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
