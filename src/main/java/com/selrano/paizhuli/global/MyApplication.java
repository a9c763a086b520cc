/*
 * Starts push, sharing, instant-messaging and crash handling when the process starts, and holds
 * the logged-in user. The user is kept both in a field and as JSON in shared preferences. setUser
 * writes both, logout clears both and signs out of messaging, and getLoginUser checks the field
 * before the stored JSON. The messaging user-info provider fetches a user's name and photo from
 * the server on demand.
 */
package com.selrano.paizhuli.global;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.live.LiveKit;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.activity.MyConversationBehaviorListener;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.GetImUserInfoReq;
import com.selrano.paizhuli.net.msg.GetImUserInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.CrashHandler;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;

public class MyApplication extends Application {

	public User user;

	public int themeId = -1;

	@Override
	public void onCreate() {
		super.onCreate();

		// Limits push notifications kept on screen to 3; set before init.
		JPushInterface.setLatestNotificationNumber(this, 3);
		JPushInterface.init(this);

		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		initIm();

		// Installed last, after the SDKs have been set up.
		CrashHandler.getInstance().init(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run here, before onCreate, so that classes in secondary dex files can load when the
		// SDKs initialize.
		MultiDex.install(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public User getLoginUser() {
		if(user != null) {
			return user;
		} else {
			// The parsed user is not stored back into the field, so each call parses the JSON
			// again until setUser runs.
			String s = AbSharedUtil.getString(this, "sp_user", "");
			if(s.length()==0) {
				return null;
			} else {
				User tmp;
				try {
					tmp = JSON.parseObject(s, User.class);
				} catch (Exception e) {
					// Corrupt stored JSON gives null, the same result as no logged-in user.
					tmp = null;
				}
				return tmp;
			}
		}
	}

	public void setUser(User user) {
		this.user = user;
		AbSharedUtil.putString(this, "sp_user", JSON.toJSONString(user));
	}

	public void logout() {
		this.user = null;
		AbSharedUtil.remove(this, "sp_user");
		//退出IM
		RongIM.getInstance().disconnect();
		RongIM.getInstance().logout();
	}

	private void initIm() {
		RongIM.init(this);
		LiveKit.init(this);
		RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				UserInfo userInfo = null;

				GetImUserInfoReq req = new GetImUserInfoReq();
				req.setUserId(userId);

				String retData = null;
				try {
					retData = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data",
							MsgEncodeUtil.msgObjEncode(req)).build().execute().body().string();
				} catch (IOException e) {
					Log.e("MyApplication", "GetImUserInfo error", e);
				}
				if(AbStrUtil.isEmpty(retData)) {
					Log.i("MyApplication", "GetImUserInfo error: response is empty");
				} else {
					try {
						GetImUserInfoRes res = (GetImUserInfoRes)MsgEncodeUtil.msgObjDecode(retData, GetImUserInfoRes.class);
						if(res.getRetCode()==0) {
							// The stored photo value is turned into a full image URL before being
							// wrapped as a Uri.
							Uri u = Uri.parse(PicassoUtil.getImageUrl(res.getPhoto()));
							userInfo = new UserInfo(res.getUserId(), res.getUserName(), u);
							// Also puts the new info into the messaging cache, so views already
							// showing this user pick up the name and photo.
							RongIM.getInstance().refreshUserInfoCache(userInfo);
						} else {
							Log.i("MyApplication", "GetImUserInfo fail:" + res.getRetMsg());
						}
					} catch (Exception e) {
						Log.e("MyApplication", "GetImUserInfo exception", e);
					}
				}

				return userInfo;
			}
		}, true);
	}

}
