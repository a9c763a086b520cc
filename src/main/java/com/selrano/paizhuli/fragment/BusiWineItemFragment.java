/*
 * Shows a paged, pull-to-refresh list of type "1" goods for the shop whose id is kept in shared
 * preferences, and lets the user change a row's quantity and add it to the cart held by the host
 * BusiFuncWineActivity. onCreateView gathers context, login user and shop id, builds the list,
 * then loads page 1. A refresh reloads page 1, and load-more asks for currentPage + 1. loadData
 * posts an encoded request, then replaces or appends the adapter data, re-points goodsList at it
 * and updates currentPage and totalPage. Cart clicks change shared state on the host activity: its
 * counters, cartMap and labels.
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

/**
 * 业务模块-酒水单品
 */
public class BusiWineItemFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener{

    private Context context;
    private Activity activity;
    private MyApplication app;
    private BusiFuncWineActivity wineActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private BusiWineItemAdapter adapter;
    /**
     * Shop the list belongs to; read once in onCreateView and sent as the busi id of every
     * request.
     */
    private int shopId;
    /**
     * Row data indexed by adapter position in the click handlers; after each successful load it is
     * the adapter's own list.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<>();
    /**
     * Starts at 1 so the first loadData(…, 1) is not skipped by the pageNo > totalPage check;
     * replaced from each successful response.
     */
    private int totalPage = 1;
    /**
     * Last page loaded successfully; 0 before any load, so the first load-more asks for page 1.
     */
    private int currentPage = 0;
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_wine_list_fragment, container, false);
        context = this.getContext();
        activity = this.getActivity();
        app = (MyApplication)getActivity().getApplication();
        user = app.getLoginUser();
        // The cast means this fragment only works inside BusiFuncWineActivity, whose cart fields
        // the click handler writes to.
        wineActivity = (BusiFuncWineActivity)this.getActivity();
        // Falls back to shop id 0 when no shop has been stored.
        shopId = AbSharedUtil.getInt(context, "bs_current_shop_id", 0);
        initViews(view);
        // The first load goes through the refresh path (type 1), so it ends by stopping the
        // spinner and enabling load-more.
        loadData(1, 1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the login user so the cart call passes the current login, not the one captured
        // in onCreateView.
        user = app.getLoginUser();
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with goodsList; after loads, goodsList is set back to
        // adapter.getData() so both still refer to the same rows.
        adapter = new BusiWineItemAdapter(activity, goodsList);
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(context, R.color.dividerColor)));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    Object obj = view.getTag();
                    switch (view.getId()) {
                        case R.id.ibtn_add:
                            // The tag must be an Integer for the button to act, but the row is
                            // picked by the listener's position argument, not by the tag.
                            if (obj != null && obj instanceof Integer) {
                                // A null quantity counts as 1. Example: num null, sellPrice "12.5"
                                // gives num 2 and totalAmount 25.0.
                                int addNum = goodsList.get(position).getNum()==null?1:goodsList.get(position).getNum();
                                double unitPrice=goodsList.get(position).getSellPrice()==null?0:Double.parseDouble(goodsList.get(position).getSellPrice());
                                goodsList.get(position).setNum(addNum + 1);
                                goodsList.get(position).setTotalAmount((addNum + 1) * unitPrice);
                                BusiWineItemFragment.this.adapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.ibtn_subtract:
                            if (obj != null && obj instanceof Integer) {
                                int decNum = goodsList.get(position).getNum()==null?1:goodsList.get(position).getNum();
                                // Quantity never drops below 1. From 3 with price "10" it becomes
                                // 2 and 20.0; at 1 a toast is shown instead.
                                if (decNum > 1) {
                                    decNum--;
                                    double unitPrice=goodsList.get(position).getSellPrice()==null?0:Double.parseDouble(goodsList.get(position).getSellPrice());
                                    goodsList.get(position).setNum(decNum);
                                    goodsList.get(position).setTotalAmount(decNum*unitPrice);
                                    BusiWineItemFragment.this.adapter.notifyDataSetChanged();
                                } else {
                                    AbToastUtil.showToast(activity, "最少选择一件商品");
                                }
                            }
                            break;
                        case R.id.layout_cart:
                            // With no logged-in user on the host, the login screen opens and the
                            // break skips adding to the cart.
                            if(wineActivity.mUser==null) {
                                Intent intent=new Intent(context,LoginActivity.class);
                                startActivity(intent);
                                break;
                            }
                            // A new object carries only the fields the cart needs, so the cart
                            // entry is separate from the list row.
                            FrtGoodsInfo myFrtGoodsInfo=new FrtGoodsInfo();
                            FrtGoodsInfo frtGoodsInfo=goodsList.get(position);
                            int num=goodsList.get(position).getNum()==null?1:goodsList.get(position).getNum();
                            // Uses the row's stored total, or num × sellPrice when none is stored.
                            // Example: num 3, sellPrice "10", total null gives 30.0.
                            double totalAmount=goodsList.get(position).getTotalAmount()==null?num*Double.parseDouble(goodsList.get(position).getSellPrice()):goodsList.get(position).getTotalAmount();
                            // At quantity 1 the computed total is written back onto the row, since
                            // the +/- buttons may never have set it.
                            if(num==1) frtGoodsInfo.setTotalAmount(totalAmount);
                            // Running totals shown on the host's bar; each add raises them by this
                            // row's quantity and amount.
                            wineActivity.selectNum=wineActivity.selectNum+num;
                            wineActivity.totalAmount=wineActivity.totalAmount+totalAmount;
                            //添加必要的商品信息
                            myFrtGoodsInfo.setId(frtGoodsInfo.getId());
                            myFrtGoodsInfo.setName(frtGoodsInfo.getName());
                            myFrtGoodsInfo.setPrice(frtGoodsInfo.getPrice());
                            myFrtGoodsInfo.setDescribe(frtGoodsInfo.getDescribe());
                            myFrtGoodsInfo.setCover(frtGoodsInfo.getCover());
                            myFrtGoodsInfo.setSellPrice(frtGoodsInfo.getSellPrice());//销售价
                            myFrtGoodsInfo.setUnit(frtGoodsInfo.getUnit());//单位
                            myFrtGoodsInfo.setType(Integer.parseInt("1"));
                            // Cart keys are "1" (the goods type) plus the id. An existing entry's
                            // quantity is summed, e.g. 2 in cart plus 3 gives 5; the put replaces
                            // the entry and renews its add time.
                            if(wineActivity.cartMap.get("1"+frtGoodsInfo.getId())==null){
                                myFrtGoodsInfo.setNum(num);
                            }else{
                                myFrtGoodsInfo.setNum(wineActivity.cartMap.get("1"+frtGoodsInfo.getId()).getNum()+num);
                            }
                            myFrtGoodsInfo.setAddtime(System.currentTimeMillis());
                            wineActivity.cartMap.put("1"+frtGoodsInfo.getId(),myFrtGoodsInfo);
                            ((BusiFuncWineActivity)activity).AddFrtGoodsInfo(context,user);
                            AbToastUtil.showToast(activity, "商品【" + frtGoodsInfo.getName() + "】已添加到购物车！");
                            wineActivity.tvWineNum.setText(wineActivity.selectNum+"");
                            // The running total is formatted by ToolsUtil.doubleTrans2 before
                            // display.
                            wineActivity.tvWineAmount.setText(ToolsUtil.doubleTrans2(wineActivity.totalAmount));
                            break;
                    }
                }catch (Exception ex){
                    // Any exception, such as a sell price that is not a number, is printed and
                    // ends the click; changes made before the throw stay in place.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Acts on the same two button ids by the tag's position. It allows quantity to reach 0 and
     * writes position × quantity into the price string.
     */
    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        switch (v.getId()) {
            case R.id.ibtn_add:
                if (obj != null && obj instanceof Integer) {
                    int position = (Integer) obj;
                    int addNum = goodsList.get(position).getNum() + 1;
                    goodsList.get(position).setNum(addNum);
                    goodsList.get(position).setPrice(position*addNum+"");
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.ibtn_subtract:
                if (obj != null && obj instanceof Integer) {
                    int position = (Integer) obj;
                    int decNum = goodsList.get(position).getNum();
                    if (decNum > 0) {
                        decNum--;
                        goodsList.get(position).setNum(decNum);
                        goodsList.get(position).setPrice(position*decNum+"");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during a refresh so the two loads don't run together; loadData
        // turns it back on.
        adapter.setEnableLoadMore(false);
        loadData(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while a further page loads, and re-enabled on every
        // load-more path in loadData.
        swipeLayout.setEnabled(false);
        int pageIndex = currentPage + 1;//每次增加一页
        loadData(2, pageIndex);
    }


    @Override
    public CharSequence getTitle(Resources r) {
        return "酒水";
    }

    @Override
    public String getSelfTag() {
        return "BusiWineItemFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (recyclerView != null) {
            return recyclerView.canScrollVertically(direction);
        }
        return false;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 加载数据（type：1 刷新，2 加载更多）
     */
    private void loadData(final int type, final int pageNo) {
        // Past the last known page no request is sent. Example: totalPage 3 and currentPage 3 make
        // load-more ask for page 4, which ends load-more after 200 ms.
        if (pageNo > totalPage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Type 1 is a refresh: stop the spinner and re-enable load-more. Type 2
                    // re-enables swipe and marks the list as fully loaded.
                    if (type == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        swipeLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
        } else {
            GetGoodsInfoListReq goodsInfoListReq = new GetGoodsInfoListReq();
            goodsInfoListReq.setBusiId(shopId);
            goodsInfoListReq.setPageNo(pageNo);
            // Pages hold 20 items; goods type "1" selects the goods shown here.
            goodsInfoListReq.setPageSize(20);
            goodsInfoListReq.setGoodsType("1");
            //创建请求
            OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(goodsInfoListReq)).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network error the UI is restored for the request type; a failed
                    // load-more can be retried.
                    if (type == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);//开启加载更多
                    } else {
                        swipeLayout.setEnabled(true);
                        adapter.loadMoreFail();
                    }
                    AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                }

                public void handleResponse(String response, int id) {
                    // An empty body is treated as a failed load.
                    if (AbStrUtil.isEmpty(response)) {
                        AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                        adapter.loadMoreFail();
                    } else {
                        try {
                            GetGoodsInfoListRes res = MsgEncodeUtil.msgObjDecode(response, GetGoodsInfoListRes.class);
                            //检查用户登录状态
                            if (!UserTokenCheck.check(activity, res.getRetCode()))
                                return;
                            // A non-zero return code is a server-side failure; its message is
                            // shown.
                            if (res.getRetCode() != 0) {
                                AbToastUtil.showToast(context, res.getRetMsg());
                                adapter.loadMoreFail();
                            } else {
                                List<FrtGoodsInfo> goodsInfos = res.getList();
                                // Page 1 replaces the list. A later page that is empty ends
                                // load-more; otherwise it is appended.
                                if (pageNo == 1) {
                                    adapter.setNewData(goodsInfos);
                                } else {
                                    if (goodsInfos == null || goodsInfos.size() == 0) {
                                        adapter.loadMoreEnd();
                                    } else {
                                        adapter.addData(goodsInfos);
                                        adapter.loadMoreComplete();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // goodsList follows the adapter's data, which holds every page
                                // loaded so far; the item-click handlers index goodsList by
                                // adapter position.
                                goodsList = adapter.getData();
                                //更新分页信息
                                currentPage = pageNo;
                                // A missing or non-positive page count is treated as one page.
                                if (res.getTotalPage() != null && res.getTotalPage() > 0)
                                    totalPage = res.getTotalPage();
                                else
                                    totalPage = 1;
                            }
                        } catch (Exception ex) {
                            // A decode or processing error counts as a failed load-more.
                            adapter.loadMoreFail();
                        }
                    }
                    // Runs after every outcome except the early return, restoring the swipe and
                    // load-more state for the request type.
                    if (type == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        swipeLayout.setEnabled(true);
                    }
                }

            });
        }
    }

}
