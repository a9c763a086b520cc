/*
 * Keeps the full gift list cached in memory and in shared preferences, and refreshes it from the
 * server at most once a minute unless a refresh is forced. loadDataFromNet checks the cache age,
 * posts a gift request with no fields set, and passes a successful list to updateGiftData.
 * updateGiftData rebuilds the id map and saves the list with its timestamp. getGiftList reloads
 * from preferences when memory is empty, but getGiftById reads the map as it stands, so it finds
 * nothing until a list load has run.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.FrtGift;
import com.selrano.paizhuli.net.msg.AllGiftReq;
import com.selrano.paizhuli.net.msg.AllGiftRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼物管理类
 */
public class GiftMgr{

	/**
	 * 60,000 ms, which is one minute.
	 */
	private final int expireMillis = 1 * 60000;

	private List<FrtGift> giftList;

	/**
	 * Keyed by gift id; a later gift with a duplicate id replaces the earlier map entry.
	 */
	private HashMap<Integer, FrtGift> giftMap = new HashMap<>();

	private static GiftMgr instance;
	private GiftMgr(){};
	public static GiftMgr getInstance() {
		if(instance==null) {
			instance = new GiftMgr();
		}
		return instance;
	}

	public List<FrtGift> getGiftList(Context mContext) {
		if(giftList==null || giftList.size()==0) {
			loadFromPrefs(mContext);
		}
		return giftList;
	}

	public FrtGift getGiftById(Context mContext, Integer giftId) {
		return giftMap==null ? null : giftMap.get(giftId);
	}

	/**
	 * Synchronized with updateGiftData, so a reload cannot interleave with an update that is
	 * rebuilding the map.
	 */
	private synchronized void loadFromPrefs(Context mContext) {
		String giftDataStr = AbSharedUtil.getString(mContext, "sp_gift_data", "");
		if(!AbStrUtil.isEmpty(giftDataStr)){
			giftList = JSON.parseArray(giftDataStr, FrtGift.class);
		} else {
			giftList = new ArrayList<>();
		}

		giftMap.clear();
		if(giftList!=null && giftList.size()>0) {
			for (FrtGift item : giftList) {
				giftMap.put(item.getId(), item);
			}
		}
	}

	public synchronized void updateGiftData(Context mContext, List<FrtGift> list) {
		giftList = list;
		giftMap.clear();
		if(giftList!=null && giftList.size()>0) {
			for (FrtGift item : giftList) {
				giftMap.put(item.getId(), item);
			}
		}

		AbSharedUtil.putLong(mContext, "sp_gift_data_time", System.currentTimeMillis());
		AbSharedUtil.putString(mContext, "sp_gift_data", JSON.toJSONString(list));
		Log.i("GiftMgr", "load GiftData...");
	}

	/**
	 * Returns 0 when the cache is fresh and the gift count after a successful fetch. It returns -1
	 * when the response is empty or cannot be decoded, or when it carries a non-zero code.
	 */
	public synchronized int loadDataFromNet(Context mContext, boolean immediately) {
		if(!immediately){
			List<FrtGift> oldGifts = getGiftList(mContext);
			long lastLoadTime = AbSharedUtil.getLong(mContext, "sp_gift_data_time", 0l);
			// The cache is reused only if it holds at least one gift saved within the last minute;
			// with no saved time, the default 0 makes it stale.
			if(oldGifts!=null && oldGifts.size()>0 && System.currentTimeMillis()-lastLoadTime <= expireMillis ){
				return 0;
			}
		}

		AllGiftReq req = new AllGiftReq();
		String retData = null;
		try {
			retData = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
					MsgEncodeUtil.msgObjEncode(req)).build().execute().body().string();
		} catch (IOException e) {
			Log.e("GiftMgr", "load gift data error", e);
		}
		if(AbStrUtil.isEmpty(retData)) {
			Log.i("GiftMgr", "load gift data error: response is empty");
			return -1;
		} else {
			try {
				AllGiftRes res = (AllGiftRes)MsgEncodeUtil.msgObjDecode(retData, AllGiftRes.class);
				if(res.getRetCode()==0) {
					List<FrtGift> list = res.getList();
					updateGiftData(mContext, list);
					return list.size();
				} else {
					Log.i("GiftMgr", "load gift data fail:"+res.getRetMsg());
				}
			} catch (Exception e) {
				Log.e("GiftMgr", "laod gift data exception", e);
			}
		}
		return -1;
	}

}
