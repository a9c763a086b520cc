/*
 * Shows one merchant's detail screen. The merchant id from the launching intent is posted to the
 * server, and the reply fills the title, the address and a media banner above four tabbed
 * fragments that share a scrollable header. A background task loads the merchant's tables and
 * goods types at the same time. A successful reply saves the shop's name, id, intro and seat plan
 * to shared preferences. The saved id is part of the key under which the current user's cart is
 * stored, so the static cartMap is read back only after that id is written.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbViewUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.NullStringToEmptyAdapterFactory;
import com.selrano.paizhuli.adapter.ScrollViewPagerAdapter;
import com.selrano.paizhuli.fragment.BaseScrollFragment;
import com.selrano.paizhuli.fragment.BusiInfoDishesFragment;
import com.selrano.paizhuli.fragment.BusiIntroduceFragment;
import com.selrano.paizhuli.fragment.CyBusiInfoAppraiseFragment;
import com.selrano.paizhuli.fragment.CyBusiInfoPosterFragment;
import com.selrano.paizhuli.global.BusiGoodsTypeMgr;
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
import com.google.gson.GsonBuilder;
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

public class CyBusiInfoActivity extends AbBaseActivity implements View.OnClickListener {

    /**
     * Static, so other screens can reach this activity's context. It is set in onCreate and never
     * cleared, so it points at the most recently created instance.
     */
    public static Context mContext;

    private Activity activity;

    private MyApplication app;
    private User user;
    /**
     * Shared by all instances. onCreate builds it with NullStringToEmptyAdapterFactory, and
     * getFrtGoodsInfo falls back to a plain Gson if it is still null.
     */
    private static Gson gson;

    private ImageButton backButton;
    private ImageButton mapButton;
    private ImageButton menuButton;
    private TextView titleText;
    private TextView addressText;
    private Button bookButton, wineButton, assisButton, payButton;
    private TextView payDotNumText;

    private Banner banner;
    private BannerAdapter bannerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ScrollableLayout scrollableLayout;
    public SharedPreferences sharedPreferences;

    private ScrollViewPagerAdapter pagerAdapter;
    private SweetAlertDialog progressDialog;
    private FrtBusinessInfo busiInfo;
    /**
     * Starts empty and is replaced by the server's list before the banner is built. Banner taps
     * look up their item in it by position.
     */
    private List<FrtBusiExpand> busiExpandList = new ArrayList<FrtBusiExpand>();
    private int bannerHeight = 0;
    private int savedBannerHeight = 0;
    /**
     * Written by LoadDataTask on its background thread: 0, or 500 when the goods-type load returns
     * a positive value.
     */
    private int loadResult = 0;

    /**
     * Merchant id from the intent's busiId extra, or 1 when the extra is absent. It is sent with
     * the info request and with both background loads.
     */
    public int busiId;
    public static User mUser;
    /**
     * Cart shared across screens through this static field. getFrtGoodsInfo may swap in a whole
     * new map parsed from preferences, so a reference kept from before can go stale.
     */
    public static HashMap<Object, FrtGoodsInfo> cartMap = new HashMap<Object, FrtGoodsInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.cy_busi_info_activity);
        mContext = CyBusiInfoActivity.this;
        activity = this;
        app = (MyApplication) activity.getApplication();
        mUser = app.getLoginUser();
        // Rebuilt on each onCreate, so the null-to-empty string handling applies to every cart
        // parse made after this.
        gson  = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
        sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(mContext);

        busiId = getIntent().getIntExtra("busiId", 1);

        // Views must be bound first, because loadBusinessInfo's reply writes into titleText,
        // addressText and the banner.
        initViews();
        loadBusinessInfo();
        // Runs independently of the info request; neither waits for the other.
        new LoadDataTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // user and mUser are refreshed on every resume, so the pay button and the cart load
        // reflect a login made on another screen.
        user = app.getLoginUser();
        mUser = user;
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.tv_top_title);
        addressText = (TextView)findViewById(R.id.tv_address);
        backButton = (ImageButton)findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        menuButton = (ImageButton)findViewById(R.id.ibtn_menu);
        menuButton.setOnClickListener(this);
        // Hidden, and onClick has no case for its id, so tapping it does nothing here.
        menuButton.setVisibility(View.GONE);
        mapButton = (ImageButton)findViewById(R.id.ibtn_map);
        mapButton.setOnClickListener(this);

        bookButton = (Button)findViewById(R.id.btn_func_book);
        bookButton.setOnClickListener(this);
        wineButton = (Button)findViewById(R.id.btn_func_wine);
        wineButton.setOnClickListener(this);

        payDotNumText= (TextView)findViewById(R.id.tv_pay_dot_num);

        assisButton = (Button)findViewById(R.id.btn_func_assis);
        assisButton.setOnClickListener(this);
        payButton = (Button)findViewById(R.id.btn_func_pay);
        payButton.setOnClickListener(this);

        tabLayout = (TabLayout)findViewById(R.id.tabs);
        viewPager = (ViewPager)findViewById(R.id.tabPagerView);

        scrollableLayout = (ScrollableLayout)findViewById(R.id.scrollable_layout);

        pagerAdapter = new ScrollViewPagerAdapter(getSupportFragmentManager(), getResources(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every fragment alive while switching tabs, so none
        // is rebuilt.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        // ScrollableLayout asks this whether the inner content can still scroll. The answer comes
        // from the fragment at the pager's current index, as held by the adapter.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return pagerAdapter.canScrollVertically(viewPager.getCurrentItem(), direction);
            }
        });
        scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {
            }
        });
    }

    /**
     * Called only after a successful reply, because it dereferences busiInfo. It also hides the
     * pay-count badge.
     */
    private void bindBusiInfo() {
        titleText.setText(busiInfo.getName());
        addressText.setText(AbStrUtil.parseEmpty(busiInfo.getAddress()));

        initBanner();

        payDotNumText.setVisibility(View.GONE);
    }

    /**
     * Restores the current user's cart from preferences into the static cartMap, rebuilding
     * preferences and gson if a caller arrives before onCreate set them. With no logged-in user
     * the map is left as it was.
     */
    public void getFrtGoodsInfo(){
        if(sharedPreferences==null){
            sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(mContext);
        }
        if(gson==null){
            gson = new Gson();
        }
        if(mUser!=null) {
            // The key is the saved shop id, a dash, then the user id. For example, shop 12 and
            // user 7 give "12-7". The shop id falls back to 0 if none has been saved yet.
            String cartStr = (sharedPreferences.getString(AbSharedUtil.getInt(mContext, "bs_current_shop_id",0) + "-" + mUser.getId(), ""));
            if(cartStr!=null && cartStr.length()>0){
                TypeToken<HashMap<Object,FrtGoodsInfo>> token = new TypeToken<HashMap<Object,FrtGoodsInfo>>() {};
                // Replaces the static map with a new object. A malformed string makes fromJson
                // throw, and the exception goes to the caller.
                cartMap=gson.fromJson(cartStr,token.getType());
            }else{
                // A missing or empty entry clears the existing map in place rather than replacing
                // it.
                cartMap.clear();
            }
        }
    }

    /**
     * List order is the tab order: introduction, poster, dishes, appraisal. Both the pager and the
     * scroll delegate address fragments by this position.
     */
    private ArrayList<BaseScrollFragment> createFragments(){
        ArrayList<BaseScrollFragment> tempFragments = new ArrayList<BaseScrollFragment>();
        tempFragments.add(new BusiIntroduceFragment());
        tempFragments.add(new CyBusiInfoPosterFragment());
        tempFragments.add(new BusiInfoDishesFragment());
        tempFragments.add(new CyBusiInfoAppraiseFragment());

        return tempFragments;
    }

    private void initBanner() {
        banner = (Banner)findViewById(R.id.banner);

        bannerHeight = AbViewUtil.getViewHeight(banner);
        savedBannerHeight = bannerHeight;
        banner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads busiExpandList at tap time, so the position must be valid for the list the
                // adapter was given.
                FrtBusiExpand busiExpand = busiExpandList.get(position);
                if(busiExpand!=null){
                    // fileType "1" opens the image viewer, "2" plays the video and "3" shows a web
                    // page. Any other type, including null, does nothing.
                    if("1".equals(busiExpand.getFileType())){
                        Intent intent = new Intent(mContext, ImageViewerActivity.class);
                        List<FrtBusiExpand> tempList = new ArrayList<FrtBusiExpand>();
                        tempList.add(busiExpand);
                        intent.putExtra("album" , JSON.toJSONString(tempList));
                        // Only this one item is sent as the album, so the index is 0, its only
                        // item.
                        intent.putExtra("index" , 0);
                        startActivity(intent);
                    }else if("2".equals(busiExpand.getFileType())){
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        intent.putExtra("title" , busiExpand.getResDesc());
                        intent.putExtra("path" , busiExpand.getVideo());
                        startActivity(intent);
                    }else if("3".equals(busiExpand.getFileType())){
                        Intent intent = new Intent(mContext, ShowWebActivity.class);
                        intent.putExtra("title" , busiExpand.getResDesc());
                        intent.putExtra("webUrl" , busiExpand.getUrl());
                        startActivity(intent);
                    }
                }
            }
        });

        // Built over the current busiExpandList. The reply must assign the server's list before
        // calling bindBusiInfo, or the banner shows the empty starting list.
        bannerAdapter = new BannerAdapter<FrtBusiExpand>(busiExpandList) {
            @Override
            public void bindImage(ImageView view, FrtBusiExpand imageRecourseId) {
                // Shows a default picture while the image loads and a failure picture if loading
                // fails.
                PicassoUtil.getPicasso(mContext)
                        .load(PicassoUtil.getImageUrl(imageRecourseId.getImage()))
                        .placeholder(R.mipmap.default_picture)
                        .error(R.mipmap.default_picture_failed)
                        .into(view);
            }

            @Override
            protected void bindTips(TextView view, FrtBusiExpand busiExpand) {
            }
        };
        banner.setBannerAdapter(bannerAdapter);
        // Makes the banner redraw from the adapter just set.
        banner.notifiDataHasChanged();
    }

    private void loadBusinessInfo() {
        // Not cancelable, so the screen stays blocked until success dismisses it or the confirm
        // button on an error dialog closes the activity.
        progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE );
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        GetBusinessInfoReq req = new GetBusinessInfoReq();
        req.setId(busiId);
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    // A network failure turns the progress dialog into an error dialog whose
                    // confirm button closes the activity.
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        progressDialog.setTitleText("提示").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                activity.finish();
                            }
                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        Log.e("CyBusiInfoActivity", "GetBusinessInfo error", e);
                    }
                    @Override
                    public void onResponse(String response, int i) {
                        // An empty body counts as a failure, the same as a network error, and
                        // shows the same message.
                        if(AbStrUtil.isEmpty(response)) {
                            progressDialog.setTitleText("提示").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    activity.finish();
                                }
                            }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }else{
                            try{
                                GetBusinessInfoRes rsp = MsgEncodeUtil.msgObjDecode(response, GetBusinessInfoRes.class);
                                // A nonzero retCode is a refusal from the server, and its retMsg
                                // is shown. A null rsp or retCode throws here and ends up in the
                                // catch below.
                                if (rsp.getRetCode().intValue() != 0) {
                                    progressDialog.setTitleText("数据加载失败").setContentText(rsp.getRetMsg()).setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                } else {
                                    busiInfo = rsp.getInfo();

                                    // Saved for other screens. The shop id must be stored before
                                    // getFrtGoodsInfo below, because that method builds the cart
                                    // key from it.
                                    AbSharedUtil.putString(mContext, "bs_current_shop", busiInfo.getName());
                                    AbSharedUtil.putInt(mContext, "bs_current_shop_id", busiInfo.getId());
                                    AbSharedUtil.putString(mContext, "bs_current_shop_intro", busiInfo.getIntro());
                                    AbSharedUtil.putString(mContext, "bs_current_shop_seat_plan", busiInfo.getSeatingPlan());

                                    // Must be assigned before bindBusiInfo, whose banner adapter
                                    // is built over this list.
                                    busiExpandList = busiInfo.getBusiExpandList();
                                    bindBusiInfo();
                                    getFrtGoodsInfo();

                                    progressDialog.dismiss();
                                }
                            } catch(Exception e){
                                // Reached when decoding, binding or cart parsing throws. The same
                                // dialog turns into an error whose confirm button closes the
                                // activity.
                                progressDialog.setTitleText("异常").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        activity.finish();
                                    }
                                }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                Log.e("CyBusiInfoActivity", "GetBusinessInfo error", e);
                            }

                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_back:{
                finish();
                break;
            }case R.id.btn_func_book:{
                Intent intent = new Intent(mContext,CySelectTableActivity.class);
                // If an ordering screen instance is live, its table type is reset to "1" before
                // table selection opens.
                if(CyBusiOrderDishesActivity.instance != null){
                    CyBusiOrderDishesActivity.instance.spinnerTableType="1";
                }
                startActivity(intent);
                break;
            }case R.id.btn_func_wine:{
                // GetTable returns a table already chosen, or null. With a table, its details are
                // passed so ordering opens for it; without one, ordering opens with no extras.
                TableModel table=CyBusiOrderDishesActivity.GetTable();
                if(table!=null){
                    Intent intent = new Intent(mContext, CyBusiOrderDishesActivity.class);
                    intent.putExtra("tableId", table.getTableId());
                    intent.putExtra("tableName", table.getTableName());
                    intent.putExtra("tableType", table.getTableType());
                    intent.putExtra("bookDay", table.getBookDay());
                    intent.putExtra("bookStatus", table.getTableStatus());
                    intent.putExtra("minChange",table.getMinChange());
                    // A null category type falls back to "1".
                    intent.putExtra("spinnerTableType",table.getCategoryType()==null?"1":table.getCategoryType());
                    intent.putExtra("mCurrentCategory",table.getSpinnerTableType());
                    intent.putExtra("tableRemark",table.getRemarks());
                    startActivity(intent);
                }
                else{
                    startActivity(new Intent(mContext,CyBusiOrderDishesActivity.class));
                }
                break;
            }case R.id.btn_func_assis:{
                Intent mIntent = new Intent(activity, QueryAssistantActivity.class);
                String serviceIds=new String();
                // Passes an empty service-id string, labelled as all categories (全部分类), sorted by
                // distance.
                mIntent.putExtra("serviceIds",serviceIds);
                mIntent.putExtra("serviceName", "全部分类");
                mIntent.putExtra("orderBy", "distance");
                startActivity(mIntent);
                break;
            }case R.id.btn_func_pay:{

                // user comes from onResume. When no one is logged in, the login screen opens
                // instead of settlement.
                if(user == null){
                    startActivity(new Intent(mContext, LoginActivity.class));
                }else{
                    // Reloads the cart from preferences first, so items added on other screens
                    // count. Settlement opens only when the cart holds at least one item.
                    getFrtGoodsInfo();
                    if(cartMap != null && cartMap.size()>0){
                        Intent intent = new Intent(mContext , CyBusiSettleAccountActivity.class);
                        // index is passed as the string "0", not as an int.
                        intent.putExtra("index","0");
                        startActivity(intent);
                    }
                    else{
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE) .setTitleText("温馨提示").setContentText("当前没有任何商品。").show();
                    }
                }
                break;
            }case R.id.ibtn_map:{
                Intent mapIntent = new Intent(mContext, BusiNaviLocationActivity.class);
                // This needs busiInfo loaded and its coordinates set as number strings. A tap
                // before the reply arrives, or a null or non-numeric value, is ignored.
                try {
                    mapIntent.putExtra("lon", Double.parseDouble(busiInfo.getLongitude()));
                    mapIntent.putExtra("lat", Double.parseDouble(busiInfo.getLatitude()));
                } catch (NumberFormatException | NullPointerException e) {
                    break;
                }
                mapIntent.putExtra("busiName", busiInfo.getName());
                mapIntent.putExtra("address", busiInfo.getAddress());
                startActivity(mapIntent);
                break;
            }
        }
    }

    /**
     * Loads the merchant's tables and then its goods types through the two singleton managers on a
     * background thread. The pre, progress and post hooks add nothing.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Reset on each run, so the result reflects only this run.
            loadResult = 0;
            // 加载商户关联的桌台信息
            int ret = BusiTableMgr.getInstance().loadDataFromNet(mContext, busiId, null, false);
            // 加载商户关联的餐食类型信息
            ret = BusiGoodsTypeMgr.getInstance().loadDataFromNet(mContext, busiId, true);
            // ret is reassigned by the goods-type load before this check, so only that load
            // decides the result. A positive value gives 500; otherwise the result stays 0.
            if(ret > 0){
                loadResult += 500;
            }
            return loadResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}
