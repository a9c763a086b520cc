/*
 * Receives WeChat payment results. onCreate and onNewIntent hand each intent to the WeChat API,
 * which calls back onResp on this activity. On a successful payment it posts a "Pay" event and
 * refreshes the member from the server. It also clears the restaurant cart if that screen exists
 * and opens the success screen. refreshMemberInfo runs asynchronously and replaces the
 * application's user when the server reply decodes with retCode 0.
 */
package com.selrano.paizhuli.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.activity.BusiPaymentSuccess;
import com.selrano.paizhuli.activity.CyBusiOrderDishesActivity;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MGetMemberInfoReq;
import com.selrano.paizhuli.net.msg.MGetMemberInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

/**
 * 用于微信支付返回的结果监听
 * 专门创建一个WXPayEntryActivity来接收返回结果回调用
 *
 */
public class WXPayEntryActivity extends AbBaseActivity implements IWXAPIEventHandler {

    /**
     * Held so the anonymous HTTP callback can finish this activity and anchor dialogs.
     */
    private Activity activity;
    /**
     * Source of the logged-in user and the context for toasts once the activity is finishing.
     */
    private MyApplication app;

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        app = (MyApplication) activity.getApplication();

        // Must be created here because onNewIntent uses it for later intents.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent WeChat delivered.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * 处理发过来的请求信息
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 返回的相应支付情况
     */
    @Override
    public void onResp(BaseResp baseResp) {

        // Only pay responses are handled; any other response type leaves the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //baseResp.errCode == 0 支付成功
            if (baseResp.errCode == 0) {
                //发布付款成功事件
                EventBus.getDefault().post(new ChatMessageEvent("Pay", "付款成功"));
                //支付成功后刷新用户信息
                refreshMemberInfo();
                // The restaurant's cart is cleared only when the payment came from its dish screen
                // (a bar booking or a top-up has none, and the clearing would throw there).
                if (CyBusiOrderDishesActivity.instance != null) {
                    CyBusiOrderDishesActivity.instance.removeLocationTable();
                    CyBusiOrderDishesActivity.instance.removeUpdateCartGoods(null);
                }
                Intent intent = new Intent(this, BusiPaymentSuccess.class);
                startActivity(intent);
                Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
            }
            // Called while the member refresh is still pending, so its callback runs after this
            // point; that is why showError falls back to a toast.
            finish();
        }
    }

    /**
     * Shows the error as a dialog, or as a toast once this activity is finishing.
     */
    private void showError(String msg) {
        // Once the activity is finishing, the application context shows a toast instead of a
        // dialog on the closing activity.
        if (activity.isFinishing()) {
            Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
        } else {
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText(msg).show();
        }
    }

    /**
     * 刷新当前用户信息
     */
    private void refreshMemberInfo() {
        MGetMemberInfoReq mGetMemberInfoReq = new MGetMemberInfoReq();
        // Depends on getLoginUser returning a logged-in user with a token.
        mGetMemberInfoReq.setToken(app.getLoginUser().getToken());
        // Sends the encoded request object as the form field "data"; the callback reports either
        // the raw response string or a network error.
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(mGetMemberInfoReq)).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                WXPayEntryActivity.this.showError("获取用户信息失败，请确保连接网络。");
            }

            public void parseResponse(String response, int id) {
                // An empty body is treated as a service error and leaves the current user
                // unchanged.
                if (AbStrUtil.isEmpty(response)) {
                    WXPayEntryActivity.this.showError("服务请求异常，请确稍后再试。");
                    return;
                } else {
                    try {
                        MGetMemberInfoRes mGetMemberInfoRes = MsgEncodeUtil.msgObjDecode(response, MGetMemberInfoRes.class);
                        // A non-zero retCode shows the server's own message and leaves the stored
                        // user unchanged.
                        if (mGetMemberInfoRes.getRetCode() != 0) {
                            WXPayEntryActivity.this.showError(mGetMemberInfoRes.getRetMsg());
                        } else {
                            // Builds a fresh User: the token from the current login user is set
                            // first, the member's properties are copied over it, and the result
                            // replaces the application's user.
                            User userTemp = new User();
                            userTemp.setToken(app.getLoginUser().getToken());
                            BeanPropertiesUtil.copyProperties(mGetMemberInfoRes.getMember(), userTemp);
                            app.setUser(userTemp);
                            activity.finish();
                        }
                    } catch (Exception e) {
                        // Decode or copy failures end in the same generic service error.
                        WXPayEntryActivity.this.showError("服务请求异常，请确稍后再试。");
                    }
                }
            }

        });
    }
}
