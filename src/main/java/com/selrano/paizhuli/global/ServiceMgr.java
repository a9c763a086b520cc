/*
 * Keeps one shared in-memory copy of the service category tree. serviceList holds the top-level
 * AllService items with their son lists, and serviceMap indexes every node of both levels by id.
 * getServiceList fills both from the JSON saved under SP_SERVICE_DATA whenever the list is null or
 * empty. loadDataFromNet fetches a new list from SERVER_URL, unless a non-forced call finds a
 * non-empty list saved within the last minute, and passes it to updateServiceData, which rebuilds
 * the index and saves both JSON and timestamp. The network call waits for the reply, so it must
 * not run on Android's main thread.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.net.msg.AllServiceReq;
import com.selrano.paizhuli.net.msg.AllServiceRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceMgr {
    private static ServiceMgr instance;
    private List<AllService> serviceList;

    /**
     * Flat index over both tree levels. If two nodes share an id, whichever is put last wins.
     */
    private HashMap<Integer, AllService> serviceMap = new HashMap<Integer, AllService>();
    /**
     * Ages up to and including 60000 ms count as fresh.
     */
    private final int cacheDurationMs = 60000;// 缓存过期时间 1分钟

    private ServiceMgr() {
    }

    public static ServiceMgr getInstance() {
        if (instance == null) {
            instance = new ServiceMgr();
        }
        return instance;
    }

    public List<AllService> getServiceList(Context mContext) {
        if (serviceList == null || serviceList.size() == 0) {
            loadServiceData(mContext);
        }
        return serviceList;
    }

    /**
     * Reads the index only and never triggers loading. Until a load or update has run, every id
     * gives null, as does any unknown id.
     */
    public AllService getServiceById(Context mContext, Integer id) {
        return serviceMap == null ? null : serviceMap.get(id);
    }

    /**
     * Example: saved JSON [{id:3, son:[{id:7}]}] yields entry 3 with level 1 and pid 0, and entry
     * 7 with level 2 and pid 3. Son lists deeper than that are neither walked nor indexed.
     */
    private synchronized void loadServiceData(Context context) {
        String tmp = AbSharedUtil.getString(context, MyConstant.SP_SERVICE_DATA, "");
        if (!AbStrUtil.isEmpty(tmp)) {
            serviceList = JSON.parseArray(tmp, AllService.class);
        } else {
            serviceList = new ArrayList<>();
        }
        // Cleared before refilling so that ids dropped from the data do not linger in the index.
        serviceMap.clear();
        if ((serviceList != null) && (serviceList.size() > 0)) {
            for (AllService e : serviceList) {
                e.setLevel(1);
                e.setPid(0);
                serviceMap.put(e.getId(), e);

                List<AllService> son = e.getSon();
                if (son != null) {
                    for (AllService sub : son) {
                        sub.setLevel(2);
                        sub.setPid(e.getId());
                        serviceMap.put(sub.getId(), sub);
                    }

                }

            }
        }
    }

    /**
     * Keeps the caller's list itself and sets level and pid on its elements, so the caller sees
     * those changes.
     */
    public synchronized void updateServiceData(Context mContext, List<AllService> serviceList) {
        this.serviceList = serviceList;
        serviceMap.clear();
        if ((this.serviceList != null) && (this.serviceList.size() > 0)) {
            for (AllService e : this.serviceList) {
                e.setLevel(1);
                e.setPid(0);
                serviceMap.put(e.getId(), e);

                List<AllService> son = e.getSon();
                if (son != null) {
                    for (AllService sub : son) {
                        sub.setLevel(2);
                        sub.setPid(e.getId());
                        serviceMap.put(sub.getId(), sub);
                    }

                }

            }
        }
        AbSharedUtil.putLong(mContext, MyConstant.SP_SERVICE_DATA_TIME, System.currentTimeMillis());
        AbSharedUtil.putString(mContext, MyConstant.SP_SERVICE_DATA, JSON.toJSONString(serviceList));
        Log.i("ServiceMgr", "load ServiceData...");
    }

    /**
     * Returns 0 when fresh cached data makes a request unnecessary, and the list size after a
     * successful fetch, which is also 0 for an empty list. Returns -1 when the reply is empty,
     * carries a non-zero retCode, or fails to decode. Example: data saved at t and a call at
     * t+30000 gives 0 with no request, while a call at t+61000 sends one.
     */
    public synchronized int loadDataFromNet(Context mContext, boolean isForce) {
        if (!isForce) {
            List<AllService> areaList = getServiceList(mContext);
            long lastUpdateTime = AbSharedUtil.getLong(mContext, MyConstant.SP_SERVICE_DATA_TIME, 0);
            if ((areaList != null) && (areaList.size() > 0)
                    && (System.currentTimeMillis() - lastUpdateTime <= cacheDurationMs)) {
                return 0;
            }
        }

        AllServiceReq msgObj = new AllServiceReq();
        String result = null;
        try {
            // An IOException is only logged; result stays null and the check below returns -1.
            result = OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(msgObj)).build()
                    .execute().body().string();

        } catch (IOException e) {
            Log.e("ServiceMgr", "load service data error", e);
        }

        if (AbStrUtil.isEmpty(result)) {
            Log.i("ServiceMgr", "load service data error: response is empty");
            return -1;
        }
        try {
            AllServiceRes retObj = MsgEncodeUtil.msgObjDecode(result, AllServiceRes.class);
            if (retObj.getRetCode() == 0) {
                List<AllService> list = retObj.getList();
                updateServiceData(mContext, list);
                return list.size();
            }
            Log.i("ServiceMgr", "load service data fail:" + retObj.getRetMsg());
        } catch (Exception e) {
            Log.e("ServiceMgr", "laod service data exception", e);
        }

        return -1;
    }
}
