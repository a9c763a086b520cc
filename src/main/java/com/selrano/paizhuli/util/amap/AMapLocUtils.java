/*
 * Gets one location fix from the AMap SDK and hands it to a listener the caller supplies.
 * getLonLat builds a new client in high-accuracy mode with address lookup, registers this object
 * as its listener and starts locating. The first onLocationChanged forwards the result, then stops
 * and destroys the client. Each getLonLat call creates a fresh client and option.
 */
package com.selrano.paizhuli.util.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class AMapLocUtils implements AMapLocationListener{

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private LonLatListener lonLatListener; //使用时显示实现此接口


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only the first update reaches the listener, because the client is torn down right after,
        // even though once-only locating is turned off.
        lonLatListener.getLonLat(aMapLocation);
        locationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
        locationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        // Nulling both fields drops the destroyed client; a later getLonLat call builds new ones.
        locationClient = null;
        locationOption = null;
    }

    /**
     * @param activity
     * @param lonLatListener 监听
     */
    public void getLonLat(Context activity, LonLatListener lonLatListener) {

        // 初始化定位
        locationClient = new AMapLocationClient(activity);
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置是否只定位一次,默认为false
        locationOption.setOnceLocation(false);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        // The listener is stored before startLocation, so it is already in place when the first
        // callback arrives.
        this.lonLatListener = lonLatListener;
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 此接口抽象，便于外部调用
     */
    public interface LonLatListener {
        public void getLonLat(AMapLocation location);
    }
}
