/*
 * Compares a version code from the server with the installed app's code, and asks the server for
 * version info. checkVerInfo posts a GetVerInfoReq to SERVER_URL and returns the decoded
 * GetVerInfoRes only when its retCode is 0. It returns null when a non-forced call comes within
 * one minute of the time stored under SP_CHECK_VER_TIME, and on any network, empty-reply or decode
 * failure. The request waits for the reply, so it must run off Android's main thread.
 */
package com.selrano.paizhuli.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.net.msg.GetVerInfoReq;
import com.selrano.paizhuli.net.msg.GetVerInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

public class UpdateVerUtil {

    /**
     * Strictly greater: server code 13 against installed 12 gives true, while 12 against 12 gives
     * false.
     */
    public static boolean isNeedUpdate(Context context, int versionCode) {
        int currentVersion = getVersionCode(context);
        return versionCode > currentVersion;
    }

    public static String getVersionName(Context context) {
        return loadPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return loadPackageInfo(context).versionCode;
    }

    /**
     * Returns null if the lookup throws. getVersionName and getVersionCode use the result
     * directly, so that null would surface there as a NullPointerException.
     */
    private static PackageInfo loadPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 1分钟
     */
    private final static int cacheDurationMs = 60000;

    public static GetVerInfoRes checkVerInfo(Context mContext, boolean isForce) {
        if (!isForce) {
            // This method only reads SP_CHECK_VER_TIME. With no stored value the default 0 makes
            // the age huge, so the request goes out.
            long lastUpdateTime = AbSharedUtil.getLong(mContext, MyConstant.SP_CHECK_VER_TIME, 0);
            if ((System.currentTimeMillis() - lastUpdateTime <= cacheDurationMs)) {
                return null;
            }
        }

        GetVerInfoReq msgObj = new GetVerInfoReq();
        msgObj.setClientType("M-and");
        String result = null;
        try {
            result = OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(msgObj)).build()
                    .execute().body().string();

        } catch (IOException e) {
            Log.e("UpdateVerUtil", "getVerInfoReq error", e);
        }

        if (AbStrUtil.isEmpty(result)) {
            Log.i("UpdateVerUtil", "getVerInfoReq error: response is empty");
            return null;
        }
        try {

            GetVerInfoRes retObj = MsgEncodeUtil.msgObjDecode(result, GetVerInfoRes.class);
            if (retObj.getRetCode() == 0) {
                return retObj;
            }
            Log.i("UpdateVerUtil", "getVerInfoReq fail:" + retObj.getRetMsg());
        } catch (Exception e) {
            Log.e("UpdateVerUtil", "getVerInfoReq exception", e);
        }

        return null;
    }
}
