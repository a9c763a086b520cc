/*
 * Builds the home screen listing assistants for the chosen city: a header with an advert banner
 * and shortcut buttons sits above a paged, pull-to-refresh list, and a slide-in panel lets the
 * user switch city. On creation it sets up a location client, wires the views, shows banner and
 * list data cached in shared preferences, then fetches fresh data from the server and asks for a
 * location fix when the last one is stale or no coordinates are stored. The first successful fix
 * sets the current area in AreaMgr and reloads both banner and list, and each successful banner or
 * list load writes its result back to the preferences cache. Follow and unfollow requests run in
 * an AsyncTask that adjusts the follower counts held in the list and then redraws it.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.AssistantInfoActivity;
import com.selrano.paizhuli.activity.BusiListActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.activity.MainActivity;
import com.selrano.paizhuli.activity.PlayVideoActivity;
import com.selrano.paizhuli.activity.QueryAssistantActivity;
import com.selrano.paizhuli.activity.RewardGiftActivity;
import com.selrano.paizhuli.activity.SeekRentListActivity;
import com.selrano.paizhuli.activity.ShowAssistantListActivity;
import com.selrano.paizhuli.activity.ShowDynamicListActivity;
import com.selrano.paizhuli.activity.ShowWebActivity;
import com.selrano.paizhuli.adapter.IndexAssistantAdapter;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.FrtAdvert;
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.AdvertReq;
import com.selrano.paizhuli.net.msg.AdvertRes;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MQueryAssistantReq;
import com.selrano.paizhuli.net.msg.MQueryAssistantRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.selrano.paizhuli.util.anim.AnimationController;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;
import com.selrano.paizhuli.view.banner.Banner;
import com.selrano.paizhuli.view.banner.BannerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own refresh, load-more and click listener; onClick dispatches on view id for views
 * in both the fragment layout and the list header, so each header button must be registered with
 * this listener in initHeaderView to reach it.
 */
public class AssistantFragment extends AbBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private MainActivity activity;
    private Context context;
    private MyApplication app;
    /**
     * Logged-in user, re-read on every resume; null means not logged in, which sends follow and
     * reward taps to the login screen instead.
     */
    private User user;

    private Banner banner;
    private TextView bannerTitle;
    private TextView bannerContent;

    private Button cityButton;
    private Button queryButton;
    private ImageButton nearbyButton;
    private FlowLayout cityFlowLayout;//包含所有城市的FlowLayout
    private LinearLayout cityPanel;
    private Button treatButton;
    private Button talentButton;
    private Button sportButton;
    private Button moreButton;
    private Button seekRentButton;
    private LinearLayout shortcut1Layout;
    private LinearLayout shortcut2Layout;
    private LinearLayout shortcut3Layout;

    private BannerAdapter bannerAdapter;
    private IndexAssistantAdapter assistantAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Progress dialog shared with AttentionTask; a new one is created in each task's onPreExecute
     * and closed or turned into an error in handleAttentionResult.
     */
    private SweetAlertDialog loadingDialog;

    /**
     * Adverts backing the banner; starts empty, may be replaced from the preference cache in
     * initBanner and is replaced by each successful loadBanner.
     */
    private List<FrtAdvert> advertList = new ArrayList<>();
    /**
     * Set to the current time after each successful banner load and compared against a
     * thirty-second window in refreshBannerIfStale.
     */
    private long bannerUpdateTime = 0;
    /**
     * Compared the same way in loadCachedAssistants; while it is 0 the window check passes, so a
     * fetch follows.
     */
    private long assistantUpdateTime = 0;
    /**
     * currentPage is the last page loaded successfully and is the base for the next load-more;
     * totalPage starts at 1 so a page-1 request is never rejected by the pageNo > totalPage guard
     * in loadAssistants.
     */
    private int currentPage = 0;//当前页
    private int totalPage = 1;//总页数

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Wall-clock time of the last successful fix; 0 means no fix yet in this instance, which both
     * makes locateIfStale request one and marks the next fix as the first, the one that switches
     * city.
     */
    private long lastLocateTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assistant, container, false);
        this.context = getContext();
        // Casts the host to MainActivity; the city panel calls activity.showNavigationBar, so this
        // fragment depends on being hosted by that activity.
        activity = (MainActivity) getActivity();
        this.app = (MyApplication) activity.getApplication();

        // Order matters: the location client must exist before locateIfStale starts it, and the
        // adapter, banner and swipe layout must exist before loadCachedData pushes data into them
        // or the location listener sets cityButton's text.
        initLocation();
        initViews(view);
        loadCachedData();
        locateIfStale();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read here rather than once at creation so that a login or logout done on another screen
        // is seen when the user comes back.
        this.user = app.getLoginUser();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during a pull refresh so both paged requests can't run at
        // once; loadAssistants switches it back on when page 1 finishes, fails or is skipped.
        assistantAdapter.setEnableLoadMore(false);
        loadAssistants(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Mirrors onRefresh: pull-to-refresh is disabled while page currentPage + 1 loads. E.g.
        // after page 2 has loaded this asks for page 3; with totalPage 2 the request is skipped
        // and loadMoreEnd is shown after half a second.
        swipeLayout.setEnabled(false);
        loadAssistants(2, currentPage + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_treat:
                // Each category button opens the query screen filtered to one service and sorted
                // by attention_num, through queryByService.
                queryByService(MyConstant.SERVICE_ID_TREAT, "attention_num");
                break;
            case R.id.btn_talent:
                queryByService(MyConstant.SERVICE_ID_TALENT, "attention_num");
                break;
            case R.id.btn_sport:
                queryByService(MyConstant.SERVICE_ID_SPORT, "attention_num");
                break;
            case R.id.btn_more:
                startActivity(new Intent(getActivity(), BusiListActivity.class));
                break;
            case R.id.btn_seek_rent:
                startActivity(new Intent(getActivity(), SeekRentListActivity.class));
                break;
            case R.id.ll_shortcut1:
                // The three shortcut layouts pass a title and a type of new or hot to the list
                // screens; intent is declared in this case and reused by the later cases of the
                // switch.
                Intent intent = new Intent(getActivity(), ShowDynamicListActivity.class);
                intent.putExtra("title", "精选动态");
                intent.putExtra("type", "new");
                startActivity(intent);
                break;
            case R.id.ll_shortcut2:
                intent = new Intent(getActivity(), ShowAssistantListActivity.class);
                intent.putExtra("title", "热门助理");
                intent.putExtra("type", "hot");
                startActivity(intent);
                break;
            case R.id.ll_shortcut3:
                intent = new Intent(getActivity(), ShowAssistantListActivity.class);
                intent.putExtra("title", "最新助理");
                intent.putExtra("type", "new");
                startActivity(intent);
                break;
            case R.id.btn_city:
                // Toggles the panel on its current visibility; showCityPanel and hideCityPanel
                // also check it themselves, so repeated calls don't replay the animation.
                if (cityPanel.getVisibility() == View.GONE) {
                    showCityPanel();
                } else {
                    hideCityPanel();
                }
                break;
            case R.id.btn_query:
                intent = new Intent(activity, QueryAssistantActivity.class);
                // Empty serviceIds with the all-categories label means no service filter;
                // isFindKey is sent only on this route.
                intent.putExtra("serviceIds", "");
                intent.putExtra("serviceName", "全部分类");
                intent.putExtra("orderBy", "attention_num");
                intent.putExtra("isFindKey", true);
                startActivity(intent);
                break;
            case R.id.ibtn_nearby:
                // Passes service id 0 to queryByService; if ServiceMgr finds no service for it,
                // the unfiltered all-categories query opens, sorted by distance.
                queryByService(0, "distance");
                break;
            default:
                break;
        }
    }

    /**
     * Looks the id up in ServiceMgr; a match sends the id as a string along with the service's
     * name, e.g. id 5 becomes serviceIds "5", otherwise the query opens unfiltered with the
     * all-categories label. The sort key is passed through unchanged.
     */
    private void queryByService(Integer serviceId, String orderBy) {
        AllService as = ServiceMgr.getInstance().getServiceById(context, serviceId);
        if (as != null) {
            startQueryActivity("" + serviceId, as.getServiceName(), orderBy);
        } else {
            startQueryActivity("", "全部分类", orderBy);
        }
    }

    /**
     * Packs the filter and sort key as string extras under serviceIds, serviceName and orderBy and
     * opens the query screen from the host activity.
     */
    private void startQueryActivity(String serviceIds, String serviceName, String orderBy) {
        Intent intent = new Intent(activity, QueryAssistantActivity.class);
        intent.putExtra("serviceIds", serviceIds);
        intent.putExtra("serviceName", serviceName);
        intent.putExtra("orderBy", orderBy);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 expects a result with serviceIds and serviceNames extras; each is passed
        // through AbStrUtil.parseEmpty before the query screen opens sorted by attention_num.
        // Cancelled results and a null intent are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    startQueryActivity(AbStrUtil.parseEmpty(data.getStringExtra("serviceIds")), AbStrUtil.parseEmpty(data.getStringExtra("serviceNames")), "attention_num");
                }
                break;
            default:
                break;
        }
    }

    private void showCityPanel() {
        // The visibility check keeps a second call from replaying the slide-in; the panel is made
        // visible first so it is drawn during the 300 ms animation.
        if (cityPanel.getVisibility() != View.VISIBLE) {
            cityPanel.setVisibility(View.VISIBLE);
            new AnimationController().slideIn(cityPanel, 300, 0, 1);
        }
    }

    private void hideCityPanel() {
        // A panel already GONE is left alone; otherwise it is hidden and the 300 ms slide-out
        // animation is started on it.
        if (cityPanel.getVisibility() != View.GONE) {
            cityPanel.setVisibility(View.GONE);
            new AnimationController().slideOut(cityPanel, 300, 0, 1);
        }
    }

    private void initLocation() {
        // Creates the client bound to locationListener and gives it a battery-saving option; the
        // client is only started from locateIfStale.
        this.locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(locationListener);
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为Battery_Saving，低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        locationOption.setOnceLocation(true);
    }

    private void locateIfStale() {
        // Both stored coordinates being 0 means nothing was stored, so a fix is requested
        // regardless of time. Otherwise one is requested once more than 1800 * 1000 ms, thirty
        // minutes, have passed; while lastLocateTime is still 0 the difference is the whole
        // current epoch time, so the first call always locates.
        double[] lotLat = AreaMgr.getInstance().getLotLat(context);
        long currTime = System.currentTimeMillis();
        if (currTime - lastLocateTime > 1800 * 1000 || (lotLat[0] == 0 && lotLat[1] == 0)) {
            locationClient.startLocation();
        }
    }

    /**
     * Handles each fix: only error code 0 counts as success; other codes are logged and leave
     * lastLocateTime unchanged, so the next locateIfStale tries again. A null location is ignored.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    String cityCode = amapLocation.getCityCode();
                    // 首次定位成功时切换到定位城市，不在服务范围内则默认长沙
                    if (lastLocateTime == 0) {
                        // Only on the first successful fix: the fix's city code is looked up among
                        // the service areas; an unknown city falls back to the default city code
                        // with its fixed label, and both banner and list are reloaded for the area
                        // now current. Later fixes only update coordinates, so a city picked by
                        // hand is kept.
                        ServiceArea ca = AreaMgr.getInstance().getAreaByCode(context, cityCode);
                        if (ca == null) {
                            cityCode = MyConstant.DEFAULT_CITY_CODE;
                            AreaMgr.getInstance().setCurrArea(context, cityCode);
                            cityButton.setText("长沙");
                        } else {
                            AreaMgr.getInstance().setCurrArea(context, cityCode);
                            cityButton.setText(ca.getName());
                        }

                        loadAssistants(1, 1);
                        loadBanner();
                    }
                    // Every successful fix stores longitude and latitude in AreaMgr and stamps
                    // lastLocateTime; stamping it after the first-fix block is what keeps that
                    // block to a single run.
                    double longitude = amapLocation.getLongitude();
                    double latitude = amapLocation.getLatitude();
                    AreaMgr.getInstance().setLotLat(context, longitude, latitude);
                    lastLocateTime = System.currentTimeMillis();
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    private void initViews(View view) {
        cityFlowLayout = (FlowLayout) view.findViewById(R.id.fl_city);
        cityPanel = (LinearLayout) view.findViewById(R.id.city_panel);
        cityButton = (Button) view.findViewById(R.id.btn_city);
        cityButton.setOnClickListener(this);
        queryButton = (Button) view.findViewById(R.id.btn_query);
        queryButton.setOnClickListener(this);
        nearbyButton = (ImageButton) view.findViewById(R.id.ibtn_nearby);
        nearbyButton.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        swipeLayout= (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Starts with an empty list that cached or fetched data later replaces through setNewData;
        // load-more callbacks go to onLoadMoreRequested and slide in from the bottom.
        assistantAdapter = new IndexAssistantAdapter(activity, new ArrayList());
        assistantAdapter.setOnLoadMoreListener(this);
        assistantAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(assistantAdapter);
        // Item taps open the assistant profile; child taps on play, book, follow and reward are
        // told apart by view id. Both look the item up by position in the adapter data, and any
        // exception thrown while doing so or building the intent is printed and the tap dropped.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    final FrtAssistant fa = (FrtAssistant) adapter.getData().get(position);
                    Intent intent = new Intent(context, AssistantInfoActivity.class);
                    // The id is passed as getId returns it here, while the book button converts it
                    // with MyStrUtil.toInteger first.
                    intent.putExtra("assistantId", fa.getId());
                    intent.putExtra("nickname", fa.getNickname());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    final FrtAssistant fa = (FrtAssistant) adapter.getData().get(position);
                    switch (view.getId()) {
                        case R.id.ibtn_play:
                            Intent intent = new Intent(context, PlayVideoActivity.class);
                            // The video path comes from the item's cover album.
                            intent.putExtra("path", fa.getCoverAlbum().getVideo());
                            startActivity(intent);
                            break;
                        case R.id.btn_book:
                            intent = new Intent(context, AssistantInfoActivity.class);
                            intent.putExtra("assistantId", MyStrUtil.toInteger(fa.getId()));
                            intent.putExtra("nickname", fa.getNickname());
                            startActivity(intent);
                            break;
                        case R.id.btn_focused:
                            // Following needs a logged-in user; without one the login screen opens
                            // and no request is sent.
                            if (user == null) {
                                intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                //判断当前助理是否已经关注了
                                if (AttentionMgr.getInstance().getAttentionById(context, fa.getId()) == null) {//点击关注助理
                                    // A local attention record for the id means already followed,
                                    // so the task runs with "0" to unfollow; no record runs it
                                    // with "1" to follow. The id goes as a string and is parsed
                                    // back in doAttention.
                                    new AttentionTask().execute(fa.getId() + "", "1");
                                } else {//取消关注助理
                                    new AttentionTask().execute(fa.getId() + "", "0");
                                }
                            }
                            break;
                        case R.id.btn_reward:
                            if (user == null) {
                                intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                // Reward needs a login too; the reward screen gets the assistant
                                // id, an empty profile and the personal reward type.
                                intent = new Intent(context, RewardGiftActivity.class);
                                intent.putExtra("assistantId", fa.getId());
                                intent.putExtra("mAssistantProfile", "");
                                intent.putExtra("fromType", MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL);
                                startActivity(intent);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both need the views set up above: city buttons write cityButton's text, and the header
        // is attached to assistantAdapter.
        fillCityList();
        initHeaderView();
    }

    private void fillCityList() {
        // Cleared first so calling this again doesn't duplicate city buttons; each area from
        // AreaMgr gets an inflated city_item whose button captures that area's name and code.
        cityFlowLayout.removeAllViews();
        LayoutInflater inflater = this.activity.getLayoutInflater();
        List<ServiceArea> data = AreaMgr.getInstance().getAreaList(this.context);
        for (final ServiceArea ca : data) {
            final String name = ca.getName();
            final String code = ca.getCode();
            FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.city_item, null);
            Button btn = (Button) fl.findViewById(R.id.btn_city_item);
            btn.setText(name);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a city stores it as the current area before reloading, because
                    // loadAssistants and loadBanner both read AreaMgr's current area to set
                    // cityId; then the navigation bar is shown again and the panel hidden.
                    cityButton.setText(name);
                    AreaMgr.getInstance().setCurrArea(context, code);
                    loadAssistants(1, 1);
                    loadBanner();
                    activity.showNavigationBar();
                    hideCityPanel();
                }
            });
            cityFlowLayout.addView(fl);
        }
        //待FlowLayout加载完后再调整对齐
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                cityFlowLayout.relayoutToAlign();
            }
        });
    }

    private void initHeaderView() {
        // Inflated against the list's parent with attachToRoot false, so it gets layout params
        // without being added there; it is added as the adapter's header at the end of this
        // method.
        View head = getActivity().getLayoutInflater().inflate(R.layout.assistant_head_view, (ViewGroup) recyclerView.getParent(), false);
        treatButton = (Button) head.findViewById(R.id.btn_treat);
        treatButton.setOnClickListener(this);
        talentButton = (Button) head.findViewById(R.id.btn_talent);
        talentButton.setOnClickListener(this);
        sportButton = (Button) head.findViewById(R.id.btn_sport);
        sportButton.setOnClickListener(this);
        moreButton = (Button) head.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        seekRentButton = (Button) head.findViewById(R.id.btn_seek_rent);
        seekRentButton.setOnClickListener(this);
        shortcut1Layout = (LinearLayout) head.findViewById(R.id.ll_shortcut1);
        shortcut1Layout.setOnClickListener(this);
        shortcut2Layout = (LinearLayout) head.findViewById(R.id.ll_shortcut2);
        shortcut2Layout.setOnClickListener(this);
        shortcut3Layout = (LinearLayout) head.findViewById(R.id.ll_shortcut3);
        shortcut3Layout.setOnClickListener(this);

        // Banner views live inside the header, so initBanner needs the inflated head view.
        initBanner(head);

        assistantAdapter.addHeaderView(head);
    }

    /**
     * 根据轮播图是否有内容，隐藏(1)或显示(2)下面的标题和内容
     */
    public void emptyTitle(int type) {
        // Any type other than 1 or 2 changes nothing; the null checks skip views that initBanner
        // has not yet found.
        if (type == 1) {
            if (bannerTitle != null) {
                bannerTitle.setVisibility(View.GONE);
            }
            if (bannerContent != null) {
                bannerContent.setVisibility(View.GONE);
            }
        } else if (type == 2) {
            if (bannerTitle != null) {
                bannerTitle.setVisibility(View.VISIBLE);
            }
            if (bannerContent != null) {
                bannerContent.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initBanner(View head) {
        // Restores the last banner list from the sp_banner_data preference so the banner has items
        // before the network answers; an empty string means nothing cached and advertList stays
        // empty.
        String json = AbSharedUtil.getString(context, "sp_banner_data", "");
        if (!AbStrUtil.isEmpty(json)) {
            advertList = JSON.parseArray(json, FrtAdvert.class);
        }
        banner = (Banner) head.findViewById(R.id.banner);
        bannerTitle = (TextView) head.findViewById(R.id.tv_banner_title);
        bannerContent = (TextView) head.findViewById(R.id.tv_banner_content);
        banner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent;
                // Reads advertList by position; loadBanner replaces advertList and the adapter
                // data together, so positions match. Type "1" opens an assistant profile by
                // linkId, "2" a web page at linkUrl, "3" a video at linkUrl; other types and null
                // adverts do nothing.
                FrtAdvert advert = advertList.get(position);
                if (advert != null) {
                    if ("1".equals(advert.getType())) {
                        intent = new Intent(context, AssistantInfoActivity.class);
                        intent.putExtra("assistantId", MyStrUtil.toInteger(advert.getLinkId()));
                        intent.putExtra("nickname", advert.getTitle());
                        startActivity(intent);
                    } else if ("2".equals(advert.getType())) {
                        intent = new Intent(context, ShowWebActivity.class);
                        intent.putExtra("title", advert.getTitle());
                        intent.putExtra("webUrl", advert.getLinkUrl());
                        startActivity(intent);
                    } else if ("3".equals(advert.getType())) {
                        intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("title", advert.getTitle());
                        intent.putExtra("path", advert.getLinkUrl());
                        startActivity(intent);
                    }
                }
            }
        });

        // Tips are drawn into the header's own title and content views rather than the TextView
        // the banner passes in, so they show whichever advert the banner last bound.
        bannerAdapter = new BannerAdapter<FrtAdvert>(advertList) {
            @Override
            public void bindImage(ImageView imageView, FrtAdvert advert) {
                loadImage(imageView, advert);
            }

            @Override
            protected void bindTips(TextView textView, FrtAdvert advert) {
                bindTitle(textView, advert);
            }

            protected void bindTitle(TextView tv, FrtAdvert advert) {
                bannerTitle.setText(advert.getTitle());
                bannerContent.setText(advert.getRemarks());
            }

            public void loadImage(ImageView imageView, FrtAdvert advert) {
                // The image URL is built by PicassoUtil, with a placeholder while loading and a
                // failure image on error.
                PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(advert.getImage()))
                        .placeholder(R.mipmap.default_picture)
                        .error(R.mipmap.default_picture_failed).into(imageView);
            }
        };
        banner.setBannerAdapter(bannerAdapter);
        banner.notifiDataHasChanged();
    }

    private void loadCachedData() {
        // Banner check first, then the cached list; each may start its own network request.
        refreshBannerIfStale();
        loadCachedAssistants();
    }

    private void refreshBannerIfStale() {
        long currTime = System.currentTimeMillis();
        // Fetches when nothing is shown or the last successful load is over 30 * 1000 ms, thirty
        // seconds, old; on a new instance bannerUpdateTime is 0, so this loads.
        if (advertList == null || advertList.size() == 0 || currTime - bannerUpdateTime > 30 * 1000) {
            loadBanner();
        }
    }

    private void loadCachedAssistants() {
        // Shows the list cached under sp_index_assistant_data at once, then requests page 1 when
        // the list is empty or the thirty-second window has passed.
        String json = AbSharedUtil.getString(context, "sp_index_assistant_data", "");
        if (!AbStrUtil.isEmpty(json)) {
            List<FrtAssistant> list = JSON.parseArray(json, FrtAssistant.class);
            assistantAdapter.setNewData(list);
            assistantAdapter.notifyDataSetChanged();
        }
        long currTime = System.currentTimeMillis();
        if (assistantAdapter.getData() == null || assistantAdapter.getData().size() == 0 || currTime - assistantUpdateTime > 30 * 1000) {
            loadAssistants(1, 1);
        }
    }

    //加载轮播图数据
    private void loadBanner() {
        AdvertReq msg = new AdvertReq();
        // The city id is set only when a current area exists; otherwise the request goes without
        // one. Client type is always sent as "1".
        ServiceArea city = AreaMgr.getInstance().getCurrArea(context);
        if (city != null) {
            msg.setCityId(city.getId());
        }
        msg.setClientType("1");

        // MsgEncodeUtil encodes the request object into a single data form field posted to
        // SERVER_URL; the reply is decoded by the same utility.
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(msg)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty reply is ignored; a nonzero retCode shows the server message. On
                // success the time is stamped, the new list replaces advertList and the adapter
                // data, the title views are hidden for an empty list, and the list is cached as
                // JSON. Decode errors are swallowed, leaving the old banner shown.
                if (!AbStrUtil.isEmpty(response)) {
                    try {
                        AdvertRes result = MsgEncodeUtil.msgObjDecode(response, AdvertRes.class);
                        if (result.getRetCode() != 0) {
                            AbToastUtil.showToast(context, result.getRetMsg());
                        } else {
                            bannerUpdateTime = System.currentTimeMillis();
                            advertList = result.getList();
                            bannerAdapter.setDatas(advertList);
                            if (advertList == null || advertList.size() == 0) {
                                emptyTitle(1);
                            } else {
                                emptyTitle(2);
                            }
                            banner.notifiDataHasChanged();
                            AbSharedUtil.putString(context, "sp_banner_data", JSON.toJSONString(advertList));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * mode 1 is a pull refresh and mode 2 a load-more; pageNo counts from 1. The mode only decides
     * which of the swipe and load-more controls to restore afterwards.
     */
    private void loadAssistants(final int mode, final int pageNo) {
        // A page past totalPage skips the request and restores the controls after 500 ms, e.g.
        // pageNo 4 with totalPage 3 marks load-more as ended.
        if (pageNo > totalPage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mode == 1) {
                        swipeLayout.setRefreshing(false);
                        assistantAdapter.setEnableLoadMore(true);
                    } else {
                        swipeLayout.setEnabled(true);
                        assistantAdapter.loadMoreEnd();
                    }
                }
            }, 500);
            return;
        }
        // Pages hold 20 items and are filtered by the current area's city id when one is set.
        MQueryAssistantReq msg = new MQueryAssistantReq();
        msg.setPageNo(pageNo);
        msg.setPageSize(20);
        ServiceArea currArea = AreaMgr.getInstance().getCurrArea(context);
        if (currArea != null) {
            msg.setCityId(currArea.getId());
        }
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(msg)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure restores the controls for the mode: refresh stops the spinner
                // and re-enables load-more, load-more re-enables swipe and marks the load failed.
                if (mode == 1) {
                    swipeLayout.setRefreshing(false);
                    assistantAdapter.setEnableLoadMore(true);
                } else {
                    swipeLayout.setEnabled(true);
                    assistantAdapter.loadMoreFail();
                }
                AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
            }

            @Override
            public void onResponse(String response, int id) {
                if (AbStrUtil.isEmpty(response)) {
                    AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                    assistantAdapter.loadMoreFail();
                } else {
                    try {
                        MQueryAssistantRes result = MsgEncodeUtil.msgObjDecode(response, MQueryAssistantRes.class);
                        if (result.getRetCode() != 0) {
                            AbToastUtil.showToast(context, result.getRetMsg());
                            assistantAdapter.loadMoreFail();
                        } else {
                            // Page 1 replaces the adapter data; later pages append, and an empty
                            // later page ends load-more. On success currentPage becomes pageNo and
                            // totalPage takes the server's value when positive, else 1, e.g. a
                            // reply with totalPage null leaves one page.
                            List<FrtAssistant> data = result.getList();
                            if (pageNo == 1) {
                                assistantAdapter.setNewData(data);
                            } else {
                                if (data == null || data.size() == 0) {
                                    assistantAdapter.loadMoreEnd();
                                } else {
                                    assistantAdapter.addData(data);
                                    assistantAdapter.loadMoreComplete();
                                }
                            }

                            assistantAdapter.notifyDataSetChanged();
                            currentPage = pageNo;
                            if (result.getTotalPage() != null && result.getTotalPage() > 0) {
                                totalPage = result.getTotalPage();
                            } else {
                                totalPage = 1;
                            }
                            // The whole adapter list, not only this page, is written to the
                            // preference cache for the next start.
                            AbSharedUtil.putString(context, "sp_index_assistant_data", JSON.toJSONString(assistantAdapter.getData()));
                        }
                    } catch (Exception e) {
                        assistantAdapter.loadMoreFail();
                    }
                }

                // Runs after every response, success or not, undoing what onRefresh or
                // onLoadMoreRequested switched off.
                if (mode == 1) {
                    swipeLayout.setRefreshing(false);
                    assistantAdapter.setEnableLoadMore(true);
                } else {
                    swipeLayout.setEnabled(true);
                }
            }
        });
    }

    /**
     * Follows or unfollows one assistant off the main thread. Parameters are the assistant id as a
     * string and "1" to follow or any other value to unfollow; a non-cancelable progress dialog
     * covers the screen until the result is handled.
     */
    private class AttentionTask extends AsyncTask<String, Integer, BaseRes> {

        @Override
        protected void onPreExecute() {
            // Stored in the fragment field so handleAttentionResult can dismiss it or turn it into
            // an error dialog.
            loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected BaseRes doInBackground(String... params) {
            return doAttention(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(BaseRes result) {
            handleAttentionResult(result);
        }

        protected BaseRes doAttention(String... params) {
            // Parses the id back to Integer and calls AttentionMgr with the user's token. On
            // retCode 0 every list item with that id has its count moved by one, e.g. 12 becomes
            // 13 on follow or 11 on unfollow; the list is redrawn later in onPostExecute.
            Integer to = Integer.parseInt(params[0]);
            BaseRes result;
            if ("1".equals(params[1])) {
                result = AttentionMgr.getInstance().doAddAttention(context, user.getToken(), to);
            } else {
                result = AttentionMgr.getInstance().doCancelAttention(context, user.getToken(), to);
            }
            if (result.getRetCode() == 0) {
                List<FrtAssistant> list = assistantAdapter.getData();
                for (FrtAssistant as : list) {
                    if (to.equals(as.getId())) {
                        if ("1".equals(params[1])) {
                            as.setAttentionNum(as.getAttentionNum() + 1);
                        } else {
                            as.setAttentionNum(as.getAttentionNum() - 1);
                        }
                    }
                }
            }
            return result;
        }

        protected void handleAttentionResult(BaseRes result) {
            // UserTokenCheck decides from retCode whether to go on; when it returns false only the
            // dialog is closed. Otherwise success redraws the list and closes the dialog, and
            // failure keeps the dialog open as an error showing the server message.
            if (UserTokenCheck.check(activity, result.getRetCode())) {
                if (result.getRetCode() == 0) {
                    assistantAdapter.notifyDataSetChanged();
                    loadingDialog.dismissWithAnimation();
                } else {
                    loadingDialog.setTitleText("操作失败").setContentText(result.getRetMsg()).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
                super.onPostExecute(result);
            } else {
                loadingDialog.dismissWithAnimation();
            }
        }

        /**
         * Forwards to AsyncTask's progress hook; doAttention never publishes progress, so this is
         * not reached in practice.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
