/*
 * Handles WeChat callbacks through ShareSDK's handler activity: a request coming from WeChat
 * relaunches this app, and an app-extend message shows its extra info in a toast.
 */
package com.selrano.paizhuli.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // 微信发起请求时的回调
        if(msg!=null){
            //从微信启动本App
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Starts the package's own launch activity, bringing the app forward from WeChat.
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // 显示微信传来的扩展信息
        if(msg!=null&&msg.mediaObject!=null&&(msg.mediaObject instanceof WXAppExtendObject)){
            // The cast is safe only because of the instanceof check above; other media types are
            // ignored.
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this,obj.extInfo,Toast.LENGTH_SHORT).show();
        }
    }

}
