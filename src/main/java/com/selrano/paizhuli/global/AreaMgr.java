/*
 * Caches the service areas in memory, in a map keyed by area code and as JSON in shared
 * preferences. getAreaList reloads from preferences when the list is null or empty.
 * loadDataFromNet treats the cache as fresh for one minute after the stored timestamp; otherwise
 * it posts an encoded request and passes a successful result to updateAreaData, which rebuilds the
 * map and saves list and timestamp. The current city code and coordinates live only in
 * preferences. getCurrArea resolves the saved code through the map, so it finds nothing until a
 * load has filled the map.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.net.msg.ServiceAreaReq;
import com.selrano.paizhuli.net.msg.ServiceAreaRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类名称：AreaMgr.java
 * 类描述：服务地区缓存数据管理器
 *
 */
public class AreaMgr {
	
	private static AreaMgr instance;
	private List<ServiceArea> areaList;
	/**
	 * Keyed by ServiceArea.getCode() and rebuilt from areaList on each load or update; if two
	 * areas share a code, the later one in the list wins.
	 */
	private HashMap<String, ServiceArea> areaCodeMap = new HashMap<String, ServiceArea>();
	/**
	 * Freshness window in milliseconds: 60 * 1000 = 60000, one minute, compared with the saved
	 * sp_area_data_time.
	 */
	private final int cacheTimeout = 60 * 1000;
	
	private AreaMgr(){
		
	}
	
	public static AreaMgr getInstance(){
		if(instance == null){
			instance = new AreaMgr();
		}
		return instance;
	}
	
	/**
	 * 方法名:getAreaList
	 * @param context
	 * @return
	 * 返回类型:List<ServiceArea>
	 */
	public List<ServiceArea> getAreaList(Context context){
		
		// An empty list counts as missing, so while no areas are saved every call re-reads
		// preferences.
		if(areaList == null || areaList.size() == 0){
			loadFromPrefs(context);
		}
		return areaList;
	}
	
	/**
	 * 方法名:getAreaByType
	 * @param context
	 * @param type
	 * @return
	 * 返回类型:List<ServiceArea>
	 */
	public List<ServiceArea> getAreaByType(Context context, String type){
		List<ServiceArea> tmpAreas = new ArrayList<ServiceArea>();
		// Reads only the in-memory list and never preferences, so before any load this returns an
		// empty list; context is not used.
		if(areaList != null && areaList.size() > 0){
			ServiceArea serviceArea;
			for(int i = 0; i < areaList.size(); i++){
				serviceArea = areaList.get(i);
				if(serviceArea.getType().equals(type)){
					tmpAreas.add(serviceArea);
				}
			}
		}
		return tmpAreas;
	}
	
	/**
	 * 方法名:getAreaByCode
	 * @param context
	 * @param areaCode
	 * @return
	 * 返回类型:ServiceArea
	 */
	public ServiceArea getAreaByCode(Context context, String areaCode){
		// Map lookup only; returns null for an unknown code or before any load or update has
		// filled the map.
		if(areaCodeMap == null) return null;
		return areaCodeMap.get(areaCode);
	}
	
	private synchronized void loadFromPrefs(Context context) {
		String jsonStr = AbSharedUtil.getString(context,
				"sp_area_data", "");
		// A missing key yields the default "", which counts as empty, so the list becomes an empty
		// ArrayList instead of staying null.
		if (!AbStrUtil.isEmpty(jsonStr)) {
			areaList = JSON.parseArray(jsonStr, ServiceArea.class);
		} else {
			areaList = new ArrayList<ServiceArea>();
		}
		// Cleared before refilling so codes from earlier data do not stay behind.
		areaCodeMap.clear();
		if(areaList != null && areaList.size() > 0){
			for(ServiceArea serviceArea : areaList){
				areaCodeMap.put(serviceArea.getCode(), serviceArea);
			}
		}
	}
	
	
	public synchronized void updateAreaData(Context context,
			List<ServiceArea> areaList) {
		
		this.areaList = areaList;
		areaCodeMap.clear();
		if(areaList != null && areaList.size() > 0){
			for(ServiceArea serviceArea : this.areaList){
				areaCodeMap.put(serviceArea.getCode(), serviceArea);;
			}
		}
		// This timestamp is what loadDataFromNet compares against cacheTimeout on later calls.
		AbSharedUtil.putLong(context, "sp_area_data_time", System.currentTimeMillis());
		AbSharedUtil.putString(context, "sp_area_data", JSON.toJSONString(areaList));
		Log.i("AreaMgr", "load AreaData...");
	}
	
	/**
	 * @param context
	 * @param atonce 是否立即从网络加载
	 * @return  0：不需要加载，已经有缓存数据 ；-1：加载失败 ；其他：从网络加载成功，返回的是服务区域数量
	 */
	public synchronized int loadDataFromNet(Context context, boolean atonce) {

		String rspStr = null;
		// 1.判断缓存数据是否正确
		if (!atonce) {
			// 先从本地缓存获取数据
			List<ServiceArea> areaList = getAreaList(context);
			long lastLoadTime = AbSharedUtil.getLong(context,
					"sp_area_data_time", 0);
			// Example: saved at 1000000 and now 1050000 gives 50000, which is at most 60000, so 0
			// is returned. With no saved time the default 0 makes the difference huge, so it
			// reloads.
			if (areaList != null
					&& areaList.size() > 0
					&& System.currentTimeMillis() - lastLoadTime <= cacheTimeout) {
				return 0; // 已经有缓存数据，不需要加载
			}
		}
		// 2.加载数据
		ServiceAreaReq areaReq = new ServiceAreaReq();
		// 向服务器端发送出错
		try {
			// Blocking call on the calling thread. An IOException is only logged and leaves rspStr
			// null, which the empty check below turns into -1.
			rspStr = OkHttpUtils.post()
					.url(MyConstant.SERVER_URL)
					.addParams("data", MsgEncodeUtil.msgObjEncode(areaReq)).build()
					.execute().body().string();
		} catch (IOException e) {
			Log.e("AreaMgr", "load area data error", e);
		}
		// 解析响应
		if (AbStrUtil.isEmpty(rspStr)) {
			Log.i("AreaMgr", "load area data error: response is empty");
			return -1;
		}
		try {
			ServiceAreaRes res = MsgEncodeUtil.msgObjDecode(
					rspStr, ServiceAreaRes.class);
			// A server reply with an empty list returns 0 here, the same value as the cache-hit
			// case.
			if (res.getRetCode() == 0) {
				List<ServiceArea> list = res.getList();
				updateAreaData(context, list);
				return list.size();
			} else {
				Log.i("AreaMgr", "laod area data fail:" + res.getRetMsg());
			}
		} catch (Exception e) {
			Log.e("AreaMgr", "laod area data exception", e);
		}
		return -1;
	}

	public ServiceArea getCurrArea(Context context){
		// Falls back to MyConstant.DEFAULT_CITY_CODE when no code has been saved.
		String currCityCode = AbSharedUtil.getString(context, "sp_city_code", MyConstant.DEFAULT_CITY_CODE);
		return areaCodeMap.get(currCityCode);
	}
	
	public Integer getCurrCityId(Context context){
		return getCurrArea(context) != null ? getCurrArea(context).getId() : null;
	}
	
	/**
	 * 方法名:setCurrArea
	 * @param code
	 * 返回类型:void
	 */
	public void setCurrArea(Context context,  String code){
		//先判断切换的城市是否和当前城市代码一致
		 String cachedCode = AbSharedUtil.getString(context, "sp_city_code",
				 MyConstant.DEFAULT_CITY_CODE);
		 
		// Only a change of code resets sp_jpush_set_alias to false; the new code is saved either
		// way.
		if(!cachedCode.equals(code)){
			//和之前的城市代码不一致,需要切换极光分组
			//设置是否已设置极光别名为假，重新分组
			AbSharedUtil.putBoolean(context, "sp_jpush_set_alias", false);
		}
		AbSharedUtil.putString(context, "sp_city_code", code);
	}
	
	public void setLotLat(Context context, double longitude, double latitude){
		// Saved as decimal strings by string concatenation; getLotLat parses them back.
		AbSharedUtil.putString(context, "sp_longitude",
				longitude+"");
		AbSharedUtil.putString(context, "sp_latitude",
				latitude+"");
	}
	
	public double[] getLotLat(Context context){
		// The default "0" makes unsaved coordinates come back as 0.0. The array is ordered
		// longitude, then latitude.
		double lot = MyStrUtil.toDouble(AbSharedUtil.getString(context, "sp_longitude",
				"0"));
		double lat = MyStrUtil.toDouble(AbSharedUtil.getString(context, "sp_latitude",
				"0"));
		return new double[]{lot,lat};
	}
	
}
