/*
 * Caches the member's assistant list in memory and shared preferences and refreshes it from the
 * server using the member's token. loadDataFromNet skips the request while a cached list under one
 * minute old exists. Otherwise it posts the request and hands a successful list to updateData,
 * which rebuilds the map and saves the list with its timestamp. Both getters fall back to the
 * stored JSON when memory is empty. Return codes are -1 when skipped, 0 when stored, the server's
 * code on a reported failure, and -2 when no usable response arrives.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.FrtMemberAttention;
import com.selrano.paizhuli.net.msg.MyAssistantReq;
import com.selrano.paizhuli.net.msg.MyAssistantRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAssistantMgr {

	private final int expireMillis = 1 * 60000;

	private static MyAssistantMgr instance;
	private MyAssistantMgr(){};
	public static MyAssistantMgr getInstance() {
		if(instance==null) {
			instance = new MyAssistantMgr();
		}
		return instance;
	}


	private List<FrtMemberAttention> assistantList;

	/**
	 * Keyed by getAssistantId; when ids repeat, the last entry wins.
	 */
	private HashMap<Integer, FrtMemberAttention> attentionMap = new HashMap<>();

	public List<FrtMemberAttention> getMyAssistantList(Context mContext) {
		if(assistantList==null || assistantList.size()==0) {
			loadFromPrefs(mContext);
		}
		return assistantList;
	}

	/**
	 * Takes an assistant id; an id that is not in the list returns null.
	 */
	public FrtMemberAttention getAttentionById(Context mContext, Integer assistantId) {
		if(attentionMap==null || attentionMap.size()==0) {
			loadFromPrefs(mContext);
		}
		return attentionMap==null || attentionMap.size()==0 ? null : attentionMap.get(assistantId);
	}


	private synchronized void loadFromPrefs(Context mContext) {
		String list = AbSharedUtil.getString(mContext, "sp_myassistant_data", "");
		if(!AbStrUtil.isEmpty(list)){
			assistantList = JSON.parseArray(list, FrtMemberAttention.class);
		} else {
			assistantList = new ArrayList<>();
		}

		// Cleared before refilling so that entries from an older list never survive a reload.
		attentionMap.clear();
		if(assistantList!=null && assistantList.size()>0) {
			for (FrtMemberAttention item : assistantList) {
				attentionMap.put(item.getAssistantId(), item);
			}
		}
	}

	public synchronized void updateData(Context mContext, List<FrtMemberAttention> list) {
		assistantList = list;
		attentionMap.clear();
		if(assistantList!=null && assistantList.size()>0) {
			for (FrtMemberAttention item : assistantList) {
				attentionMap.put(item.getAssistantId(), item);
			}
		}

		// loadDataFromNet compares this time with expireMillis, so any updateData call, not just a
		// network load, restarts the one-minute window.
		AbSharedUtil.putLong(mContext, "sp_myassistant_data_time", System.currentTimeMillis());
		AbSharedUtil.putString(mContext, "sp_myassistant_data", JSON.toJSONString(list));
		Log.i("AttentionMgr", "load ServiceData...");
	}



	/**
	 * The freshness check ignores the token, so a call with a different token is still skipped
	 * while the cache is fresh.
	 */
	public synchronized int loadDataFromNet(Context mContext, String token, boolean immediately) {
		if(!immediately){
			List<FrtMemberAttention> oldServices = getMyAssistantList(mContext);
			long lastLoadTime = AbSharedUtil.getLong(mContext, "sp_myassistant_data_time", 0l);
			// With no saved time, the default 0 makes the age huge, so an unsaved cache counts as
			// stale.
			if(oldServices!=null && oldServices.size()>0 && System.currentTimeMillis()-lastLoadTime <= expireMillis ){
				return -1;
			}
		}

		MyAssistantReq req = new MyAssistantReq();
		req.setToken(token);
		String retData = null;
		try {
			retData = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
					MsgEncodeUtil.msgObjEncode(req)).build().execute().body().string();
		} catch (IOException e) {
			Log.e("AttentionMgr", "load attention data error", e);
		}
		if(AbStrUtil.isEmpty(retData)) {
			Log.i("AttentionMgr", "load attention data error: response is empty");
			return -2;
		} else {
			try {
				MyAssistantRes res = (MyAssistantRes)MsgEncodeUtil.msgObjDecode(retData, MyAssistantRes.class);
				if(res.getRetCode()==0) {
					List<FrtMemberAttention> list = res.getList();
					updateData(mContext, list);
					return 0;
				} else {
					Log.i("AttentionMgr", "load attention data fail:"+res.getRetMsg());
					// The server's non-zero code reaches the caller unchanged.
					return res.getRetCode();
				}
			} catch (Exception e) {
				Log.e("AttentionMgr", "laod attention data exception", e);
			}
		}
		// Reached only when decoding or reading the response throws.
		return -2;
	}



}
