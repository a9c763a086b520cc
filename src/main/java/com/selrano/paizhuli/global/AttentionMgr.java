/*
 * Caches the assistants the member follows, in a list, in a map keyed by assistant id and as JSON
 * in shared preferences, and sends the requests that follow or unfollow an assistant. The getters
 * reload from preferences when their data is empty. loadDataFromNet returns -1 while the saved
 * data is under a minute old; otherwise it fetches the list with custId as token and stores it
 * through updateData. When the server answers a follow or unfollow with retCode 0, doAddAttention
 * and doCancelAttention refresh the cache at once through loadDataFromNet with atonce true, then
 * return the server's reply. All the synchronized methods lock the singleton, and the nested
 * refresh re-enters a lock the thread already holds.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.FrtMemberAttention;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MAddAttentionReq;
import com.selrano.paizhuli.net.msg.MCancelAttentionReq;
import com.selrano.paizhuli.net.msg.MemberAttentionReq;
import com.selrano.paizhuli.net.msg.MemberAttentionRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类名称：AttentionMgr.java
 * 类描述：关注助理缓存数据管理器
 *
 */
public class AttentionMgr {
	
	private static AttentionMgr instance;
	private List<FrtMemberAttention> attentionList;
	/**
	 * Keyed by getAssistantId(), not by any attention id, so lookups and removals take an
	 * assistant id.
	 */
	private HashMap<Integer, FrtMemberAttention> attentionMap = new HashMap<Integer, FrtMemberAttention>();
	/**
	 * 60 * 1000 = 60000 ms freshness window for the saved follow list.
	 */
	private final int cacheTimeout = 60 * 1000;
	
	private AttentionMgr() {
		
	}
	
	public static AttentionMgr getInstance() {
		if (instance == null) {
			instance = new AttentionMgr();
		}
		return instance;
	}
	
	public List<FrtMemberAttention> getAttentionList(Context context) {
		if (attentionList == null || attentionList.size() == 0) {
			loadFromPrefs(context);
		}
		return attentionList;
	}
	
	public FrtMemberAttention getAttentionById(Context context, Integer assistantId) {
		if (attentionMap == null || attentionMap.size() == 0) {
			loadFromPrefs(context);
		}
		// Returns null when nothing is saved even after the reload attempt.
		if (attentionMap == null || attentionMap.size() == 0) return null;
		return attentionMap.get(assistantId);
	}
	
	/**
	 * Removes the entry only from the map. The list and preferences still hold it, so
	 * getAttentionList still returns it, and it comes back when the map is next rebuilt.
	 */
	public FrtMemberAttention removeAtentionById(Context context, Integer id) {
		if (attentionMap == null || attentionMap.size() == 0) {
			loadFromPrefs(context);
		}
		if (attentionMap == null || attentionMap.size() == 0) return null;
		return attentionMap.remove(id);
	}
	
	private synchronized void loadFromPrefs(Context context) {
		String jsonStr = AbSharedUtil.getString(context,
				"sp_attention_data", "");
		// The missing-key default "" counts as empty, giving an empty list rather than null.
		if (!AbStrUtil.isEmpty(jsonStr)) {
			attentionList = JSON.parseArray(jsonStr, FrtMemberAttention.class);
		} else {
			attentionList = new ArrayList<FrtMemberAttention>();
		}
		attentionMap.clear();
		if (attentionList != null && attentionList.size() > 0) {
			for(FrtMemberAttention memberAttention : attentionList){
				attentionMap.put(memberAttention.getAssistantId(), memberAttention);
			}
		}
	}
	
	public synchronized void updateData(Context context, List<FrtMemberAttention> frtAttentions) {
		this.attentionList = frtAttentions;
		attentionMap.clear();
		if (attentionList != null && attentionList.size() > 0) {
			for(FrtMemberAttention memberAttention : attentionList){
				attentionMap.put(memberAttention.getAssistantId(), memberAttention);
			}
		}
		// The save time is what loadDataFromNet compares with cacheTimeout.
		AbSharedUtil.putLong(context, "sp_attention_data_time", System.currentTimeMillis());
		AbSharedUtil.putString(context, "sp_attention_data", JSON.toJSONString(frtAttentions));
		Log.i("AttentionMgr", "load ServiceData...");
	}
	
	/**
	 * @param context
	 * @param custId
	 * @param atonce 是否立即从网络加载
	 * @return -1：不需要加载，已经有缓存数据  ；-2：从网络加载失败
	 */
	public synchronized int loadDataFromNet(Context context, String custId, boolean atonce){
		String rspStr = null;
		// 1.判断缓存数据是否正确
		if (!atonce) {
			// 先从本地缓存获取数据
			List<FrtMemberAttention> attentionList = getAttentionList(context);
			long lastLoadTime = AbSharedUtil.getLong(context,
					"sp_attention_data_time", 0);
			// Example: a non-empty list saved 20000 ms ago gives 20000 <= 60000, so -1 is
			// returned. At 70000 ms it refetches.
			if (attentionList != null
					&& attentionList.size() > 0
					&& System.currentTimeMillis() - lastLoadTime <= cacheTimeout) {
				return -1; // 已经有缓存数据，不需要加载
			}
		}
		// 2.加载数据
		MemberAttentionReq attentonReq = new MemberAttentionReq();
		attentonReq.setToken(custId);
		// 向服务器端发送出错
		try {
			// Only IOException is caught here; it is logged, rspStr stays null, and -2 is
			// returned.
			rspStr = OkHttpUtils.post().url(MyConstant.SERVER_URL)
					.addParams("data", MsgEncodeUtil.msgObjEncode(attentonReq)).build()
					.execute().body().string();
		} catch (IOException e) {
			Log.e("AttentionMgr", "load attention data error", e);
		}
		// 解析响应
		if (AbStrUtil.isEmpty(rspStr)) {
			Log.i("AttentionMgr", "load attention data error: response is empty");
			return -2;
		}
		try {
			MemberAttentionRes res = MsgEncodeUtil.msgObjDecode(
					rspStr, MemberAttentionRes.class);
			if (res.getRetCode() == 0) {
				List<FrtMemberAttention> frtAttentions = res.getList();
				updateData(context, frtAttentions);
				return 0;
			} else {
				Log.i("AttentionMgr", "load attention data fail:"
						+ res.getRetMsg());
				// A nonzero server retCode is returned as is, so callers must tell it apart from
				// -1 and -2 themselves.
				return res.getRetCode();
			}
		} catch (Exception e) {
			Log.e("AttentionMgr", "laod attention data exception", e);
		}
		return -2;
	}
	
	/**
	 * 
	 * 方法名:doAddAttention
	 * @param context
	 * @param custId
	 * @param assistantId
	 * @return
	 * 返回类型:BaseRes
	 */
	public synchronized BaseRes doAddAttention(Context context, String custId, Integer assistantId){
		BaseRes rtnObj = null;
		String rspStr = null;
		// 加载数据
		MAddAttentionReq attentonReq = new MAddAttentionReq();
		attentonReq.setToken(custId);
		attentonReq.setAssistantId(assistantId);
		// 向服务器端发送出错
		try {
			// Catches any Exception, wider than in loadDataFromNet, and returns at once with a
			// network-error BaseRes whose retCode is -1.
			rspStr = OkHttpUtils.post().url(MyConstant.SERVER_URL)
					.addParams("data", MsgEncodeUtil.msgObjEncode(attentonReq)).build()
					.execute().body().string();
		} catch (Exception e) {
			Log.e("AttentionMgr", "load attention data error", e);
			return new BaseRes(-1, "网络异常，请稍后再试");
		}
		// 解析响应
		if (AbStrUtil.isEmpty(rspStr)) {
			Log.i("AttentionMgr", "load attention data error: response is empty");
		} else {
			try {
				rtnObj = MsgEncodeUtil.msgObjDecode(
						rspStr, BaseRes.class);
				if (rtnObj.getRetCode() == 0) {
					// Forced refresh that skips the freshness check so the cache shows the new
					// follow. Its result is ignored and does not change rtnObj.
					AttentionMgr.getInstance().loadDataFromNet(context, custId, true);
				} 
				// The decoded reply is returned whether or not retCode is 0.
				return rtnObj;
			} catch (Exception e) {
				Log.e("AttentionMgr", "laod attention data exception", e);
			}
		} 
		// Reached only on an empty response or a decode exception; the caller gets retCode -1 with
		// a follow-failed message.
		rtnObj = new BaseRes(-1, "关注失败，请稍后再试");
		return rtnObj;
	}
	
	
	/**
	 * 
	 * 方法名:doCancelAttention
	 * @param context
	 * @param custId
	 * @param assistantId
	 * @return
	 * 返回类型:BaseRes
	 */
	public synchronized BaseRes doCancelAttention(Context context, String custId, Integer assistantId){
		BaseRes rtnObj = null;
		String rspStr = null;
		// 加载数据
		MCancelAttentionReq attentonReq = new MCancelAttentionReq();
		attentonReq.setToken(custId);
		attentonReq.setAssistantId(assistantId);
		// 向服务器端发送出错
		try {
			// Same request flow as doAddAttention, using the cancel request type and a
			// cancel-specific failure message.
			rspStr = OkHttpUtils.post().url(MyConstant.SERVER_URL)
					.addParams("data", MsgEncodeUtil.msgObjEncode(attentonReq)).build()
					.execute().body().string();
		} catch (Exception e) {
			Log.e("AttentionMgr", "load attention data error", e);
			return new BaseRes(-1, "网络异常，请稍后再试");
		}
		// 解析响应
		if (AbStrUtil.isEmpty(rspStr)) {
			Log.i("AttentionMgr", "load attention data error: response is empty");
		} else {
			try {
				rtnObj = MsgEncodeUtil.msgObjDecode(
						rspStr, BaseRes.class);
				if (rtnObj.getRetCode() == 0) {
					// Forced refresh so the unfollowed assistant leaves both the list and the map.
					AttentionMgr.getInstance().loadDataFromNet(context, custId, true);
				} 
				return rtnObj;
			} catch (Exception e) {
				Log.e("AttentionMgr", "laod attention data exception", e);
			}
		} 
		// Reached on an empty response or a decode exception.
		rtnObj = new BaseRes(-1, "取消关注失败，请稍后再试");
		return rtnObj;
	}
}
