/*
 * Caches the goods types of a single business, in a list, in a map keyed by type id and as JSON in
 * shared preferences, with a 24-hour freshness window. cachedBusiId exists only in memory.
 * updateBusiGoodsTypeData resets it to null, and loadDataFromNet sets it after a successful fetch.
 * The cache therefore counts as fresh only for the busiId of the last successful network load in
 * this process. After a restart the saved types are still read from preferences, but the first
 * call without atonce fetches again. loadDataFromNet returns 0 for a cache hit, -1 for a failure,
 * and otherwise the number of types received.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.FrtBusiGoodsType;
import com.selrano.paizhuli.net.msg.GetBusiGoodsTypeListReq;
import com.selrano.paizhuli.net.msg.GetBusiGoodsTypeListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类名称：BusiGoodsTypeMgr.java
 * 类描述：商品类型缓存数据管理器
 *
 */
public class BusiGoodsTypeMgr {
	
	private static BusiGoodsTypeMgr instance;
	private List<FrtBusiGoodsType> goodsTypeList;
	private HashMap<Integer, FrtBusiGoodsType> goodsTypeMap = new HashMap<Integer, FrtBusiGoodsType>();
	/**
	 * 24 * 60 * 60 * 1000 = 86400000 ms, one day, which fits in an int.
	 */
	private final int cacheTimeout = 24 * 60 * 60 * 1000;
	/**
	 * busiId the cached types were loaded for by loadDataFromNet; null when unknown.
	 */
	private Integer cachedBusiId;
	
	public BusiGoodsTypeMgr(){
		super();
	}

	public static BusiGoodsTypeMgr getInstance(){
		if(instance == null){
			instance = new BusiGoodsTypeMgr();
		}
		return instance;
	}
	
	/**
	 * 方法名:getGoodsTypeList
	 * @param context
	 * @return
	 * 返回类型:List<FrtBusiGoodsType>
	 */
	public List<FrtBusiGoodsType> getGoodsTypeList(Context context){
		if(goodsTypeList == null || goodsTypeList.size() == 0){
			loadFromPrefs(context);
		}
		return goodsTypeList;
	}
	
	
	public FrtBusiGoodsType getGoodsTypeById(Context context, Integer id){
		// Map lookup only, with no reload from preferences, so it returns null until a load or
		// update has run.
		if(goodsTypeMap == null) return null;
		return goodsTypeMap.get(id);
	}
	
	private synchronized void loadFromPrefs(Context context) {
		String jsonStr = AbSharedUtil.getString(context,
				"bs_goods_type_data", "");
		// The missing-key default "" counts as empty and gives an empty list.
		if (!AbStrUtil.isEmpty(jsonStr)) {
			goodsTypeList = JSON.parseArray(jsonStr, FrtBusiGoodsType.class);
		} else {
			goodsTypeList = new ArrayList<FrtBusiGoodsType>();
		}
		goodsTypeMap.clear();
		if(goodsTypeList != null && goodsTypeList.size() > 0){
			for(FrtBusiGoodsType busiGoodsType : goodsTypeList){
				goodsTypeMap.put(busiGoodsType.getId(), busiGoodsType);
			}
		}
	}	
	
	public synchronized void updateBusiGoodsTypeData(Context context,
			List<FrtBusiGoodsType> busiGoodsTypeList) {
		// Types for only one busiId are cached and saved under a single key; the busiId they
		// belong to is tracked in memory by loadDataFromNet.
		this.goodsTypeList = busiGoodsTypeList;
		// loadDataFromNet sets the busiId again after this call returns, so a direct call to this
		// method leaves the cache marked as not belonging to any busiId.
		cachedBusiId = null;
		goodsTypeMap.clear();
		if(goodsTypeList != null && goodsTypeList.size() > 0){
			for(FrtBusiGoodsType busiGoodsType : goodsTypeList){
				goodsTypeMap.put(busiGoodsType.getId(), busiGoodsType);
			}
		}
		AbSharedUtil.putLong(context, "bs_goods_type_data_time", System.currentTimeMillis());
		AbSharedUtil.putString(context, "bs_goods_type_data", JSON.toJSONString(busiGoodsTypeList));
		Log.i("BusiGoodsTypeMgr", "load tableData...");
	}
	
	/**
	 * @param context
	 * @param busiId
	 * @param atonce 是否立即从网络加载
	 * @return 0：不需要加载，已经有缓存数据 ；-1：加载失败 ；其他：从网络加载成功，返回的是商品类型数量
	 */
	public synchronized int loadDataFromNet(Context context, Integer busiId, boolean atonce){

		 String rspStr = null;
		//1.判断缓存数据是否正确
		 if(!atonce){
			//先从本地缓存获取数据
			 List<FrtBusiGoodsType> busiGoodsTypeList = getGoodsTypeList(context);
			 long lastLoadTime = AbSharedUtil.getLong(context, "bs_goods_type_data_time", 0);
			 // A fresh non-empty cache loaded for the same busiId returns 0.
			 if(busiId != null && busiId.equals(cachedBusiId) &&
					 busiGoodsTypeList != null && busiGoodsTypeList.size() > 0 &&
					 System.currentTimeMillis()-lastLoadTime <= cacheTimeout){
				 return 0; //已经有缓存数据，不需要加载 
			 }
		 }
		//2.加载数据
		GetBusiGoodsTypeListReq busiGoodsTypeListReq = new GetBusiGoodsTypeListReq();
		// busiId is sent as given, including null.
		busiGoodsTypeListReq.setBusiId(busiId);
		//向服务器端发送出错
		try {
			// Blocking post; an IOException is only logged and leaves rspStr null, which gives -1
			// below.
			rspStr =OkHttpUtils.post().url(MyConstant.SERVER_URL)
					.addParams("data", MsgEncodeUtil.msgObjEncode(busiGoodsTypeListReq))
					.build()
					.execute().body().string();
		} catch (IOException e) {
			Log.e("BusiGoodsTypeMgr", "load table data error", e);
		}
		//解析响应
		if(AbStrUtil.isEmpty(rspStr)){
			Log.i("BusiGoodsTypeMgr", "load table data error: response is empty");
			return -1;
		}
		try {
			GetBusiGoodsTypeListRes res = MsgEncodeUtil.msgObjDecode(rspStr, GetBusiGoodsTypeListRes.class);
			if(res.getRetCode() == 0){
				List<FrtBusiGoodsType> list = res.getList();
				updateBusiGoodsTypeData(context, list);
				// Must follow updateBusiGoodsTypeData, which clears cachedBusiId; in the other
				// order the id would be wiped and the next call would refetch.
				cachedBusiId = busiId;
				// An empty server list returns 0, the same value as a cache hit.
				return list.size();
			}else{
				Log.i("BusiGoodsTypeMgr", "load table data fail:" + res.getRetMsg());
			}
		} catch (Exception e) {
			Log.e("BusiGoodsTypeMgr", "load table data exception", e);
		}
		// Reached on a nonzero retCode or any exception during decoding or updating.
		return -1;
	}
}
