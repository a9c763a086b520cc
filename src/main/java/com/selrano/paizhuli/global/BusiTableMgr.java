/*
 * Caches the table list for one business and table type on the current day, in memory and in
 * shared preferences, and refreshes it from the server. loadDataFromNet decides whether the cache
 * is still fresh and otherwise posts the encoded request. It passes a successful list to
 * updateBusiTableData, which rebuilds the id map and saves the list with its timestamp.
 * getTableList falls back to the stored JSON when memory is empty, while the id and type lookups
 * read only what is already in memory.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.FrtTableInfo;
import com.selrano.paizhuli.net.msg.GetTableBookListReq;
import com.selrano.paizhuli.net.msg.GetTableBookListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusiTableMgr {

	/**
	 * 24 × 3,600,000 = 86,400,000 ms, which is one day and fits in an int.
	 */
	private final int expireMillis = 1 * 24 * 3600000; //过期时间 24小时

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BusiTableMgr instance;
	public BusiTableMgr(){};
	public static BusiTableMgr getInstance() {
		if(instance==null) {
			instance = new BusiTableMgr();
		}
		return instance;
	}


	private List<FrtTableInfo> tableList;

	/**
	 * Rebuilt from tableList on each load or update; a later entry with a duplicate id replaces
	 * the earlier one in the map, but both stay in the list.
	 */
	private HashMap<Integer, FrtTableInfo> tableMap = new HashMap<>();

	/**
	 * Held only in memory, so it is null after the process restarts and the first non-immediate
	 * load always goes to the network.
	 */
	private String loadedKey;

	public List<FrtTableInfo> getTableList(Context mContext) {
		if(tableList==null || tableList.size()==0) {
			loadFromPrefs(mContext);
		}
		return tableList;
	}

	public FrtTableInfo getTableById(Context mContext, Integer tableId) {
		return tableMap==null ? null : tableMap.get(tableId);
	}

	/**
	 * Returns a new list, which is empty when nothing matches or nothing is loaded yet.
	 */
	public List<FrtTableInfo> getTableByType(Context mContext, String typeId) {
		List<FrtTableInfo> results = new ArrayList<>();

		List<FrtTableInfo> tables = tableList;
		if(tables!=null && tables.size()>0) {
			for (FrtTableInfo info: tables) {
				if(info.getTableType().equals(typeId)) {
					results.add(info);
				}
			}
		}

		return results;
	}


	private synchronized void loadFromPrefs(Context mContext) {
		// An empty default means nothing has been stored yet, and that yields an empty list rather
		// than null.
		String tableDataStr = AbSharedUtil.getString(mContext, "bs_table_data", "");
		if(!AbStrUtil.isEmpty(tableDataStr)){
			tableList = JSON.parseArray(tableDataStr, FrtTableInfo.class);
		} else {
			tableList = new ArrayList<>();
		}

		tableMap.clear();
		if(tableList!=null && tableList.size()>0) {
			for (FrtTableInfo item : tableList) {
				tableMap.put(item.getId(), item);
			}
		}
	}

	public synchronized void updateBusiTableData(Context mContext, List<FrtTableInfo> list) {
		tableList = list;
		tableMap.clear();
		if(tableList!=null && tableList.size()>0) {
			for (FrtTableInfo item : tableList) {
				tableMap.put(item.getId(), item);
			}
		}

		AbSharedUtil.putLong(mContext, "bs_table_data_time", System.currentTimeMillis());
		AbSharedUtil.putString(mContext, "bs_table_data", JSON.toJSONString(list));
		Log.i("ServiceMgr", "load tableData...");
	}

	public synchronized int loadDataFromNet(Context mContext, Integer busiId, Integer typeId, boolean immediately) {
		String bookDay = AbDateUtil.getCurrentDate("yyyy-MM-dd");
		// For busiId 5 and typeId 2 the key is "5|2|" followed by today's yyyy-MM-dd day, so a new
		// day, business or type forces a fetch.
		String key = busiId + "|" + typeId + "|" + bookDay;
		if(!immediately) {
			List<FrtTableInfo> oldServices = getTableList(mContext);
			long lastLoadTime = AbSharedUtil.getLong(mContext, "bs_table_data_time", 0l);
			// The request is skipped only when cached data exists, it was loaded for the same key,
			// and it is at most one day old.
			if(oldServices!=null && oldServices.size()>0 && key.equals(loadedKey) && System.currentTimeMillis()-lastLoadTime <= expireMillis ){
				return 0;
			}
		}

		GetTableBookListReq req = new GetTableBookListReq();
		req.setBusiId(busiId);
		req.setTypeId(typeId);
		req.setBookDay(bookDay);//非预约，即预约当天的桌位
		String retData = null;
		try {
			// execute() is synchronous and the method holds the instance lock, so the caller
			// blocks until the response arrives.
			retData = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
					MsgEncodeUtil.msgObjEncode(req)).build().execute().body().string();
		} catch (IOException e) {
			Log.e("ServiceMgr", "load table data error", e);
		}
		if(AbStrUtil.isEmpty(retData)) {
			Log.i("ServiceMgr", "load table data error: response is empty");
			return -1;
		} else {
			try {
				GetTableBookListRes res = (GetTableBookListRes) MsgEncodeUtil.msgObjDecode(retData, GetTableBookListRes.class);
				if(res.getRetCode()==0) {
					List<FrtTableInfo> list = res.getList();
					updateBusiTableData(mContext, list);
					// Set only after a successful update, so a failed fetch keeps the old key.
					loadedKey = key;
					// Returns the row count, so a successful but empty list also returns 0, the
					// same value as a cache hit.
					return list.size();
				} else {
					Log.i("ServiceMgr", "load table data fail:"+res.getRetMsg());
				}
			} catch (Exception e) {
				Log.e("ServiceMgr", "load table data exception", e);
			}
		}

		return -1;

	}


}
