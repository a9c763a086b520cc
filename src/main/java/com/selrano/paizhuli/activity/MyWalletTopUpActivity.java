/*
 * Lets a logged-in user top up their wallet by tapping a preset amount or typing one, then paying
 * through WeChat or Alipay. The payment type starts from the intent extra "type" and can be
 * switched from a popup. submitTopUp posts an encoded recharge request to the server. For WeChat,
 * the reply's map becomes a PayReq that is handed to the WeChat app, and the screen closes three
 * seconds later. For Alipay, the order string runs through PayTask on a worker thread; payHandler
 * then asks the server to confirm the trade, and fetchMemberInfo refreshes the stored user before
 * closing the screen.
 */
package com.selrano.paizhuli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.global.WxConstant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MAliPayQueryReq;
import com.selrano.paizhuli.net.msg.MAliRechargeReq;
import com.selrano.paizhuli.net.msg.MAliRechargeRes;
import com.selrano.paizhuli.net.msg.MGetMemberInfoReq;
import com.selrano.paizhuli.net.msg.MGetMemberInfoRes;
import com.selrano.paizhuli.net.msg.MWxRechargeReq;
import com.selrano.paizhuli.net.msg.MWxRechargeRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.AppUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.selrano.paizhuli.util.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 钱包充值
 */
public class MyWalletTopUpActivity extends AbBaseActivity implements View.OnClickListener {
    /**
     * Both context and activity are set to this activity in onCreate; the two names are used
     * interchangeably for toasts and dialogs.
     */
    private Context context;
    private Activity activity;
    /**
     * Reloaded from the application on every onResume, so each request built later carries the
     * current login token.
     */
    private User user;
    private MyApplication app;
    private ImageButton backButton;
    private TextView titleText;
    private Button menuButton;
    private Button topUpButton;
    private SweetAlertDialog progressDialog;
    private TextView amount300, amount500, amount1k, amount2k, amount3k, amount5k, amount8k;
    private TextView amount1w, amount2w, amount3w, amount5w, amount10w;
    private EditText amountEdit;
    /**
     * Each preset tile is clickable, and onClick maps its id to a fixed amount.
     */
    private LinearLayout layout300, layout500, layout1k, layout2k, layout3k, layout5k, layout8k;
    private LinearLayout layout1w, layout2w, layout3w, layout5w, layout10w;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_top_up_activity);
        context = this;
        activity = this;
        app = (MyApplication) activity.getApplication();
        // Null when the extra is absent. Only the exact string "WX" selects WeChat, both for the
        // title and in submitTopUp; null, "ALI" or anything else takes the Alipay path.
        payType = getIntent().getStringExtra("type");
        //微信支付
        wxApi = WXAPIFactory.createWXAPI(this, WxConstant.APP_ID, true);
        wxApi.registerApp(WxConstant.APP_ID); // 将该app注册到微信

        // One progress dialog is shared by every request in this screen. It is not cancelable, so
        // only the callbacks that call dismiss can close it.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("处理中...");
        progressDialog.setCancelable(false);

        // Runs after payType is read, because initViews picks the title string from it.
        initViews();
    }


    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_top_title);
        if ("WX".equals(payType)) {
            titleText.setText(R.string.wallet_wechatpay);
        } else {
            titleText.setText(R.string.wallet_alipay);
        }

        layout300 = (LinearLayout) findViewById(R.id.layout_300);
        layout300.setOnClickListener(this);
        amount300 = (TextView) findViewById(R.id.tv_amount_300);

        layout500 = (LinearLayout) findViewById(R.id.layout_500);
        layout500.setOnClickListener(this);
        amount500 = (TextView) findViewById(R.id.tv_amount_500);

        layout1k = (LinearLayout) findViewById(R.id.layout_1k);
        layout1k.setOnClickListener(this);
        amount1k = (TextView) findViewById(R.id.tv_amount_1k);

        layout2k = (LinearLayout) findViewById(R.id.layout_2k);
        layout2k.setOnClickListener(this);
        amount2k = (TextView) findViewById(R.id.tv_amount_2k);

        layout3k = (LinearLayout) findViewById(R.id.layout_3k);
        layout3k.setOnClickListener(this);
        amount3k = (TextView) findViewById(R.id.tv_amount_3k);

        layout5k = (LinearLayout) findViewById(R.id.layout_5k);
        layout5k.setOnClickListener(this);
        amount5k = (TextView) findViewById(R.id.tv_amount_5k);

        layout8k = (LinearLayout) findViewById(R.id.layout_8k);
        layout8k.setOnClickListener(this);
        amount8k = (TextView) findViewById(R.id.tv_amount_8k);

        layout1w = (LinearLayout) findViewById(R.id.layout_1w);
        layout1w.setOnClickListener(this);
        amount1w = (TextView) findViewById(R.id.tv_amount_1w);

        layout2w = (LinearLayout) findViewById(R.id.layout_2w);
        layout2w.setOnClickListener(this);
        amount2w = (TextView) findViewById(R.id.tv_amount_2w);

        layout3w = (LinearLayout) findViewById(R.id.layout_3w);
        layout3w.setOnClickListener(this);
        amount3w = (TextView) findViewById(R.id.tv_amount_3w);

        layout5w = (LinearLayout) findViewById(R.id.layout_5w);
        layout5w.setOnClickListener(this);
        amount5w = (TextView) findViewById(R.id.tv_amount_5w);

        layout10w = (LinearLayout) findViewById(R.id.layout_10w);
        layout10w.setOnClickListener(this);
        amount10w = (TextView) findViewById(R.id.tv_amount_10w);

        amountEdit = (EditText) findViewById(R.id.et_top_up_amount);

        menuButton = (Button) findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setText("切换充值方式");
        menuButton.setOnClickListener(this);

        topUpButton = (Button) findViewById(R.id.btn_top_up);
        topUpButton.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        // Read before any click can call submitTopUp, which dereferences user for its token.
        user = app.getLoginUser();
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_menu:
                // 加载指定布局文件
                View popupWindowView = LayoutInflater.from(this).inflate(R.layout.select_top_up_type_popupwindow, null);
                // Fixed 320 by 250 pixel popup; the last argument makes it focusable so its
                // buttons receive the taps.
                final PopupWindow popupWindow = new PopupWindow(popupWindowView, 320, 250, true);
                int xPos = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
                Log.i("coder", "xPos:" + xPos);
                // Anchored under the menu button, shifted 50 pixels left and 10 pixels down.
                popupWindow.showAsDropDown(menuButton, -50, 10);

                View weChatLayout = popupWindowView.findViewById(R.id.btn_pay_wechat);
                weChatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleText.setText(R.string.wallet_wechatpay);
                        // Choosing a method only updates payType and the title; no payment starts
                        // until a tile or the top-up button is clicked.
                        payType = "WX";
                        popupWindow.dismiss();
                    }
                });

                View aliLayout = popupWindowView.findViewById(R.id.btn_pay_alipay);
                aliLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        titleText.setText(R.string.wallet_alipay);
                        payType = "ALI";
                        popupWindow.dismiss();
                    }
                });
                break;
            // Each tile sends its fixed amount as a double with the current payType, for example
            // layout_2w sends 20000.0.
            case R.id.layout_300:
                submitTopUp(300d, payType);
                break;
            case R.id.layout_500:
                submitTopUp(500d, payType);
                break;
            case R.id.layout_1k:
                submitTopUp(1000d, payType);
                break;
            case R.id.layout_2k:
                submitTopUp(2000d, payType);
                break;
            case R.id.layout_3k:
                submitTopUp(3000d, payType);
                break;
            case R.id.layout_5k:
                submitTopUp(5000d, payType);
                break;
            case R.id.layout_8k:
                submitTopUp(8000d, payType);
                break;
            case R.id.layout_1w:
                submitTopUp(10000d, payType);
                break;
            case R.id.layout_2w:
                submitTopUp(20000d, payType);
                break;
            case R.id.layout_3w:
                submitTopUp(30000d, payType);
                break;
            case R.id.layout_5w:
                submitTopUp(50000d, payType);
                break;
            case R.id.layout_10w:
                submitTopUp(100000d, payType);
                break;
            case R.id.btn_top_up:
                // An empty field or text that is not a number is rejected. Otherwise the amount
                // sent is the parsed field value.
                if ("".equals(amountEdit.getText().toString())) {
                    Toast.makeText(context, "充值金额必须大于0", Toast.LENGTH_SHORT).show();
                } else {
                    Double inputAmount;
                    try {
                        // Double.valueOf parses the raw text, so "12.5" is sent as 12.5, and
                        // values such as "0" or "-5" parse and are passed on as they are.
                        inputAmount = Double.valueOf(amountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "充值金额必须大于0", Toast.LENGTH_SHORT).show();
                        // Leaves the switch so submitTopUp is not called for unparsable text.
                        break;
                    }
                    submitTopUp(inputAmount, payType);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Starts empty and is overwritten in onCreate from the intent; the popup in onClick changes it
     * later.
     */
    private String payType = "";


    /**
     * Disables the top-up button and shows the progress dialog, then sends one of two request
     * types. Both carry the login token and amount, encoded into a single "data" form parameter
     * posted to the same server URL.
     */
    private void submitTopUp(Double amount, String type) {
        topUpButton.setEnabled(false);
        progressDialog.show();
        if ("WX".equals(type)) {
            MWxRechargeReq req = new MWxRechargeReq();
            req.setToken(user.getToken());
            req.setCashnum(amount);
            try {
                // The call is asynchronous; the result arrives later in onError or onResponse, not
                // in this method.
                OkHttpUtils.post().url(MyConstant.SERVER_URL)
                        .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).
                                setTitleText("").
                                setContentText("充值失败，请确保连接网络。").
                                show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        final MWxRechargeRes res = MsgEncodeUtil.msgObjDecode(arg0, MWxRechargeRes.class);
                        // The token check result gates everything else here; only when it returns
                        // true is the reply inspected, the dialog dismissed and the close timer
                        // set.
                        if (UserTokenCheck.check(activity, res.getRetCode())) {
                            if (res.getRetCode() != 0) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText(res.getRetMsg()).show();
                            } else {
                                final PayReq req = new PayReq();
                                // Every key read below must be present in the map, since toString
                                // is called on each value directly.
                                Map map = res.getMap();
                                req.appId = map.get("appid").toString();
                                req.partnerId = map.get("partnerid").toString();
                                req.prepayId = map.get("prepayid").toString();
                                req.nonceStr = map.get("noncestr").toString();
                                req.sign = map.get("sign").toString();
                                req.timeStamp = map.get("timestamp").toString();
                                req.packageValue = map.get("package").toString();
                                // Three outcomes: the WeChat app is missing, its supported API
                                // level is below the required minimum constant, or the request is
                                // sent.
                                if (AppUtil.isWXAppInstalledAndSupported(context)) {
                                    boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 0x22000001;
                                    if (isPaySupported) {
                                        wxApi.sendReq(req);
                                    } else {
                                        Toast.makeText(context, "您的微信版本太低，不支持微信支付功能", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
                                }
                            }
                            progressDialog.dismiss();
                            // Closes the screen three seconds after any reply that passes the
                            // token check, whether or not the payment request was sent. The WeChat
                            // payment result itself is not observed in this activity.
                            handler.postDelayed(finishRunnable, 3000);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                progressDialog.dismiss();
            }
        } else {
            MAliRechargeReq req = new MAliRechargeReq();
            req.setToken(user.getToken());
            req.setCashnum(amount);
            try {
                OkHttpUtils.post().url(MyConstant.SERVER_URL)
                        .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).
                                setTitleText("").setContentText("充值失败，请确保连接网络。").show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        final MAliRechargeRes res = MsgEncodeUtil.msgObjDecode(arg0, MAliRechargeRes.class);
                        if (UserTokenCheck.check(activity, res.getRetCode())) {
                            if (res.getRetCode() != 0) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText(res.getRetMsg()).show();
                            } else {
                                // The order string comes from the server unchanged and is passed
                                // as is to the Alipay SDK.
                                final String orderString = res.getOrderString();
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // PayTask.payV2 blocks until the Alipay flow ends, so it
                                        // runs on this new thread rather than on the main thread.
                                        PayTask alipay = new PayTask(MyWalletTopUpActivity.this);
                                        Map<String, String> result = alipay.payV2(orderString, true);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        // The result map goes back to payHandler, which runs on
                                        // the main thread and can show toasts and start the server
                                        // check.
                                        payHandler.sendMessage(msg);
                                    }
                                };
                                // A new thread is started for each successful recharge reply.
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                            progressDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                progressDialog.dismiss();
            }
        }
        // Runs right after the request is queued, before any callback, so the button is enabled
        // again while the request is still pending.
        topUpButton.setEnabled(true);
    }


    /**
     * Created with no looper argument, so it is tied to the thread that builds the activity, which
     * is the main thread; message code 1 carries an Alipay result map.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // PayResult wraps the map returned by payV2 and exposes its status and result
                    // strings.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    System.out.print("resultInfo=" + resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // Only these three status strings go on to server confirmation; any other
                    // status shows the failure toast at once.
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        JSONObject jsonObject = JSON.parseObject(resultInfo);
                        // The result string must hold an alipay_trade_app_pay_response object. If
                        // the result or the key is absent, json stays null and the failure toast is shown.
                        JSONObject json = (jsonObject == null || jsonObject.get("alipay_trade_app_pay_response") == null) ? null
                                : JSON.parseObject(jsonObject.get("alipay_trade_app_pay_response").toString());
                        if (json != null) {
                            // A missing id is sent as an empty string rather than null.
                            String out_trade_no = json.get("out_trade_no") == null ? "" : json.get("out_trade_no").toString();
                            String trade_no = json.get("trade_no") == null ? "" : json.get("trade_no").toString();
                            // The payment is not treated as final until the server confirms the
                            // trade in checkAlipayPayResult.
                            checkAlipayPayResult(out_trade_no, trade_no);
                        } else {
                            Toast.makeText(MyWalletTopUpActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyWalletTopUpActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Sends out_trade_no as the order id and trade_no as the trade number, along with the token. A
     * zero retCode means the server accepted the payment, and the user profile is then refreshed.
     */
    private void checkAlipayPayResult(String prepayId, String tradeId) {
        // Shown again because submitTopUp's callback dismissed it before the Alipay flow began.
        progressDialog.show();
        MAliPayQueryReq req = new MAliPayQueryReq();
        req.setToken(user.getToken());
        req.setOrderId(prepayId);
        req.setTradeNo(tradeId);
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("充值数据加载失败，请确保连接网络。").show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        // An empty body is treated the same as a network failure.
                        if (AbStrUtil.isEmpty(arg0)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("充值数据加载失败，请确保连接网络。").show();
                            progressDialog.dismiss();
                        } else {
                            try {
                                // Only the shared retCode and retMsg fields are read, so the base
                                // response type is enough to decode the reply.
                                BaseRes commentRes = MsgEncodeUtil.msgObjDecode(arg0, BaseRes.class);
                                if (commentRes.getRetCode() != 0) {
                                    AbToastUtil.showToast(context, commentRes.getRetMsg());
                                    progressDialog.dismiss();
                                } else {
                                    Toast.makeText(MyWalletTopUpActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    // The dialog is dismissed right after this call queues its
                                    // request; the member refresh finishes without it.
                                    fetchMemberInfo();
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                // A reply that fails to decode only dismisses the dialog, with no
                                // message shown.
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
    }


    // 获取用户的详细资料
    private void fetchMemberInfo() {
        // Asks the server for the member's profile using the current token. On success it builds a
        // fresh User from the returned member, keeps the token, stores it in the application and
        // closes the screen. Any other outcome leaves the screen open.
        MGetMemberInfoReq mGetMemberInfoReq = new MGetMemberInfoReq();
        mGetMemberInfoReq.setToken(user.getToken());
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(mGetMemberInfoReq)).build().execute(new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                if (AbStrUtil.isEmpty(arg0)) {
                    AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                } else {
                    try {
                        MGetMemberInfoRes res = MsgEncodeUtil.msgObjDecode(arg0, MGetMemberInfoRes.class);
                        if (res.getRetCode() != 0) {
                            AbToastUtil.showToast(context, res.getRetMsg());
                        } else {
                            User u = new User();
                            // Properties are copied from the response member onto a new User, and
                            // then the token is set separately from the current user.
                            BeanPropertiesUtil.copyProperties(res.getMember(), u);
                            u.setToken(user.getToken());
                            // Replaces the application's login user, so other screens see the
                            // updated profile the next time they read it.
                            app.setUser(u);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    //微信支付
    private IWXAPI wxApi;

    /**
     * Built on the main thread with the default looper; it is used only to delay finishRunnable
     * after a WeChat reply.
     */
    Handler handler = new Handler();
    /**
     * Posted from the WeChat branch of submitTopUp with a 3000 ms delay to close this screen.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

}
