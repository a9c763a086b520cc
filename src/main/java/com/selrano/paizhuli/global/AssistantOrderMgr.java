/*
 * Caches the assistant orders in a list, in a map keyed by order id and as JSON in shared
 * preferences. After each load or update it sets the public static orderNumber to the list size.
 * The getters reload from preferences when their data is empty. loadDataFromNet returns -1 while
 * the saved data is under a minute old; otherwise it posts a request with custId as token and
 * passes a successful list to updateData. It returns 0 on success, -2 on an empty response or a
 * decode failure, and otherwise the server's nonzero retCode unchanged.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.FrtAssistantOrder;
import com.selrano.paizhuli.net.msg.MAssistantOrdersReq;
import com.selrano.paizhuli.net.msg.MAssistantOrdersRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类名称：AssistantOrderMgr.java
 * 类描述：助理订单缓存数据管理器
 *
 */
public class AssistantOrderMgr {

	private static AssistantOrderMgr instance;
	private List<FrtAssistantOrder> orderList;
	/**
	 * Public static count of cached orders, set from the list size when the cache is loaded from
	 * preferences or replaced through updateData.
	 */
	public static Integer orderNumber=0;
	/**
	 * Keyed by FrtAssistantOrder.getId(); if two orders share an id, the later one in the list
	 * wins.
	 */
	private HashMap<Integer, FrtAssistantOrder> orderIdMap;
	/**
	 * 60 * 1000 = 60000 ms, one minute of freshness for the saved order data.
	 */
	private final int cacheTimeout = 60 * 1000;
	
	public static Integer getOrderNumber() {
		return orderNumber;
	}

	public static void setOrderNumber(Integer orderNumber) {
		AssistantOrderMgr.orderNumber = orderNumber;
	}

	/**
	 * Public, unlike the other managers, so instances besides the singleton can exist. Each
	 * instance has its own list and map, but all of them share the static orderNumber.
	 */
	public AssistantOrderMgr(){
		super();
		// Created here so loadFromPrefs and updateData can clear it without a null check.
		orderIdMap = new HashMap<Integer, FrtAssistantOrder>();
	}

	public static AssistantOrderMgr getInstance(){
		if(instance == null){
			instance = new AssistantOrderMgr();
		}
		return instance;
	}
	
	/**
	 * 方法名:getAssistantOrderList
	 * @param context
	 * @return
	 * 返回类型:List<FrtAssistantOrder>
	 */
	public List<FrtAssistantOrder> getAssistantOrderList(Context context){
		if(orderList == null || orderList.size() == 0){
			loadFromPrefs(context);
		}
		return orderList;
	}
	
	
	/**
	 * 方法名:getAssistantOrderById
	 * @param context
	 * @param id
	 * @return
	 * 返回类型:FrtAssistantOrder
	 */
	public FrtAssistantOrder getAssistantOrderById(Context context, Integer id){
		
		// An empty map triggers a reload; if it is still empty afterwards, null is returned
		// instead of doing a lookup.
		if(orderIdMap == null || orderIdMap.size() == 0){
			loadFromPrefs(context);
		}
		if(orderIdMap == null || orderIdMap.size() == 0) return null;
		return orderIdMap.get(id);
	}
	
	
	private synchronized void loadFromPrefs(Context context) {
		String jsonStr = AbSharedUtil.getString(context,
				"sp_myassistant_order_data", "");
		// The missing-key default "" counts as empty and gives an empty list, so orderNumber
		// becomes 0.
		if (!AbStrUtil.isEmpty(jsonStr)) {
			orderList = JSON.parseArray(jsonStr, FrtAssistantOrder.class);
		} else {
			orderList = new ArrayList<FrtAssistantOrder>();
		}
		orderIdMap.clear();
		if(orderList != null && orderList.size() > 0){
			for(FrtAssistantOrder assistantOrder : orderList){
				orderIdMap.put(assistantOrder.getId(), assistantOrder);
			}
		}
		orderNumber=orderList.size();
	}	
	
	public synchronized void updateData(Context context,
			List<FrtAssistantOrder> orderListData) {
		this.orderList = orderListData;
		orderIdMap.clear();
		if(orderList != null && orderList.size() > 0){
			for(FrtAssistantOrder assistantOrder : orderList){
				orderIdMap.put(assistantOrder.getId(), assistantOrder);
			}
		}
		// A null list sets the count to 0, but the null argument is still written to preferences
		// below.
		orderNumber = orderList != null ? orderList.size() : 0;
		AbSharedUtil.putLong(context, "sp_myassistant_order_data_time",
				System.currentTimeMillis());
		AbSharedUtil.putString(context, "sp_myassistant_order_data",
				JSON.toJSONString(orderListData));
		Log.i("AssistantOrderMgr", "load ServiceData...");
	}
	
	
	/**
	 * @param context
	 * @param custId
	 * @param atonce 是否立即从网络加载
	 * @return -1：不需要加载，已经有缓存数据  ；和 -2：从网络加载失败
	 */
	public synchronized int loadDataFromNet(Context context, String custId, boolean atonce){
		String rspStr = null;
		// 1.判断缓存数据是否正确
		if (!atonce) {
			// 先从本地缓存获取数据
			List<FrtAssistantOrder> orderList = getAssistantOrderList(context);
			long lastLoadTime = AbSharedUtil.getLong(context,
					"sp_myassistant_order_data_time", 0);
			// Example: data saved 30000 ms ago with at least one order gives 30000 <= 60000, so
			// the method returns -1 without any request. An empty cache always goes to the
			// network.
			if (orderList != null
					&& orderList.size() > 0
					&& System.currentTimeMillis() - lastLoadTime <= cacheTimeout) {
				return -1; // 已经有缓存数据，不需要加载
			}
		}
		// 2.加载数据
		MAssistantOrdersReq attentonReq = new MAssistantOrdersReq();
		// The caller's custId is sent as the request token.
		attentonReq.setToken(custId);
		// 向服务器端发送出错
		try {
			// Blocking post; an IOException is only logged and leaves rspStr null, which gives -2
			// below.
			rspStr = OkHttpUtils.post().url(MyConstant.SERVER_URL)
					.addParams("data", MsgEncodeUtil.msgObjEncode(attentonReq)).build()
					.execute().body().string();
		} catch (IOException e) {
			Log.e("AssistantOrderMgr", "load attention data error", e);
		}
		// 解析响应
		if (AbStrUtil.isEmpty(rspStr)) {
			Log.i("AssistantOrderMgr", "load attention data error: response is empty");
			return -2;
		}
		try {
			MAssistantOrdersRes res = MsgEncodeUtil.msgObjDecode(
					rspStr, MAssistantOrdersRes.class);
			if (res.getRetCode() == 0) {
				List<FrtAssistantOrder> frtAttentions = res.getList();
				updateData(context, frtAttentions);
				return 0;
			} else {
				Log.i("AssistantOrderMgr", "load attention data fail:"
						+ res.getRetMsg());
				// The server's failure code is handed straight back to the caller.
				return res.getRetCode();
			}
		} catch (Exception e) {
			Log.e("AssistantOrderMgr", "laod attention data exception", e);
		}
		return -2;
	}
}
