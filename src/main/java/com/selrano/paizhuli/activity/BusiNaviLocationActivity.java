/*
 * Shows one business's location on a 2D map and can hand off navigation to that spot to an
 * external map app. onCreate reads the coordinates, name and address from the launching intent,
 * fills the title bar and then calls initMap. initMap places a marker at the business and installs
 * a LocationSource. When the map turns on its my-location layer, that source starts a
 * high-accuracy location client, passes successful fixes to the map's location dot and centers the
 * camera on the business. The activity forwards its lifecycle calls to the MapView, and the
 * location client is torn down in deactivate or onDestroy.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.AddressSearchTextEntity;
import com.selrano.paizhuli.util.AppUtil;

import java.util.List;

public class BusiNaviLocationActivity extends AbBaseActivity implements View.OnClickListener, Animation.AnimationListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

    private ImageButton backButton;
    private TextView titleView;
    private Button menuButton;

    private MapView mapView;
    private Context context;
    private Activity activity;

    private AMap aMap;
    /**
     * The one marker, placed at anchorPoint; its position is also copied into centerLatLng.
     */
    private Marker marker;         //显示用的
    private ImageView centerImage;
    private LatLng centerLatLng;
    private Animation centerAnimation;

    /**
     * Both coordinates come from the "lon"/"lat" extras and default to 0, so a missing extra puts
     * the marker and camera at 0,0.
     */
    private double longitude;  //经度
    private double latitude;   //纬度

    /**
     * locationClient is created lazily in activate and set back to null in deactivate.
     * locationListener is the map's callback and is null while the location layer is off, which
     * the location callback checks before forwarding a fix.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private LocationSource.OnLocationChangedListener locationListener;

    private LatLonPoint anchorPoint;

    private PoiResult poiResult; // poi返回的结果
    private PoiSearch.Query poiQuery;// Poi查询条件类
    private List<PoiItem> poiItems;// poi数据

    private String formattedAddress;

    private boolean locationEnabled = true;
    private boolean cameraFollowing = true;
    private boolean searchPending = false;

    /**
     * onCreate overwrites both with getStringExtra, which yields null when the extra is absent.
     */
    private String busiName = "";    //uiMessage 得到的商家信息 商家名称
    private String intentAddress = "";    //uiMessage 得到的商家信息 商家地址

    private AddressSearchTextEntity addressEntity = null;

    /**
     * called on activity start.
     * 初始化启动.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            // 21表示5.0
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }

        setContentView(R.layout.busi_navi_location);

        activity = this;
        // The base context is what the location client and the toasts receive.
        context = getBaseContext();

        Intent intent = getIntent();
        //uiMessage 得到的商家信息 经纬度
        longitude = intent.getDoubleExtra("lon", 0);
        latitude = intent.getDoubleExtra("lat", 0);
        //uiMessage 得到的商家信息 商家名称
        busiName = intent.getStringExtra("busiName");
        //uiMessage 得到的商家信息 商家地址
        intentAddress = intent.getStringExtra("address");

        // LatLonPoint takes latitude first, matching the LatLng built from it for the marker.
        anchorPoint = new LatLonPoint(latitude,longitude);

        mapView = (MapView) findViewById(R.id.mapView);
        centerImage = (ImageView) findViewById(R.id.mIvCenter);
        // The MapView must get onCreate with the saved state before initMap calls getMap. The
        // other lifecycle calls are forwarded further down.
        mapView.onCreate(savedInstanceState);

        centerAnimation = AnimationUtils.loadAnimation(this, R.anim.scale); // 中心点动画

        // initViews must run before showBusiName, which writes to titleView. centerAnimation must
        // be loaded before initMap attaches a listener to it.
        initViews();  //初始化界面布局
        showBusiName();  //展示商家名称

        initMap();
    }

    /**
     * 初始化界面布局
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_title);
        menuButton = (Button) findViewById(R.id.btn_menu);
        // The menu button is relabeled as the navigation trigger handled in onClick.
        menuButton.setText("导航");
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);
    }

    private void showBusiName(){
        titleView.setText(busiName);
    }


    private void initMap() {
        // The guard makes the listener and marker setup run once, even if initMap is called again.
        if (aMap == null) {
            aMap = mapView.getMap();

            aMap.setOnMapClickListener(this); //地图点击事件

            aMap.getUiSettings().setMyLocationButtonEnabled(true);//显示默认的定位按钮

            // The map calls activate when the location layer is enabled and deactivate when it
            // stops, so the client lives only between those two calls.
            aMap.setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationListener = onLocationChangedListener;
                    // The null check stops a second client from being started if activate runs
                    // again without a deactivate. The camera moves below run only when a new
                    // client is created.
                    if (locationClient == null) {
                        //初始化定位
                        locationClient = new AMapLocationClient(context);
                        //初始化定位参数
                        locationOption = new AMapLocationClientOption();
                        //设置定位回调监听
                        locationClient.setLocationListener(new AMapLocationListener() {
                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {
                                if (locationListener != null && aMapLocation != null) {
                                    if (aMapLocation != null
                                            && aMapLocation.getErrorCode() == 0) {
                                        // Only errorCode 0 is passed to the map's dot; any other
                                        // code is logged with its message and the map gets
                                        // nothing.
                                        locationListener.onLocationChanged(aMapLocation); // 显示系统小蓝点
                                    } else {
                                        Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                                    }
                                }
                            }
                        });
                        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //设置为高精度定位模式
                        locationClient.setLocationOption(locationOption);
                        // 启动定位
                        locationClient.startLocation();

                        //将中心点移到商家位置上
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 20));
                        //延时后再次将中心点移到商家位置上
                        Handler handler = new Handler();
                        // The move just above jumps to zoom 20 at the business. This second move
                        // runs 500 ms later on the main thread and re-centers with changeLatLng,
                        // which keeps whatever zoom is current.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude,longitude)));
                            }
                        },500);


                    }
                }

                @Override
                public void deactivate() {
                    // Stopping and destroying the client and then nulling it means the next
                    // activate builds a fresh client and repeats the initial camera moves.
                    locationListener = null;
                    if (locationClient != null) {
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                    }
                    locationClient = null;
                }
            });
            // Turning this on is what makes the map call activate on the LocationSource above.
            aMap.setMyLocationEnabled(true); //显示点 系统默认

            centerAnimation.setAnimationListener(this);

            //设置标记点击事件监听
            aMap.setOnMarkerClickListener(this);

            //显示点
            marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_pointer)))
                    .position(new LatLng(anchorPoint.getLatitude(), anchorPoint.getLongitude())).title(busiName).snippet(intentAddress));
            // The marker added above is anchored at 0.5,0.5 so the icon's center sits on the
            // coordinate, and it carries busiName and intentAddress as title and snippet.
            marker.setVisible(true);
            //得到 地图中心点为当前经纬度
            centerLatLng = marker.getPosition();

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back: {
                finish();
                break;
            }
            case R.id.btn_menu: {
                //发起导航  判断是否有高德地图app
                String packageName = "com.autonavi.minimap";
                // Navigation starts only if the given package is installed; otherwise a toast asks
                // the user to install it.
                if(AppUtil.isAvilible(context,packageName)){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Values are inserted as they are, e.g. lat 31.2 and lon 121.5 give
                    // "...&lat=31.2&lon=121.5&dev=0&style=2". A null busiName becomes the text
                    // "null".
                    String p_url = "androidamap://navi?sourceApplication=paizhuli&poiname="+ busiName + "&lat=" + latitude + "&lon=" + longitude + "&dev=0&style=2";
                    Uri uri = Uri.parse(p_url);
                    intent.setData(uri);
                    startActivity(intent); //启动调用
                }else{
                    AbToastUtil.showToast(context,"请安装高德地图方可导航");
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 地图上的点击事件
     *
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * 返回
     */
    @Override
    public void back(View view) {
        super.back(view);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only 1000 counts as success. 27 and 32 get their own toasts, and any other code is shown
        // after "error_other", e.g. 1802 gives "error_other1802".
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                formattedAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                Log.d("onRegeocodeSearched", "逆地理编码回调  得到的地址：" + formattedAddress);

                // The entity's coordinates come from centerLatLng, which initMap set from the
                // marker position.
                addressEntity = new AddressSearchTextEntity(formattedAddress, formattedAddress, true, centerLatLng.latitude, centerLatLng.longitude);
            } else {
                AbToastUtil.showToast(this, "没有搜到结果");
            }
        } else if (rCode == 27) {
            AbToastUtil.showToast(this, "error_network");
        } else if (rCode == 32) {
            AbToastUtil.showToast(this, "error_key");
        } else {
            AbToastUtil.showToast(this, "error_other" + rCode);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 响应地图移动的改变事件 拖动地图
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * 响应地图移动后停止的事件
     *
     * @param cameraPosition camerapositon
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d("ShareLocActivity", "拖动地图 Finish changeCenterMarker 经度" + centerLatLng.longitude + "   纬度：" + centerLatLng.latitude);
    }

    protected void doSearchQuery() {
    }

    /**
     * POI信息查询回调方法
     * 这是回调方法
     *
     * @param result  .
     * @param rcode   .
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Results are accepted only when their query equals the current poiQuery, so a
                // reply to an earlier query is dropped.
                if (result.getQuery().equals(poiQuery)) {
                    poiResult = result;
                    poiItems = poiResult.getPois();

                    poiResult.getSearchSuggestionCitys();

                    for (PoiItem poiItem: poiItems){
                        Log.d("onPoiSearched", "得到的数据 poiItem " + poiItem.getSnippet());

                        new AddressSearchTextEntity(poiItem.getTitle(), poiItem.getSnippet(), false, poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());

                    }



                }
            } else {
                // The "nothing found" toast appears only for code 1000 with a null result or
                // query; other codes show nothing.
                AbToastUtil.showToast(this, "对不起，没有搜索到相关数据！");
            }
        }
    }




    /**
     * POI详情查询回调方法
     *
     * @param poiItem .
     * @param rCode   .
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to receive resume, pause, save and destroy from the activity to manage
        // its own rendering state.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // deactivate may already have destroyed the client and set it to null, so this only covers
        // a client that is still alive.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The parameter shadows the marker field. Returning true marks the click as handled, so
        // the map's default marker handling does not run.
        Log.e("MarkerClick:", marker.getTitle());
        marker.setVisible(true);
        return true;
    }
}
