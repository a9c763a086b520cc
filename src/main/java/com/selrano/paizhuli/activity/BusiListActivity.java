/*
 * Shows a pull-to-refresh, paged list of businesses for the current service area, with a tappable
 * advertisement header above the rows. onResume and pull-to-refresh both call loadData for page 1,
 * and the adapter's load-more callback asks for currentPage + 1. The request callback either
 * replaces the adapter's data (page 1) or appends to it, then updates currentPage and totalPages.
 * The swipe gesture and load-more are switched off against each other while one runs and switched
 * back on when loadData finishes. Tapping a row saves the chosen shop in shared preferences and
 * opens a detail screen chosen by its business type.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiListAdapter;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtBusinessInfo;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.GetBusinessInfoListReq;
import com.selrano.paizhuli.net.msg.GetBusinessInfoListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 商户列表。
 */
public class BusiListActivity extends AbBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Both context and activity point to this instance; they are used inside anonymous listeners
     * and callbacks, where this would refer to the inner object.
     */
    private Context context;
    private Activity activity;
    private MyApplication app;

    private ImageButton backButton;

    private TextView titleView;

    private RecyclerView listView;

    private SwipeRefreshLayout refreshLayout;
    private BusiListAdapter adapter;

    private User user;
    private ImageView advImage;
    private SweetAlertDialog progressDialog;
    private LinearLayout noShopLayout, shopListLayout;

    /**
     * Initial, empty list handed to the adapter at construction; loaded pages reach the adapter
     * through setNewData and addData, not through this field.
     */
    private List<FrtBusinessInfo> shops = new ArrayList<FrtBusinessInfo>();

    /**
     * Paging state: currentPage stays 0 until the first successful response and is then set to the
     * page just parsed; totalPages starts at 1 and is later replaced by the server's total page
     * count.
     */
    private int totalPages = 1;
    private int currentPage = 0;

    private String adImageUrl = MyConstant.IMAGE_URL + "/bs/htyz_ad.jpg";
    private String adWebUrl = MyConstant.WEB_URL + "htyz_ad.html";

    /**
     * The progress dialog is shown here before any data is requested and cannot be cancelled by
     * the user; the request callbacks in loadData dismiss it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android版本是Lollipop或者更高
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android状态栏变色
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.swipe_refresh_layout_list_top_activity);
        context = this;
        activity = this;
        app = (MyApplication) activity.getApplication();
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        initViews();
    }

    /**
     * Runs after onCreate and again on every return to this screen, so page 1 is requested each
     * time, for example after coming back from a shop's detail page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user = app.getLoginUser();
        this.loadData(1, 1);
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText("商家列表");

        // These two layouts are toggled after page 1 loads: an empty first page shows noShopLayout
        // and hides the list.
        noShopLayout = (LinearLayout) findViewById(R.id.layout_no_shop);
        shopListLayout = (LinearLayout) findViewById(R.id.layout_shop_list);

        // 列表
        listView = (RecyclerView) findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        listView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new BusiListAdapter(activity, shops);
        listView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this);
        // Must follow setAdapter, because the header is added through the adapter and inflated
        // against the list's parent.
        addAdvHeader();

        // 添加分割线
        listView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL,
                2, ContextCompat.getColor(context, R.color.dividerColor)));

        listView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked shop is read from the adapter's current data, which holds whatever
                // pages loadData has set or appended.
                FrtBusinessInfo busiInfo = (FrtBusinessInfo) adapter.getData().get(position);
                Intent intent = null;
                // busiType "1" opens BusiInfoActivity and "3" opens CyBusiInfoActivity. Any other
                // value, "2" included, shows the error toast.
                if ("1".equals(busiInfo.getBusiType())) {
                    intent = new Intent(activity, BusiInfoActivity.class);
                } else if ("2".equals(busiInfo.getBusiType())) {
                    AbToastUtil.showToast(context, "商家信息错误。");
                    return;
                } else if ("3".equals(busiInfo.getBusiType())) {
                    intent = new Intent(activity, CyBusiInfoActivity.class);
                } else {
                    AbToastUtil.showToast(context, "商家信息错误。");
                    return;
                }
                // The shop's name, id and intro are saved under the bs_current_shop keys before
                // the detail screen starts; the id is also passed as the busiId extra.
                AbSharedUtil.putString(context, "bs_current_shop", busiInfo.getName());
                AbSharedUtil.putInt(context, "bs_current_shop_id", busiInfo.getId());
                AbSharedUtil.putString(context, "bs_current_shop_intro", busiInfo.getIntro());
                intent.putExtra("busiId", busiInfo.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 添加头部广告。
     */
    private void addAdvHeader() {
        // The parent is given so the header's layout parameters resolve; attachToRoot is false
        // because the adapter places the header itself.
        View headerView = activity.getLayoutInflater().inflate(R.layout.busi_list_header,
                ((ViewGroup) listView.getParent()), false);
        advImage = (ImageView) headerView.findViewById(R.id.header_iv_adv);
        // Any exception while starting the image load is ignored, so the header is still added;
        // the placeholder shows while loading and the failure image if the load fails.
        try {
            PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(adImageUrl))
                    .placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture_failed)
                    .into(advImage);
        } catch (Exception e) {
        }

        // The header image shares onClick with the back button and is told apart by its id.
        advImage.setOnClickListener(this);
        adapter.addHeaderView(headerView);
    }

    /**
     * 下拉刷新操作。
     */
    @Override
    public void onRefresh() {
        // Load-more is off while a refresh runs so the two do not fire at once; loadData turns it
        // back on when the refresh ends.
        adapter.setEnableLoadMore(false);
        loadData(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // The swipe gesture is disabled during load-more and re-enabled when loadData finishes.
        refreshLayout.setEnabled(false);
        loadData(2, currentPage + 1);
    }

    /**
     * The back button closes the screen; the advertisement opens ShowWebActivity with a title and
     * adWebUrl as extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.header_iv_adv:
                Intent intent = new Intent(context, ShowWebActivity.class);
                intent.putExtra("title", "示例商户");
                intent.putExtra("webUrl", adWebUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * type is 1 for a refresh and 2 for load-more; pageNo is the page to request. Example: with
     * currentPage 2 and totalPages 3, load-more calls loadData(2, 3), which requests page 3 and on
     * success sets currentPage to 3.
     */
    private void loadData(final int type, final int pageNo) {
        // When type exceeds totalPages no request is sent. Since totalPages is never below 1, a
        // refresh always reaches the request branch, while load-more skips it only when totalPages
        // is 1.
        if (type > totalPages) {
            // 无需请求，稍后结束刷新或加载状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
        } else {
            // 创建请求对象
            GetBusinessInfoListReq req = new GetBusinessInfoListReq();
            req.setPageNo(pageNo);
            // Pages hold 20 shops; the city id is sent only when AreaMgr has a current area,
            // otherwise that field is left unset.
            req.setPageSize(20);
            ServiceArea currArea = AreaMgr.getInstance().getCurrArea(context);
            if (currArea != null) {
                req.setCityId(currArea.getId());
            }

            // The request is encoded by MsgEncodeUtil and posted as the form parameter "data" to
            // the shared server URL; the response is decoded with the same utility.
            String json = MsgEncodeUtil.msgObjEncode(req);
            String url = MyConstant.SERVER_URL;

            OkHttpUtils.post().url(url).addParams("data", json).build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    parseResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure ends whichever state this call started; for load-more,
                    // loadMoreFail puts the footer into its failed state.
                    if (type == 1) {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);
                        adapter.loadMoreFail();
                    }
                    progressDialog.dismiss();
                    AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                }

                public void parseResponse(String response, int id) {
                    // An empty body counts as failure: a toast, loadMoreFail and dismissal, after
                    // which the state reset at the end of this method still runs.
                    if (AbStrUtil.isEmpty(response)) {
                        AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                        adapter.loadMoreFail();
                        progressDialog.dismiss();
                    } else {
                        try {
                            GetBusinessInfoListRes res = null;
                            res = MsgEncodeUtil.msgObjDecode(response, GetBusinessInfoListRes.class);
                            // 检查是否需要登录
                            if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                progressDialog.dismiss();
                                return;
                            }
                            // Return code 0 is success; any other code shows the server's retMsg
                            // and marks load-more as failed.
                            if (res.getRetCode() == 0) {
                                List<FrtBusinessInfo> shops = res.getList();
                                // Page 1 replaces the whole list and chooses between the empty
                                // view and the list; a null or empty first page shows the empty
                                // view.
                                if (pageNo == 1) {
                                    if (shops == null || shops.size() == 0) {
                                        noShopLayout.setVisibility(View.VISIBLE);
                                        shopListLayout.setVisibility(View.GONE);
                                    } else {
                                        noShopLayout.setVisibility(View.GONE);
                                        shopListLayout.setVisibility(View.VISIBLE);
                                    }
                                    adapter.setNewData(shops);
                                } else {
                                    // Later pages always keep the list visible; an empty page ends
                                    // load-more, otherwise its rows are appended and the footer is
                                    // reset for the next request.
                                    noShopLayout.setVisibility(View.GONE);
                                    shopListLayout.setVisibility(View.VISIBLE);
                                    if (shops == null || shops.size() == 0) {
                                        adapter.loadMoreEnd();
                                    } else {
                                        adapter.addData(shops);
                                        adapter.loadMoreComplete();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // currentPage advances only after a successful parse, so a failed
                                // load-more asks for the same page number next time.
                                currentPage = pageNo;
                                // 处理分页
                                if ((res.getTotalPage() != null) && (res.getTotalPage() > 0)) {
                                    totalPages = res.getTotalPage();
                                } else {
                                    totalPages = 1;
                                }
                            } else {
                                AbToastUtil.showToast(context, res.getRetMsg());
                                adapter.loadMoreFail();
                            }
                        } catch (Exception e) {
                            adapter.loadMoreFail();
                        }
                        progressDialog.dismiss();
                    }
                    // Runs for every parse outcome except the token-check return: a refresh stops
                    // the spinner and re-enables load-more, a load-more re-enables the swipe
                    // gesture.
                    if (type == 1) {
                        refreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);
                    }
                }
            });
        }
    }
}
