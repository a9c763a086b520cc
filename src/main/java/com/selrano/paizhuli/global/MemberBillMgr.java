/*
 * Caches the current member's bill list in memory and shared preferences, keyed by link id, and
 * refreshes it from the server using the member's token. loadDataFromNet returns -1 while a cached
 * list under one minute old exists, and 0 after a successful fetch that updateData has stored. It
 * returns the server's own code when the server reports failure, and -2 when no usable response
 * arrives. Both getters fall back to the stored JSON when memory is empty.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.FrtMemberBill;
import com.selrano.paizhuli.net.msg.MemberBillReq;
import com.selrano.paizhuli.net.msg.MemberBillRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberBillMgr {

	private final int expireMillis = 1 * 60000;

	private static MemberBillMgr instance;
	public MemberBillMgr(){};
	public static MemberBillMgr getInstance() {
		if(instance==null) {
			instance = new MemberBillMgr();
		}
		return instance;
	}


	/**
	 * Null only before the first load; loadFromPrefs sets it to an empty list when nothing is
	 * stored.
	 */
	private List<FrtMemberBill> billList;

	/**
	 * Keyed by getLinkId, so getMemberBillById takes a link id; a duplicate link id keeps the last
	 * bill.
	 */
	private HashMap<Integer, FrtMemberBill> billMap = new HashMap<>();

	public List<FrtMemberBill> getMemberBillList(Context mContext) {
		if(billList==null || billList.size()==0) {
			loadFromPrefs(mContext);
		}
		return billList;
	}

	public FrtMemberBill getMemberBillById(Context mContext, Integer linkId) {
		if(billMap==null || billMap.size()==0) {
			loadFromPrefs(mContext);
		}
		// If the map is still empty after reloading, no bills are stored, so null is returned
		// without a lookup.
		return billMap==null || billMap.size()==0 ? null : billMap.get(linkId);
	}


	private synchronized void loadFromPrefs(Context mContext) {
		String list = AbSharedUtil.getString(mContext, "sp_member_bill_data", "");
		if(!AbStrUtil.isEmpty(list)){
			billList = JSON.parseArray(list, FrtMemberBill.class);
		} else {
			billList = new ArrayList<>();
		}

		billMap.clear();
		if(billList!=null && billList.size()>0) {
			for (FrtMemberBill item : billList) {
				billMap.put(item.getLinkId(), item);
			}
		}
	}

	public synchronized void updateData(Context mContext, List<FrtMemberBill> list) {
		billList = list;
		billMap.clear();
		if(billList!=null && billList.size()>0) {
			for (FrtMemberBill item : billList) {
				billMap.put(item.getLinkId(), item);
			}
		}

		// loadDataFromNet compares against this time, so any updateData call restarts the
		// one-minute window.
		AbSharedUtil.putLong(mContext, "sp_member_bill_time", System.currentTimeMillis());
		AbSharedUtil.putString(mContext, "sp_member_bill_data", JSON.toJSONString(list));
		Log.i("MemberBillMgr", "load ServiceData...");
	}



	/**
	 * The cache check ignores the token, so a call with a different token is still skipped while
	 * the cache is fresh.
	 */
	public synchronized int loadDataFromNet(Context mContext, String token, boolean immediately) {
		if(!immediately) {
			List<FrtMemberBill> oldData = getMemberBillList(mContext);
			long lastLoadTime = AbSharedUtil.getLong(mContext, "sp_member_bill_time", 0l);
			if(oldData!=null && oldData.size()>0 && System.currentTimeMillis()-lastLoadTime <= expireMillis ){
				// Here -1 means skipped, not failed; callers must tell it apart from -2.
				return -1;
			}
		}

		MemberBillReq req = new MemberBillReq();
		req.setToken(token);
		String retData = null;
		try {
			retData = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
					MsgEncodeUtil.msgObjEncode(req)).build().execute().body().string();
		} catch (IOException e) {
			Log.e("MemberBillMgr", "load attention data error", e);
		}
		if(AbStrUtil.isEmpty(retData)) {
			Log.i("MemberBillMgr", "load attention data error: response is empty");
			return -2;
		} else {
			try {
				MemberBillRes res = (MemberBillRes) MsgEncodeUtil.msgObjDecode(retData, MemberBillRes.class);
				if(res.getRetCode()==0) {
					List<FrtMemberBill> list = res.getList();
					updateData(mContext, list);
					return 0;
				} else {
					Log.i("MemberBillMgr", "load attention data fail:"+res.getRetMsg());
					// Passes the server's non-zero code to the caller unchanged.
					return res.getRetCode();
				}
			} catch (Exception e) {
				Log.e("MemberBillMgr", "laod attention data exception", e);
			}
		}
		// Reached only when decoding or handling the response throws.
		return -2;
	}

}
