/*
 * Shows one shop's detail screen. onCreate reads the shop id from the intent and builds the views:
 * a banner and a three-tab pager inside a ScrollableLayout. It then posts an encoded request for
 * the shop behind a blocking progress dialog, and starts a background task that loads the shop's
 * tables through BusiTableMgr. On success, the shop's name, id, intro and seating plan are saved
 * to shared preferences, and the title, address and banner are bound. Every button and layout
 * click is routed through onClick; several targets need the login user that onResume refreshes.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbViewUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.ScrollViewPagerAdapter;
import com.selrano.paizhuli.fragment.BaseScrollFragment;
import com.selrano.paizhuli.fragment.BusiInfoAppraiseFragment;
import com.selrano.paizhuli.fragment.BusiInfoPosterFragment;
import com.selrano.paizhuli.fragment.BusiInfoProgramFragment;
import com.selrano.paizhuli.global.BusiTableMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtBusiExpand;
import com.selrano.paizhuli.model.FrtBusinessInfo;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.TableModel;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.GetBusinessInfoReq;
import com.selrano.paizhuli.net.msg.GetBusinessInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.banner.Banner;
import com.selrano.paizhuli.view.banner.BannerAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Registers itself as the click listener for every button and layout in initViews, so onClick
 * dispatches on the view id.
 */
public class BusiInfoActivity extends AbBaseActivity implements View.OnClickListener {
    private MyApplication app;
    private Activity activity;
    private TextView titleView;
    private TextView addressView;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton mapButton;
    private Button bookButton;
    private Button wineButton;
    private Button assistButton;
    private Button payButton;
    private LinearLayout cartLayout;
    private LinearLayout myBookLayout;
    private LinearLayout storeWineLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ScrollableLayout scrollableLayout;
    private ScrollViewPagerAdapter pagerAdapter;
    private Banner banner;
    private BannerAdapter bannerAdapter;
    private FrtBusinessInfo businessInfo;
    private List<FrtBusiExpand> expandList = new ArrayList<>();
    private int bannerHeight = 0;
    /**
     * Static and set to the newest instance in onCreate; the network callback, banner adapter and
     * click handlers all use it as their Context.
     */
    public static Context mContext;
    private int bannerHeightCache = 0;
    /**
     * The shop id from the "busiId" intent extra, sent in the info request and the table load.
     */
    public int busiId;
    private SweetAlertDialog loadingDialog;
    /**
     * Holds 0 or 500 after loadBusiTables: 500 only when the network load returned at least one
     * table.
     */
    private int tableLoadState = 0; //加载数据的状态
    /**
     * Taken from the static BusiFuncWineActivity.instance when this screen is created, so it is
     * null if that screen has not set it.
     */
    private BusiFuncWineActivity busiFuncWineActivity;
    /**
     * Null means no one is logged in; pay, cart, my-booking and storage clicks then open
     * LoginActivity instead.
     */
    private User user;
    public SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.busi_info_activity);
        // Both context fields must be set before initViews and loadBusinessInfo, because the
        // listeners and callbacks they create read mContext and activity.
        mContext = this;
        activity = this;
        app = (MyApplication) activity.getApplication();
        busiFuncWineActivity = BusiFuncWineActivity.instance;
        // With no "busiId" extra, the screen loads shop 1.
        busiId = getIntent().getIntExtra("busiId", 1); //店铺Id
        initViews();
        // Shows the progress dialog and sends the request asynchronously; the table task started
        // next runs alongside it, not after it.
        loadBusinessInfo();
        //加载订桌数据
        new LoadBusiTablesTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so coming back from LoginActivity picks up the new login
        // without recreating the screen.
        user = app.getLoginUser();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_title);
        addressView = (TextView) findViewById(R.id.tv_address);
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.ibtn_share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.GONE);
        mapButton = (ImageButton) findViewById(R.id.ibtn_map);
        mapButton.setOnClickListener(this);
        bookButton = (Button) findViewById(R.id.btn_func_book);
        bookButton.setOnClickListener(this);
        wineButton = (Button) findViewById(R.id.btn_func_wine);
        wineButton.setOnClickListener(this);
        assistButton = (Button) findViewById(R.id.btn_func_assis);
        assistButton.setOnClickListener(this);
        payButton = (Button) findViewById(R.id.btn_func_pay);
        payButton.setOnClickListener(this);

        cartLayout = (LinearLayout) findViewById(R.id.ll_cart);
        cartLayout.setOnClickListener(this);
        myBookLayout = (LinearLayout) findViewById(R.id.ll_my_book);
        myBookLayout.setOnClickListener(this);
        storeWineLayout = (LinearLayout) findViewById(R.id.ll_store_wine);
        storeWineLayout.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.tabPagerView);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);

        // The adapter receives the fragments in the order createFragments returns them, and that
        // order is the tab order.
        pagerAdapter = new ScrollViewPagerAdapter(getSupportFragmentManager(), getResources(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs never
        // recreates one.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // The layout asks whether its inner content can still scroll; the answer comes from the
        // fragment at the current pager index, so it follows the visible tab.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int directionY) {
                return pagerAdapter.canScrollVertically(viewPager.getCurrentItem(), directionY);
            }
        });

        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
            }
        });
    }

    /**
     * Called only after businessInfo and expandList have been set from a successful response;
     * parseEmpty keeps a null address from reaching the TextView.
     */
    private void bindBusiInfo() {
        titleView.setText(businessInfo.getName());
        addressView.setText(AbStrUtil.parseEmpty(businessInfo.getAddress()));
        initBanner();
    }

    /**
     * Poster, program, appraise: index 0, 1 and 2 in the pager and its tabs.
     */
    private ArrayList<BaseScrollFragment> createFragments() {
        ArrayList<BaseScrollFragment> list = new ArrayList<>();
        list.add(new BusiInfoPosterFragment());
        list.add(new BusiInfoProgramFragment());
        list.add(new BusiInfoAppraiseFragment());
        return list;
    }

    /**
     * Runs once per successful load, after expandList has been replaced by the server's list, so
     * the banner shows the shop's own items.
     */
    private void initBanner() {
        banner = (Banner) findViewById(R.id.banner);
        // The measured height is stored in both bannerHeight and bannerHeightCache.
        bannerHeight = AbViewUtil.getViewHeight(banner);
        bannerHeightCache = bannerHeight;
        banner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the expandList field at click time, by the same position the banner shows,
                // so position 2 opens the third item of the server list.
                FrtBusiExpand busiExpand = expandList.get(position);
                if (busiExpand != null) {
                    // File type "1" opens the image viewer, "2" the video player and "3" a web
                    // page; any other value does nothing on click.
                    if ("1".equals(busiExpand.getFileType())) {
                        // 跳转到查看图片的页面
                        Intent intent = new Intent(mContext, ImageViewerActivity.class);
                        List<FrtBusiExpand> dataList = new ArrayList<FrtBusiExpand>();
                        dataList.add(busiExpand);
                        // Only the clicked item is put in the album, so the index is 0, its
                        // only item.
                        intent.putExtra("album", JSON.toJSONString(dataList));
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    } else if ("2".equals(busiExpand.getFileType())) {
                        //跳转到播放视频页面
                        Intent toIntent = new Intent(mContext,
                                PlayVideoActivity.class);
                        toIntent.putExtra("title", busiExpand.getResDesc());
                        toIntent.putExtra("path", busiExpand.getVideo());
                        startActivity(toIntent);
                    } else if ("3".equals(busiExpand.getFileType())) {
                        // 打开一个web
                        Intent toIntent = new Intent(mContext,
                                ShowWebActivity.class);
                        toIntent.putExtra("title", busiExpand.getResDesc());
                        toIntent.putExtra("webUrl", busiExpand.getUrl());
                        startActivity(toIntent);
                    }
                }
            }
        });
        // The adapter holds the list set in handleBusinessInfo; each item is cast to FrtBusiExpand
        // before binding.
        bannerAdapter = new BannerAdapter(expandList) {
            @Override
            public void bindImage(ImageView imageView, Object item) {
                loadImage(imageView, (FrtBusiExpand) item);
            }

            @Override
            protected void bindTips(TextView textView, Object item) {
                bindTipText(textView, (FrtBusiExpand) item);
            }

            // Left empty, so banner tips get no text from the item.
            protected void bindTipText(TextView textView,
                                       FrtBusiExpand banner) {
            }

            // Picasso shows the placeholder while the image loads and the failure image if the
            // load fails.
            public void loadImage(ImageView image, FrtBusiExpand banner) {
                PicassoUtil
                        .getPicasso(mContext)
                        .load(PicassoUtil.getImageUrl(banner.getImage()))
                        .placeholder(R.mipmap.default_picture)
                        .error(R.mipmap.default_picture_failed).into(image);
            }
        }; // end of adapter
        banner.setBannerAdapter(bannerAdapter);
        // Tells the banner to rebuild its pages from the adapter just attached.
        banner.notifiDataHasChanged();
    }

    /**
     * 获取店铺详情信息
     */
    private void loadBusinessInfo() {
        // The dialog cannot be cancelled, so the screen stays blocked until the response. Every
        // failure path reuses this same dialog, turning it into an error alert whose confirm
        // button finishes the activity.
        loadingDialog = new SweetAlertDialog(activity,
                SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(
                Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Only the shop id goes in the request; MsgEncodeUtil encodes it into the single "data"
        // form parameter posted to SERVER_URL.
        GetBusinessInfoReq req = new GetBusinessInfoReq();
        req.setId(busiId);

        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failures such as no network or a timeout land here and close
                        // the screen once confirmed.
                        loadingDialog.setTitleText("提示")
                                .setContentText("数据加载失败，请稍后再试。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        activity.finish();
                                    }
                                }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleBusinessInfo(response, id);
                    }

                    public void handleBusinessInfo(String response, int id) {
                        // An empty body is treated like a network failure.
                        if (AbStrUtil.isEmpty(response)) {
                            loadingDialog.setTitleText("提示")
                                    .setContentText("数据加载失败，请稍后再试。")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        } else {
                            try {
                                // A decode failure, a null info object or a null expand list all
                                // throw inside this try, and the catch shows the generic error and
                                // logs it.
                                GetBusinessInfoRes infoRes = MsgEncodeUtil.msgObjDecode(response, GetBusinessInfoRes.class);
                                // A non-zero retCode is a server-side failure; its retMsg is shown
                                // as the dialog text.
                                if (infoRes.getRetCode() != 0) {
                                    loadingDialog.setTitleText("数据加载失败")
                                            .setContentText(infoRes.getRetMsg())
                                            .setConfirmText("确定")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    activity.finish();
                                                }
                                            }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                } else {
                                    businessInfo = infoRes.getInfo();
                                    //保存到全局变量中
                                    AbSharedUtil.putString(mContext, "bs_current_shop", businessInfo.getName());
                                    AbSharedUtil.putInt(mContext, "bs_current_shop_id", businessInfo.getId());
                                    AbSharedUtil.putString(mContext, "bs_current_shop_intro", businessInfo.getIntro());
                                    AbSharedUtil.putString(mContext, "bs_current_shop_seat_plan", businessInfo.getSeatingPlan());

                                    // expandList must be replaced before bindBusiInfo, because
                                    // initBanner builds its adapter from this field.
                                    expandList = businessInfo.getBusiExpandList();
                                    bindBusiInfo();
                                    // The dialog is closed only after the views are bound, so the
                                    // user never sees an empty header.
                                    loadingDialog.dismiss();
                                }
                            } catch (Exception e) {
                                loadingDialog.setTitleText("异常")
                                        .setContentText("数据加载失败，请稍后再试。")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                activity.finish();
                                            }
                                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                Log.e("BusiInfoActivity", "GetBusinessInfo error", e);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Remains null for cases that start an activity directly or only open a dialog.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_map:
                intent = new Intent(mContext, BusiNaviLocationActivity.class);
                // Needs businessInfo to be loaded. A tap before the response arrives, or a
                // coordinate that is empty or not a number, is ignored here.
                try {
                    intent.putExtra("lon", Double.parseDouble(businessInfo.getLongitude()));
                    intent.putExtra("lat", Double.parseDouble(businessInfo.getLatitude()));
                } catch (NumberFormatException | NullPointerException e) {
                    break;
                }
                // Reached only when both coordinates parsed, so the map screen always gets numeric
                // lon and lat.
                intent.putExtra("busiName", businessInfo.getName());
                intent.putExtra("address", businessInfo.getAddress());
                startActivity(intent);
                break;
            case R.id.btn_func_book:
                intent = new Intent(mContext, BsSelectTableActivity.class);
                // The table type goes with the picker, which hands it on to the wine screen.
                intent.putExtra("spinnerTableType", "1");
                startActivity(intent);
                break;
            case R.id.btn_func_wine:
                startActivity(new Intent(mContext, BusiFuncWineActivity.class));
                break;
            case R.id.btn_func_assis:
                // An empty id list and "all categories" ask the assistant search for every service
                // type, sorted by distance.
                intent = new Intent(activity, QueryAssistantActivity.class);
                intent.putExtra("serviceIds", ""); //服务分类ids
                intent.putExtra("serviceName", "全部分类");  //分类名称
                intent.putExtra("orderBy", "distance"); //排序条件
                startActivity(intent);
                break;
            case R.id.btn_func_pay: //酒桌结账
                // Shares its target with the my-booking click: BusiMyBookingTableActivity opened
                // on its first page, index "0".
                if (user == null) {
                    Intent toLogin = new Intent(mContext, LoginActivity.class);
                    startActivity(toLogin);
                } else {
                    intent = new Intent(mContext, BusiMyBookingTableActivity.class);
                    intent.putExtra("index", "0");//默认显示第一页
                    startActivity(intent);
                }
                break;
            case R.id.ll_cart: //购物车
                sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(mContext);
                // This value is always overwritten below; the cart is stored under the key
                // "<shopId>-<userId>", as BusiFuncWineActivity writes it.
                String cartJson = sharedPreferences.getString("busi_shopping_cart_data", "");
                if (user == null) {
                    Intent toLogin = new Intent(mContext, LoginActivity.class);
                    startActivity(toLogin);
                } else {
                    // The key is "<shopId>-<userId>". Shop 12 with user 7 reads "12-7"; if no shop
                    // id was saved yet, the default 0 gives "0-7", which finds nothing unless such
                    // a cart exists.
                    cartJson = sharedPreferences.getString(AbSharedUtil.getInt(mContext, "bs_current_shop_id", 0) + "-" + user.getId(), "");
                    if (cartJson != null && cartJson.length() > 0) {
                        Gson gson = new Gson();
                        // A TypeToken keeps the HashMap's generic types, so Gson builds
                        // FrtGoodsInfo values instead of plain maps.
                        java.lang.reflect.Type type = new TypeToken<HashMap<Object, FrtGoodsInfo>>() {
                        }.getType();
                        HashMap<Object, FrtGoodsInfo> goodsInfoMap = gson.fromJson(cartJson, type); //将gson转换到MAP集合中
                        // A stored cart that parses to an empty map gets the same empty-cart
                        // warning as a missing one.
                        if (goodsInfoMap != null && goodsInfoMap.size() > 0) {
                            // Any exception while building or starting the cart screen is
                            // swallowed, and the click then does nothing.
                            try {
                                intent = new Intent(mContext, BusiShoppingCartActivity.class);
                                intent.putExtra("cartList", goodsInfoMap);
                                TableModel tableModel = null;
                                // "wineTablejson" is the selected table stored in shared
                                // preferences; when present, its id, name, type, day and minimum
                                // charge go to the cart screen, and when absent they are left out.
                                String tableJson = sharedPreferences.getString("wineTablejson", "");
                                if (tableJson != null && tableJson.length() > 0) {
                                    tableModel = gson.fromJson(tableJson, TableModel.class);
                                }
                                if (tableModel != null) {
                                    intent.putExtra("tableId", tableModel.getTableId());
                                    intent.putExtra("tableName", tableModel.getTableName());
                                    intent.putExtra("tableType", tableModel.getTableType());
                                    intent.putExtra("bookDay", tableModel.getBookDay());
                                    intent.putExtra("minChange", tableModel.getMinChange());
                                }
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        } else {
                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("当前购物车没有任何商品。")
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("当前购物车没有任何商品。")
                                .show();
                    }
                }
                break;
            case R.id.ll_my_book: //我已预定的酒桌
                if (user == null) {
                    Intent toLogin = new Intent(mContext, LoginActivity.class);
                    startActivity(toLogin);
                } else {
                    intent = new Intent(mContext, BusiMyBookingTableActivity.class);
                    intent.putExtra("index", "0");//默认显示第一页
                    startActivity(intent);
                }
                break;
            case R.id.ll_store_wine: //个人库存
                if (user == null) {
                    Intent toLogin = new Intent(mContext, LoginActivity.class);
                    startActivity(toLogin);
                } else {
                    startActivity(new Intent(mContext, BusiStorageWineListActivity.class));
                }
                break;
        }
    }

    /**
     * 从网络加载店铺的酒桌数据
     */
    private class LoadBusiTablesTask extends AsyncTask<String, Integer, Integer> {
        /**
         * The table load runs on a background thread in doInBackground; the other callbacks run on
         * the UI thread.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            //更新进度
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Intent arguments are passed through but not used by loadBusiTables.
            return loadBusiTables(strings);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            showResult(integer);
        }

        protected void updateProgress(Integer... values) {

        }

        protected Integer loadBusiTables(String... strings) {
            // Reset first so a rerun never adds to an old total. Any positive count gives 500,
            // e.g. 8 tables gives 500, and 0 tables gives 0.
            tableLoadState = 0;
            // Network call on the worker thread. The returned Integer is unboxed in the
            // comparison, so a null result would throw NullPointerException there.
            Integer netTableCount = BusiTableMgr.getInstance().loadDataFromNet(mContext, Integer.valueOf(busiId), null, false);
            if (netTableCount > 0) {
                tableLoadState += 500;
            }
            return tableLoadState;
        }

        protected void showResult(Integer result) {
            // The result goes only to the base AsyncTask onPostExecute; no view is updated from
            // it.
            super.onPostExecute(result);
        }
    }
}
