/*
 * Shows a refund estimate for one order and lets the user confirm or abandon the refund. On
 * creation it reads the order id and business type from the launching intent, then asks the server
 * for the refund estimate. The result fills the circle, prompt and amount views. The submit button
 * sends the actual refund request; the cancel button closes the screen. A string comparison of the
 * business type against the catering constant picks, at each step, between two parallel
 * request/response message families, and all requests share one progress dialog.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MBusiOrderRefundBudgetReq;
import com.selrano.paizhuli.net.msg.MBusiOrderRefundBudgetRes;
import com.selrano.paizhuli.net.msg.MBusiOrderRefundReq;
import com.selrano.paizhuli.net.msg.MHtBusiOrderRefundBudgetReq;
import com.selrano.paizhuli.net.msg.MHtBusiOrderRefundBudgetRes;
import com.selrano.paizhuli.net.msg.MHtBusiOrderRefundReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.ToolsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

/**
 * Every network step encodes a request object into a single "data" form parameter posted to the
 * one server URL, and decodes the reply string into a response class.
 */
public class BusiOrderRefundBudgetActivity extends AbBaseActivity implements View.OnClickListener {

    /**
     * Both context and activity hold this instance; the anonymous callbacks use them to build
     * dialogs and toasts.
     */
    private Context context;
    private Activity activity;
    private MyApplication app;

    private User user;

    private RelativeLayout circleLayout;
    private TextView promptView;
    private TextView explainView;
    private TextView budgetNumView;

    /**
     * Defaults to 0 and stays 0 when the intent carries no "orderId" extra, so the request is then
     * sent for order 0.
     */
    private Integer orderId = 0;
    private double refundMoney = 0.0;
    /**
     * Filled only from a successful estimate reply; a value above zero switches the view to the
     * "charged cancellation" display.
     */
    private double deductMoney = 0.0;

    private Button cancelButton;
    private Button submitButton;

    /**
     * Compared with the catering constant in onCreate, updateBudgetView and onClick. A null or
     * unknown value makes each comparison false, so the non-catering messages are used.
     */
    private String busiType = "";

    /**
     * Created once in onCreate and reused by all four request methods. On a non-zero estimate
     * return code it is turned into an error alert instead of being dismissed.
     */
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the view with id title, which is looked up before setContentView replaces the
        // content.
        findViewById(R.id.title).setVisibility(View.GONE);
        setContentView(R.layout.refund_budget_dialog);

        activity = this;
        context = this;
        app = (MyApplication) activity.getApplication();
        // Read before any request is built, because every request method copies orderId into its
        // message.
        orderId = getIntent().getIntExtra("orderId", 0);

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("处理中...");
        // Non-cancelable, so the back key cannot dismiss it while a request is pending; only the
        // callbacks dismiss it.
        progressDialog.setCancelable(false);

        // The login user's token goes into every request; this must run before the first request
        // method below.
        user = app.getLoginUser();
        try {
            busiType = getIntent().getStringExtra("busiType");
        } catch (Exception e) {
            Log.e("BusiOrderRefundBudgetActivity", "退款时商家类型错误！");
            e.printStackTrace();
        }
        // Views must be bound before a request starts, because a successful estimate reply calls
        // updateBudgetView, which writes into them.
        initViews();

        // The constant is converted to its string form, so this matches only an extra holding the
        // same text. For example, a missing extra leaves busiType null, the comparison fails, and
        // the non-catering estimate is requested.
        if ((MyConstant.BUSI_TYPE.BUSI_CATERING + "").equals(busiType)) {
            requestHtRefundBudget();
        } else {
            requestRefundBudget();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        circleLayout = (RelativeLayout) findViewById(R.id.rl_circle);
        promptView = (TextView) findViewById(R.id.tv_budget_prompt);
        explainView = (TextView) findViewById(R.id.tv_budget_explain);
        budgetNumView = (TextView) findViewById(R.id.tv_budget_num);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Driven only by deductMoney. For example, 2.5 gives the purple circle, the "有责取消" prompt and
     * the charged-amount text built with ToolsUtil.doubleTrans2; 0 or any negative value gives the
     * gray circle and the free-cancellation texts.
     */
    private void updateBudgetView() {
        if (deductMoney > 0) {
            circleLayout.setBackgroundResource(R.drawable.button_circle_purple_white);
            promptView.setText("有责取消");
            budgetNumView.setText("当次取消扣款" + ToolsUtil.doubleTrans2(deductMoney) + "元");
        } else {
            circleLayout.setBackgroundResource(R.drawable.button_circle_gray_white);
            promptView.setText("免费取消");
            budgetNumView.setText("当次取消免费");
        }
        // The explanation string follows the same catering test as the request choice, so the text
        // matches the message family that produced the numbers.
        if ((MyConstant.BUSI_TYPE.BUSI_CATERING + "").equals(busiType)) {
            explainView.setText(getResources().getString(R.string.ht_budget_explain));
        } else {
            explainView.setText(getResources().getString(R.string.budget_explain));
        }
    }


    /**
     * Submit and cancel are the only ids handled; clicks on other views do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                // Submitting sends the refund through the same message family that produced the
                // estimate.
                if ((MyConstant.BUSI_TYPE.BUSI_CATERING + "").equals(busiType)) {
                    submitHtRefund();
                } else {
                    submitRefund();
                }
                break;

            case R.id.btn_cancel:
                // Leaves without sending any refund request.
                finish();
                break;
        }
    }

    /**
     * 请求退款预算金额
     */
    private void requestRefundBudget() {

        // Shown before the request is built so that every branch below, success or failure, has a
        // dialog to dismiss or convert.
        progressDialog.show();

        MBusiOrderRefundBudgetReq req = new MBusiOrderRefundBudgetReq();
        req.setOrderId(orderId);
        req.setToken(user.getToken());
        // This outer try catches exceptions thrown synchronously while encoding the request or
        // starting the call. Those show an error dialog but leave the screen open, unlike the
        // callback failures, which close it.
        try {
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport failure shows the network error dialog and closes the
                            // screen, because without an estimate there is nothing to confirm.
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                                    .setContentText("服务请求异常，请确保连接网络。")
                                    .show();
                            progressDialog.dismiss();
                            finish();
                        }

                        // A plain helper inside the callback, not a library override. onResponse
                        // passes the raw reply string here.
                        public void handleResponse(String jsonString, int id) {
                            // An empty reply is treated like a failed request: error dialog,
                            // dismiss, close.
                            if (AbStrUtil.isEmpty(jsonString)) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                                progressDialog.dismiss();
                                finish();
                            } else {
                                try {
                                    MBusiOrderRefundBudgetRes res = MsgEncodeUtil.msgObjDecode(jsonString, MBusiOrderRefundBudgetRes.class);
                                    // When the token check returns false, the screen closes
                                    // without dismissing or changing the progress dialog here.
                                    if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                        finish();
                                    } else {
                                        // A non-zero return code turns the shared progress dialog
                                        // into an error alert showing the server's message. The
                                        // screen stays open with the previous amounts, which are 0
                                        // on the first load.
                                        if ((res.getRetCode()) != 0) {
                                            progressDialog
                                                    .setTitleText("温馨提示")
                                                    .setContentText(res.getRetMsg())
                                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                        } else {
                                            // Both amounts are stored before updateBudgetView
                                            // runs, because that method reads deductMoney from the
                                            // field.
                                            refundMoney = res.getRefundMoney();
                                            deductMoney = res.getDeductMoney();
                                            updateBudgetView();
                                            progressDialog.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any decode or field-access failure lands here: generic error
                                    // dialog, then the screen closes.
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("温馨提示")
                                            .setContentText("服务请求异常，请确稍后再试。")
                                            .show();
                                    finish();
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // The log tag names this class; the submit methods log under a different tag.
            Log.e("BusiOrderRefundBudgetActivity", "异常：" + e.getMessage());
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                    .setContentText("服务请求异常，请确稍后再试。")
                    .show();
            progressDialog.dismiss();
        }
    }

    /**
     * 请求退款预算金额
     */
    private void requestHtRefundBudget() {

        // Catering twin of requestRefundBudget: same flow and error handling, but with the
        // catering estimate request and response classes.
        progressDialog.show();

        MHtBusiOrderRefundBudgetReq req = new MHtBusiOrderRefundBudgetReq();
        req.setOrderId(orderId);
        req.setToken(user.getToken());
        try {
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                                    .setContentText("服务请求异常，请确保连接网络。")
                                    .show();
                            progressDialog.dismiss();
                            finish();
                        }

                        public void handleResponse(String jsonString, int id) {
                            if (AbStrUtil.isEmpty(jsonString)) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                                progressDialog.dismiss();
                                finish();
                            } else {
                                try {
                                    // The catering reply class must expose the same return code,
                                    // message and both amounts that the non-catering flow reads.
                                    MHtBusiOrderRefundBudgetRes res = MsgEncodeUtil.msgObjDecode(jsonString, MHtBusiOrderRefundBudgetRes.class);
                                    if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                        finish();
                                    } else {
                                        if ((res.getRetCode()) != 0) {
                                            progressDialog
                                                    .setTitleText("温馨提示")
                                                    .setContentText(res.getRetMsg())
                                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                        } else {
                                            // Stored exactly as in the non-catering flow, so
                                            // updateBudgetView needs no knowledge of which family
                                            // replied.
                                            refundMoney = res.getRefundMoney();
                                            deductMoney = res.getDeductMoney();
                                            updateBudgetView();
                                            progressDialog.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("温馨提示")
                                            .setContentText("服务请求异常，请确稍后再试。")
                                            .show();
                                    finish();
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("BusiOrderRefundBudgetActivity", "异常：" + e.getMessage());
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                    .setContentText("服务请求异常，请确稍后再试。")
                    .show();
            progressDialog.dismiss();
        }
    }

    /**
     * 提交退款
     */
    private void submitRefund() {

        // Reuses the shared dialog. Since it is non-cancelable, a second tap on submit cannot
        // reach onClick until this request dismisses it.
        progressDialog.show();

        // Carries only the order id and token. The amounts shown on screen are not sent, so the
        // server decides the actual refund.
        MBusiOrderRefundReq req = new MBusiOrderRefundReq();
        req.setOrderId(orderId);
        req.setToken(user.getToken());
        try {
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Unlike the estimate flows, a failed submit keeps the screen open so
                            // the user can tap submit again.
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("退单失败，请确保连接网络。")
                                    .show();
                            progressDialog.dismiss();
                        }

                        // Replies to a submit are decoded as BaseRes, so only the return code and
                        // message are read.
                        public void handleResponse(String jsonString, int id) {
                            if (AbStrUtil.isEmpty(jsonString)) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("数据加载失败，请确保连接网络。")
                                        .show();
                                progressDialog.dismiss();
                            } else {
                                try {
                                    BaseRes res = MsgEncodeUtil.msgObjDecode(jsonString, BaseRes.class);
                                    // Any non-zero code is shown as a toast with the server's
                                    // message, and the screen stays open for a retry.
                                    if (res.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        progressDialog.dismiss();
                                    } else {
                                        Toast.makeText(activity, "退单成功", Toast.LENGTH_SHORT).show();

                                        // 退款成功
                                        EventBus.getDefault().post(new ChatMessageEvent("Pay", "退款成功"));
                                        // Before closing, a ChatMessageEvent tagged "Pay" is
                                        // posted on the default EventBus, so any subscriber
                                        // registered for that event can react to the completed
                                        // refund.
                                        finish();
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    // A decode failure only dismisses the dialog, with no message
                                    // to the user, and the screen stays open.
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached only when encoding or starting the call throws; the screen stays open.
            Log.e("PAY_GET", "异常：" + e.getMessage());
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                    .setContentText("服务请求异常，请确稍后再试。")
                    .show();
            progressDialog.dismiss();
        }
    }

    /**
     * 提交退款
     */
    private void submitHtRefund() {

        // Catering twin of submitRefund: the same flow, result handling and retry behavior, but
        // with the catering refund request class.
        progressDialog.show();

        // Same fields as the non-catering request: order id and token only.
        MHtBusiOrderRefundReq req = new MHtBusiOrderRefundReq();
        req.setOrderId(orderId);
        req.setToken(user.getToken());
        try {
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // As in submitRefund, a transport failure keeps the screen open for
                            // another attempt.
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("退单失败，请确保连接网络。")
                                    .show();
                            progressDialog.dismiss();
                        }

                        public void handleResponse(String jsonString, int id) {
                            if (AbStrUtil.isEmpty(jsonString)) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("数据加载失败，请确保连接网络。")
                                        .show();
                                progressDialog.dismiss();
                            } else {
                                try {
                                    // Also decoded as BaseRes, so both refund families share one
                                    // return-code and message check.
                                    BaseRes res = MsgEncodeUtil.msgObjDecode(jsonString, BaseRes.class);
                                    if (res.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        progressDialog.dismiss();
                                    } else {
                                        Toast.makeText(activity, "退单成功", Toast.LENGTH_SHORT).show();

                                        // 退款成功
                                        EventBus.getDefault().post(new ChatMessageEvent("Pay", "退款成功"));
                                        // Posts the same "Pay" event as the non-catering path, so
                                        // subscribers cannot tell which family completed the
                                        // refund.
                                        finish();
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    // As in the non-catering path, a decode failure only dismisses
                                    // the dialog.
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Uses the same log tag as submitRefund.
            Log.e("PAY_GET", "异常：" + e.getMessage());
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                    .setContentText("服务请求异常，请确稍后再试。")
                    .show();
            progressDialog.dismiss();
        }
    }

}
