/*
 * Shows a shop's set-meal packages in a pull-to-refresh list, fetched from the server, where the
 * user can expand a package to see its goods or add it to the cart kept by the host activity. On
 * creation the fragment reads the current shop id from shared preferences, builds a progress
 * dialog and the list, then posts a GetPackageInfoListReq. The decoded response goes through
 * setPackageData, which builds package rows with goods sub-items and hands them to both the
 * adapter and the activity. Pull-to-refresh runs the same load with the refreshing flag set, so
 * the blocking dialog is skipped. The host must be CyBusiOrderDishesActivity, whose cart map,
 * counters and labels are written directly.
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
import com.selrano.paizhuli.activity.CyBusiOrderDishesActivity;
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

public class CyBusiWinePackageFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Logged-in user, reloaded in onResume; a null value sends cart clicks to the login screen
     * instead.
     */
    private User user;
    private Activity activity;
    private MyApplication application;
    private int shopId;
    private SweetAlertDialog progressDialog;
    private BusiWinePackageQuickAdapter adapter;
    /**
     * The adapter is built on this list, setPackageData clears and refills it, and the cart click
     * indexes into it by position.
     */
    private List<MultiItemEntity> packageItems = new ArrayList<>();
    private CyBusiOrderDishesActivity orderActivity;
    /**
     * Only onRefresh sets this, and only to true, so after the first pull every later load also
     * skips the progress dialog.
     */
    private boolean refreshing = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.busi_wine_list_fragment, container, false);
        context = getContext();
        activity = getActivity();
        // Both casts throw ClassCastException if the fragment is hosted by a different activity.
        application = (MyApplication) activity.getApplication();
        orderActivity = (CyBusiOrderDishesActivity)getActivity();

        // Falls back to 0 when no shop has been saved; that value is still sent as the busiId.
        shopId = AbSharedUtil.getInt(context, "bs_current_shop_id", 0);

        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        // Not cancelable, so the dialog closes only through the dismiss calls in the request
        // callbacks.
        progressDialog.setCancelable(false);

        initViews(rootView);
        // Starts loading as soon as the views exist; the dialog shows because refreshing is still
        // false here.
        loadPackages();

        return rootView;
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
        // Before onCreateView has run the list is null, and the fragment reports that it cannot
        // scroll.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // Hands the remaining fling distance to the list as a smooth scroll.
        if (recyclerView != null)
            recyclerView.smoothScrollBy(0, y);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a login finished in LoginActivity takes effect when the
        // user comes back.
        user = application.getLoginUser();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        refreshLayout =  (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BusiWinePackageQuickAdapter(context, packageItems);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        // Three columns; the lookup below reads its span count, so changing 3 changes how wide a
        // sub-item is.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager grid, int position) {
                // Sub items take one column, package rows span the full width
                switch (adapter.getItemViewType(position)) {
                    case 2:
                        return 1;
                    case 1:
                        return layoutManager.getSpanCount();
                }
                // Any view type other than 1 or 2 also spans all three columns.
                return layoutManager.getSpanCount();
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(context, R.color.dividerColor)));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Only package rows (type 1) toggle on a row click; taps on sub-item rows do
                // nothing.
                switch (adapter.getItemViewType(i)) {
                    case 1:
                        if (((BusiWinePackageItem) packageItems.get(i)).isExpanded()) {
                            adapter.collapse(i);
                        } else {
                            adapter.expand(i);
                        }
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int i) {
                super.onItemChildClick(adapter, view, i);
                try {
                    // A child click on a row that is not a package fails this cast, and the outer
                    // catch only prints the stack trace.
                    BusiWinePackageItem item = (BusiWinePackageItem) adapter.getData().get(i);
                    switch (view.getId()) {
                        case R.id.ll_package_info: // 展开和收缩
                            if (item.isExpanded()) {
                                adapter.collapse(i);
                            } else {
                                adapter.expand(i);
                            }
                            break;
                        case R.id.layout_cart: // 点击添加购物车
                            if (user == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                CyBusiWinePackageFragment.this.startActivity(intent);
                            } else {
                                FrtGoodsInfo goodsInfo = new FrtGoodsInfo();
                                BusiWinePackageItem tItem = (BusiWinePackageItem) packageItems.get(i);
                                // Example: num 2 and sellPrice "88.00" raise selectNum by 2 and
                                // totalAmount by 88.0; a price that won't parse throws before
                                // either changes.
                                int num = tItem.getNum();
                                double cartPrice = Double.parseDouble(tItem.getSellPrice());
                                orderActivity.selectNum += num;
                                orderActivity.totalAmount += cartPrice;

                                goodsInfo.setId(item.getId());
                                goodsInfo.setName(item.getName());
                                goodsInfo.setPrice(item.getPrice());
                                goodsInfo.setDescribe(item.getDescribe());
                                goodsInfo.setCover(item.getCover());
                                goodsInfo.setSellPrice(item.getSellPrice());
                                goodsInfo.setUnit(item.getUnit());
                                goodsInfo.setType(Integer.parseInt("0"));
                                // Cart keys are "0" plus the id, so package 15 is stored as "015".
                                // The first add stores the package's num, and each later add
                                // stores the previous count plus one.
                                if (orderActivity.cartMap.get("0" + tItem.getId()) == null) {
                                    goodsInfo.setNum(num);
                                } else {
                                    goodsInfo.setNum(orderActivity.cartMap.get("0" + tItem.getId()).getNum() + 1);
                                }
                                goodsInfo.setAddtime(System.currentTimeMillis());
                                // The new object replaces any earlier entry under the same key.
                                orderActivity.cartMap.put("0" + tItem.getId(), goodsInfo);

                                // Called only after the map has been updated, so the static helper
                                // sees this addition.
                                CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, user);
                                AbToastUtil.showToast(activity, "商品【" + item.getName() + "1】已添加到购物车！");
                                // Labels are set from the activity's running totals, not from this
                                // package alone.
                                orderActivity.tvWineNum.setText(orderActivity.selectNum + "");
                                orderActivity.tvWineAmount.setText(ToolsUtil.doubleTrans2(orderActivity.totalAmount));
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
    public void onClick(View v) {
    }

    private void setPackageData(List<FrtPackageInfo> packageInfos) {
        // Cleared first so that a refresh replaces the rows rather than appending to them.
        packageItems.clear();
        Map<Object, FrtPackageInfo> cartPackageMaps = new HashMap<>();

        for (FrtPackageInfo packageInfo: packageInfos) {
            // Only the empty string is trimmed, so the key is the id as text, e.g. "15"; every
            // package goes into this map, even those left out of the list.
            cartPackageMaps.put(packageInfo.getId() + "".trim(), packageInfo);
            BusiWinePackageItem f_item = new BusiWinePackageItem(packageInfo.getId(), packageInfo.getName(),
                    null, packageInfo.getOriginalPrice() + "", packageInfo.getSellPrice() + "",
                    packageInfo.getDescribe(), packageInfo.getCover(), 1);

            // A package with no goods gets no row, yet it is still passed to the activity through
            // the map.
            if (packageInfo != null && packageInfo.getGoodsInfos().size() > 0) {
                for (FrtGoodsInfo goods: packageInfo.getGoodsInfos()) {
                    f_item.addSubItem(new BusiWinePackageSubItem(goods.getId(), goods.getName(), goods.getUnit(),
                            goods.getPrice() + "", goods.getSellPrice() + "", goods.getDescribe(), goods.getCover(), goods.getNum()));
                }
                packageItems.add(f_item);
            }
        }
        // Gives the activity every fetched package, keyed by id string, for its own lookups.
        orderActivity.AddMapFrtPackageInfo(cartPackageMaps);

        adapter.setNewData(packageItems);
        adapter.notifyDataSetChanged();
        // Ends the swipe spinner once the list is rebuilt.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off while a refresh is in progress.
        adapter.setEnableLoadMore(false);
        refreshing = true;
        loadPackages();
    }

    private void loadPackages() {
        GetPackageInfoListReq msg = new GetPackageInfoListReq();
        msg.setBusiId(shopId);

        // The blocking dialog is shown only for loads not started by a pull, since the swipe
        // spinner already shows progress.
        if (!refreshing) {
            progressDialog.show();
        }

        // The encoded request is sent as a single "data" form field to the one server endpoint.
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(msg))
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure both indicators are stopped and the old rows stay in place.
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
            }

            public void handleResponse(String response, int id) {
                // An empty body is treated as a failure, with no decode attempted.
                if (AbStrUtil.isEmpty(response)) {
                    AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                    progressDialog.dismiss();
                } else {
                    try {
                        GetPackageInfoListRes res = MsgEncodeUtil.msgObjDecode(response, GetPackageInfoListRes.class);

                        // When the token check fails, this clears the dialog and spinner and
                        // returns at once.
                        if (!UserTokenCheck.check(activity, res.getRetCode())) {
                            progressDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                            return;
                        }
                        // A nonzero code shows the server's message and leaves the current list
                        // unchanged; zero rebuilds it.
                        if (res.getRetCode() != 0) {
                            AbToastUtil.showToast(context, res.getRetMsg());
                        } else {
                            List<FrtPackageInfo> packageInfos = res.getList();
                            setPackageData(packageInfos);
                        }
                    } catch (Exception e) {
                        // Decode errors and any exception thrown while building the list end up
                        // here, and control then reaches the shared cleanup below.
                        AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                    }
                }

                // Both indicators are stopped here on every path past the token check,
                // including decode failures.
                progressDialog.dismiss();
                refreshLayout.setRefreshing(false);
            }
        });
    }


}
