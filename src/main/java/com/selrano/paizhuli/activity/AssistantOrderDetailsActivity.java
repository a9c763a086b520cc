/*
 * Shows one assistant order, fetched from the server by the id passed in the launching intent, and
 * offers the actions its status allows. onResume runs loadOrderInfo, whose callback hands the
 * decoded order to showOrder. showOrder fills the views and stores status, assistant and
 * endDateTime for onClick to read. In status "1", cancelling takes two taps: requestCancelBudget
 * fetches and shows the refund amounts and sets cancelRequested, and only the second tap, after a
 * confirm dialog, calls cancelOrder. The progressDialog field is replaced by each request method,
 * so every callback dismisses or restyles whichever dialog was shown last.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.FrtAssistantComment;
import com.selrano.paizhuli.model.FrtAssistantOrder;
import com.selrano.paizhuli.model.FrtOrderAssistant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MCancelOrderBudgetReq;
import com.selrano.paizhuli.net.msg.MCancelOrderBudgetRes;
import com.selrano.paizhuli.net.msg.MCancelOrderReq;
import com.selrano.paizhuli.net.msg.MOrderConfirmServiceReq;
import com.selrano.paizhuli.net.msg.MOrderInfoReq;
import com.selrano.paizhuli.net.msg.MOrderInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

import okhttp3.Call;

/**
 * The activity is the click listener for all of its buttons, and onClick dispatches by view id.
 */
public class AssistantOrderDetailsActivity extends AbBaseActivity implements View.OnClickListener {

    /**
     * Both context and activity point at this instance, so anonymous callbacks can reach it
     * without a qualified this.
     */
    private Context context;
    private Activity activity;
    /**
     * Application object cast to MyApplication, used only to read the logged-in user.
     */
    private MyApplication app;
    /**
     * Logged-in user, read once in onCreate; its token goes into every request built here.
     */
    private User user;
    /**
     * Order id from the intent extra "orderId", 0 when absent; it is sent in every request and
     * passed on to the appraise and delay screens.
     */
    private Integer orderId;

    private Button btnCustomerService;
    /**
     * Multipurpose action button whose label and click meaning depend on status and
     * cancelRequested: cancel, confirm cancel, end service or appraise.
     */
    private Button btnDoComments;

    /**
     * Shown only while the order is in status "2" and no more than one hour past its end time; see
     * showOrder.
     */
    private Button btnDoDelay;

    private ImageButton ibtnBack;
    private ImageButton ibtnIm;
    private ImageButton ibtnHelp;

    private ImageView avatar;
    private TextView orderNo;
    private TextView orderType;
    private TextView createDate;
    private TextView startDate;
    private TextView startTime;
    private TextView endDate;
    private TextView endTime;
    private TextView address;
    private TextView task;
    private TextView explain;
    private TextView assistantName;
    private TextView assistantInfo;
    private TextView totalPrice;
    private TextView warning;

    private CardView commentCard;
    private RatingBar ratingBar;
    private TextView comments;
    /**
     * Holds the four paid and refundable amount views; it is visible only between a successful
     * budget request and either a cancel or a back-out.
     */
    private LinearLayout refundLayout;
    private TextView payAmountGold;
    private TextView payAmountMoney;
    private TextView refundAmountGold;
    private TextView refundAmountMoney;

    /**
     * Current progress dialog, replaced in confirmService, cancelOrder and requestCancelBudget, so
     * loadOrderInfo's dismiss calls act on whichever dialog is current.
     */
    private SweetAlertDialog progressDialog;

    private float rating = 4.0F;

    /**
     * Status code string of the loaded order; it is empty until the first load, so a tap on
     * btn_do_comments before then matches no branch.
     */
    private String status = "";

    /**
     * Set after requestCancelBudget succeeds; it turns the next btn_do_comments tap into the
     * cancel confirmation and btn_customer_service into a back-out.
     */
    private boolean cancelRequested = false;

    /**
     * Assistant of the loaded order, null until showOrder runs.
     */
    private FrtOrderAssistant assistant;

    /**
     * Order end as "yyyy-MM-dd HH:mm", built in showOrder to match the pattern onClick passes to
     * compare_date.
     */
    private String endDateTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so that every findViewById there resolves.
        setContentView(R.layout.assistant_order_info);
        context = this;
        activity = this;
        this.app = (MyApplication) activity.getApplication();
        this.user = app.getLoginUser();
        // The progress dialog is shown at once and cannot be cancelled; the load callbacks in
        // loadOrderInfo dismiss it.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A missing extra gives 0, which is still sent to the server as the order id.
        orderId = getIntent().getIntExtra("orderId", 0);
        // Views are bound here but filled only after the load started in onResume answers.
        initViews();
    }

    /**
     * Binds every view used later and registers this activity as listener for the back, help,
     * chat, customer service, action and delay buttons. No view is filled with data here.
     */
    private void initViews() {
        this.ibtnBack = (ImageButton) this.findViewById(R.id.ibtn_back);
        this.ibtnBack.setOnClickListener(this);
        this.ibtnHelp = (ImageButton) this.findViewById(R.id.ibtn_help);
        this.ibtnHelp.setOnClickListener(this);
        this.orderNo = (TextView) this.findViewById(R.id.tv_order_no);
        this.orderType = (TextView) this.findViewById(R.id.tv_order_type);
        this.createDate = (TextView) this.findViewById(R.id.tv_order_create_date);
        this.startDate = (TextView) this.findViewById(R.id.tv_order_info_start_date);
        this.startTime = (TextView) this.findViewById(R.id.tv_order_info_start_time);
        this.endDate = (TextView) this.findViewById(R.id.tv_order_info_end_date);
        this.endTime = (TextView) this.findViewById(R.id.tv_order_info_end_time);
        this.address = (TextView) this.findViewById(R.id.tv_order_info_address);
        this.task = (TextView) this.findViewById(R.id.tv_order_info_task);
        this.explain = (TextView) this.findViewById(R.id.tv_order_info_explain);
        this.avatar = (ImageView) this.findViewById(R.id.iv_avatar);
        this.assistantName = (TextView) this.findViewById(R.id.tv_assis_name);
        this.assistantInfo = (TextView) this.findViewById(R.id.tv_assis_info);
        this.ibtnIm = (ImageButton) this.findViewById(R.id.ibtn_im);
        this.ibtnIm.setOnClickListener(this);
        this.totalPrice = (TextView) this.findViewById(R.id.tv_order_total_price_value);
        this.warning = (TextView) this.findViewById(R.id.tv_order_warning);
        this.commentCard = (CardView) this.findViewById(R.id.cv_comment);
        this.ratingBar = (RatingBar) this.findViewById(R.id.ratingBar);
        this.comments = (TextView) this.findViewById(R.id.tv_order_comments);
        this.refundLayout = (LinearLayout) this.findViewById(R.id.layout_refund);
        this.payAmountGold = (TextView) this.findViewById(R.id.tv_order_pay_amount_gold);
        this.payAmountMoney = (TextView) this.findViewById(R.id.tv_order_pay_amount_money);
        this.refundAmountGold = (TextView) this.findViewById(R.id.tv_order_refund_amount_gold);
        this.refundAmountMoney = (TextView) this.findViewById(R.id.tv_order_refund_amount_money);
        btnCustomerService = (Button) this.findViewById(R.id.btn_customer_service);
        btnCustomerService.setOnClickListener(this);
        btnDoComments = (Button) this.findViewById(R.id.btn_do_comments);
        btnDoComments.setOnClickListener(this);
        btnDoDelay = (Button) this.findViewById(R.id.btn_do_delay);
        btnDoDelay.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOrderInfo();
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view id; the action and customer service buttons also depend on
        // status and cancelRequested.
        switch (v.getId()) {
            case R.id.btn_do_comments:

                // In status "1", the first tap fetches the cancellation budget; once
                // cancelRequested is set, the next tap asks for confirmation before cancelOrder
                // runs.
                if ("1".equals(status)) {
                    if (!cancelRequested) {
                        requestCancelBudget();
                    } else {
                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).
                                setTitleText("温馨提示").
                                setContentText("取消订单可能会产生一定的费用，具体规则请查看订单帮助。\n是否取消订单？")
                                .setConfirmText("取消订单")
                                .setCancelText("暂不取消").
                                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The confirm dialog is not dismissed here; cancelOrder
                                        // shows its own progress dialog and finishes the activity
                                        // on success.
                                        cancelOrder();
                                    }
                                }).setCancelClickListener(null).show();
                    }
                } else if ("2".equals(status)) {
                    // In status "2", both branches end in confirmService and only the prompt
                    // differs, chosen by the sign of compare_date between the current time and
                    // endDateTime, both in the same pattern.
                    if (MyDateUtil.compare_date(MyDateUtil.getDateTime(), endDateTime, "yyyy-MM-dd HH:mm") < 0) {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).
                                setTitleText("温馨提示").
                                setContentText("您的服务结时间还没有结束,是否马上结束服务？")
                                .setConfirmText("是")
                                .setCancelText("否").
                                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // confirmService replaces progressDialog with a dialog of
                                        // its own, so dismissing sDialog only closes this prompt.
                                        confirmService();
                                        sDialog.dismiss();
                                    }
                                }).setCancelClickListener(null).show();
                    } else {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).
                                setTitleText("温馨提示").
                                setContentText("确认服务已经完成，平台将向助理支付此订单该款项？")
                                .setConfirmText("是")
                                .setCancelText("否").
                                setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        confirmService();
                                        sDialog.dismiss();
                                    }
                                }).setCancelClickListener(null).show();
                    }
                } else if ("3".equals(status)) {
                    // In status "3", opens the appraise screen for this order; showOrder makes
                    // this button visible in that status only while the order has no comment.
                    Intent intent = new Intent(context, AssistantOrderAppraiseActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
                break;
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_help:
                // Help opens a web page screen, with the title and URL passed as extras.
                Intent intent = new Intent(context, ShowWebActivity.class);
                intent.putExtra("title", "会员订单规则");
                intent.putExtra("webUrl", "http://www.rules-host.example/business_rules_03.html");
                startActivity(intent);
                break;
            case R.id.btn_do_delay:
                // A missing delay price, or one of zero or less, means this assistant cannot extend
                // the order.
                if (assistant.getAssistantPrice().getDelayPrice() == null || assistant.getAssistantPrice().getDelayPrice() <= 0.0){
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("提示")
                            .setContentText("该助理无法延时订单")
                            .show();
                }else {
                    // Only orderId is handed over, and this screen finishes right after, so it is
                    // not left on the back stack under the delay screen.
                    Intent delayIntent = new Intent(context, AssistantOrderDelayActivity.class);
                    delayIntent.putExtra("orderId",orderId);
                    startActivity(delayIntent);
                    finish();
                }
                break;
            case R.id.btn_customer_service:
                // Outside the cancel step, this button opens the dialer with the support number
                // filled in; ACTION_DIAL does not place the call by itself.
                if (!cancelRequested) {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + "400-000-0000"));
                    startActivityForResult(phoneIntent, 0);
                } else {
                    // Inside the cancel step, this button backs out: it hides the refund amounts,
                    // restores the warning and button labels and clears cancelRequested, so the
                    // next action tap fetches the budget again.
                    refundLayout.setVisibility(View.GONE);
                    warning.setText(R.string.boss_order_info_prompt);
                    btnDoComments.setText("取消订单");
                    btnCustomerService.setText("联系客服");
                    cancelRequested = false;
                }
                break;
            case R.id.ibtn_im:
                // The chat target id is MyConstant.A_PREFIX followed by the assistant id; without
                // a loaded assistant, a toast is shown instead.
                if (assistant != null) {
                    RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, MyConstant.A_PREFIX + assistant.getId(), assistant.getNickname());
                } else {
                    AbToastUtil.showToast(context, "助理信息错误");
                }
                break;
        }
    }

    /**
     * Renders a decoded order and stores status, assistant and endDateTime for onClick. It runs on
     * every successful load, so each run overwrites the previous render.
     */
    private void showOrder(FrtAssistantOrder order) {
        List<FrtAssistantComment> comment = order.getComment();
        assistant = order.getAssistant();
        this.orderNo.setText(order.getId() == null ? "" : order.getId() + "");
        status = order.getStatus();
        // Status codes "1" to "5" each get their own label; "4", "5" and any unknown value share
        // the cancel color, and an unknown value gets order_no_status.
        if ("1".equals(order.getStatus())) {
            this.orderType.setText(R.string.order_deal);
            orderNo.setTextColor(activity.getResources().getColor(R.color.bill_deal_title));
            orderType.setTextColor(activity.getResources().getColor(R.color.bill_deal_title));
        } else if ("2".equals(order.getStatus())) {
            this.orderType.setText(R.string.order_perform);
            orderNo.setTextColor(activity.getResources().getColor(R.color.bill_perform_title));
            orderType.setTextColor(activity.getResources().getColor(R.color.bill_perform_title));
        } else if ("3".equals(order.getStatus())) {
            this.orderType.setText(R.string.order_complete);
            orderNo.setTextColor(activity.getResources().getColor(R.color.bill_complete_title));
            orderType.setTextColor(activity.getResources().getColor(R.color.bill_complete_title));
        } else if ("4".equals(order.getStatus())) {
            this.orderType.setText(R.string.order_un_perform);
            orderNo.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
            orderType.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
        } else if ("5".equals(order.getStatus())) {
            this.orderType.setText(R.string.order_cancel);
            orderNo.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
            orderType.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
        } else {
            this.orderType.setText(R.string.order_no_status);
            orderNo.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
            orderType.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
        }
        // Dates are formatted by MyDateUtil.getStrDate; start and end are each split into a date
        // view and a time view.
        this.createDate.setText(MyDateUtil.getStrDate(order.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        this.startDate.setText(MyDateUtil.getStrDate(order.getStartDate(), "yyyy-MM-dd"));
        this.startTime.setText(MyDateUtil.getStrDate(order.getStartDate(), "HH:mm"));
        this.endDate.setText(MyDateUtil.getStrDate(order.getEndDate(), "yyyy-MM-dd"));
        this.endTime.setText(MyDateUtil.getStrDate(order.getEndDate(), "HH:mm"));
        this.task.setText(order.getTitle() == null ? "" : order.getTitle().toString());
        this.address.setText(order.getAddr() == null ? "" : order.getAddr().toString());
        this.explain.setText(order.getRemarks() == null ? "" : order.getRemarks().toString());


        // A null order money shows as zero, formatted by doubleTrans2 after the currency sign.
        this.totalPrice.setText("¥" + ToolsUtil.doubleTrans2(order.getOrderMoney() == null ? 0.0 : order.getOrderMoney()));
        // Date and time are joined with a space so that the string has the "yyyy-MM-dd HH:mm"
        // pattern onClick compares against the current time.
        endDateTime = MyDateUtil.getStrDate(order.getEndDate(), "yyyy-MM-dd") + " " + MyDateUtil.getStrDate(order.getEndDate(), "HH:mm");
        // photo setting
        PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(assistant.getAvatar())).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(avatar);
        // name, view setting
        this.assistantName.setText(assistant.getNickname());
        // Each part starts with "/", so the first part's slash is cut below; parts with a null,
        // zero or negative value are left out.
        String assistant_info = "";
        if (assistant != null) {
            int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
            if (age > 0) {
                assistant_info += "/" + age + "岁";
            }
            if (assistant.getHeight() != null && assistant.getHeight() > 0) {
                assistant_info += "/" + ToolsUtil.doubleTrans(assistant.getHeight()) + "厘米";
            }
            if (assistant.getWeight() != null && assistant.getWeight() > 0) {
                assistant_info += "/" + ToolsUtil.doubleTrans(assistant.getWeight()) + "公斤";
            }
            if (assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0) {
                assistant_info += "/" + assistant.getWorkingLife() + "年工作经验";
            }
        }
        // With only an age of 25, the string "/25岁" becomes "25岁"; with no parts at all it becomes
        // "...".
        assistant_info = assistant_info.length() == 0 ? "..." : assistant_info.substring(1);
        this.assistantInfo.setText(assistant_info);

        // The service chips are cleared first because showOrder runs on every resume and would
        // otherwise add them again.
        FlowLayout mFlowLayout = (FlowLayout) findViewById(R.id.fl_service);
        mFlowLayout.removeAllViews();
        // service
        String serviceIdStr = assistant != null ? assistant.getServiceIds() : "";
        if (!AbStrUtil.isEmpty(serviceIdStr)) {
            try {
                JSONArray serviceArray = JSON.parseArray(serviceIdStr);
                for (int i1 = 0; i1 < serviceArray.size(); i1++) {
                    JSONObject serviceObject = serviceArray.getJSONObject(i1);
                    JSONArray sIdArray = serviceObject.getJSONArray("sid");
                    Integer pid = serviceObject.getInteger("pid");
                    if (sIdArray != null && sIdArray.size() > 0) {
                        // This raw cast takes each sid element as an Integer; a non-integer
                        // element throws ClassCastException, which is caught below and stops any
                        // further chips from being added.
                        for (Integer sid : (Iterable<Integer>) (Iterable) sIdArray) {
                            // Ids for which the ServiceMgr lookup returns null are skipped without
                            // a chip.
                            AllService as = ServiceMgr.getInstance().getServiceById(context, sid);
                            if (as != null) {
                                LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service3_item, null);
                                TextView tv = (TextView) layout.findViewById(R.id.tv_service_name);
                                tv.setText(as.getServiceName());
                                tv.setTextColor(context.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                tv.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                mFlowLayout.addView(layout);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure ends the chip loop; chips added so far stay, and the
                // rest of the order still renders.
                e.printStackTrace();
            }
        }
        // status
        if ("1".equals(order.getStatus())) {
            // The action button reads cancel in status "1", end service in "2" and appraise in "3"
            // only while no comment exists; in every other case it is hidden.
            btnDoComments.setVisibility(View.VISIBLE);
            btnDoComments.setText("取消订单");
        } else if ("2".equals(order.getStatus())) {
            btnDoComments.setVisibility(View.VISIBLE);
            btnDoComments.setText("结束服务");
        } else if ("3".equals(order.getStatus()) && comment.size() == 0) {
            btnDoComments.setVisibility(View.VISIBLE);
            btnDoComments.setText("评价");
        } else {
            btnDoComments.setVisibility(View.GONE);
        }
        // comment
        if (comment.size() > 0) {
            // Only the first comment is shown; a null score shows five stars, and any other score
            // is truncated by intValue, so 4.5 shows 4.
            this.ratingBar.setRating(comment.get(0).getScore() == null ? 5.0F : comment.get(0).getScore().intValue());
            this.comments.setText(comment.get(0).getComment() == null ? "" : comment.get(0).getComment().toString());
            this.commentCard.setVisibility(View.VISIBLE);
        } else {
            this.commentCard.setVisibility(View.GONE);
        }
        // Delay stays possible for up to one hour after the end while the status is "2": with an
        // end at 18:00, the button is visible until 19:00.
        if ("2".equals(order.getStatus()) && System.currentTimeMillis() < order.getEndDate().getTime()+3600*1000L){
            btnDoDelay.setVisibility(View.VISIBLE);
        }else {
            btnDoDelay.setVisibility(View.GONE);
        }
    }

    /**
     * Posts an MOrderInfoReq, encoded by MsgEncodeUtil as the "data" parameter, to SERVER_URL and
     * renders the decoded order. Network errors, empty replies and decode or render exceptions
     * close the screen, while a nonzero return code only shows the server's message.
     */
    private void loadOrderInfo() {

        MOrderInfoReq req = new MOrderInfoReq();
        req.setToken(user.getToken());
        req.setOrderId(orderId);
        // OkHttpUtils delivers the StringCallback methods below after the post completes, and they
        // touch views and dialogs directly.
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("查询订单详情失败，请确保连接网络。")
                                .show();
                        // This dismisses whatever progressDialog refers to at the time, the dialog
                        // from onCreate or the one from confirmService.
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // An empty body is handled like a service error: a message is shown and
                        // the screen closes.
                        if (AbStrUtil.isEmpty(response)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                            progressDialog.dismiss();
                            finish();
                        } else {
                            try {
                                MOrderInfoRes res = MsgEncodeUtil.msgObjDecode(response, MOrderInfoRes.class);
                                // When UserTokenCheck rejects the return code, the screen closes
                                // with no further message from this method.
                                if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                    finish();
                                } else {
                                    // A nonzero code keeps the screen open with the previous
                                    // render and shows the server's message.
                                    if (res.getRetCode() != 0) {
                                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                                                .setContentText(res.getRetMsg()).show();
                                        progressDialog.dismiss();
                                    } else {

                                        // showOrder runs inside the try, so an exception while
                                        // rendering also ends in the error dialog and finish.
                                        FrtAssistantOrder order = res.getOrder();
                                        progressDialog.dismiss();
                                        showOrder(order);
                                    }
                                }
                            } catch (Exception e) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                                progressDialog.dismiss();
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Posts an MOrderConfirmServiceReq and, on success, reloads the order; the reload's callback
     * dismisses this method's dialog and shows the new status. Failures turn the progress dialog
     * into an error dialog in place instead of closing it.
     */
    private void confirmService() {

        MOrderConfirmServiceReq req = new MOrderConfirmServiceReq();
        req.setToken(user.getToken());
        req.setOrderId(orderId);
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
        progressDialog.setTitleText("提示")
                .setContentText("正在提交...")
                .setCancelable(false);
        progressDialog.show();

        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Restyling the dialog instead of dismissing it keeps a single dialog on
                        // screen for the whole request.
                        progressDialog.setTitleText("失败")
                                .setContentText("网络可能不稳定，请确稍后再试。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        if (AbStrUtil.isEmpty(response)) {
                            progressDialog.setTitleText("失败")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        } else {
                            try {
                                // The reply is decoded as MOrderInfoRes, but only its return code
                                // and message are read here.
                                MOrderInfoRes res = MsgEncodeUtil.msgObjDecode(response, MOrderInfoRes.class);
                                if (UserTokenCheck.check(activity, res.getRetCode())) {
                                    if (res.getRetCode() != 0) {
                                        progressDialog.setTitleText("失败")
                                                .setContentText(res.getRetMsg())
                                                .setConfirmText("确定")
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    } else {
                                        // There is no dismiss here: the progressDialog field now
                                        // holds this method's dialog, and loadOrderInfo dismisses
                                        // it when the reload answers.
                                        loadOrderInfo();
                                    }
                                }
                            } catch (Exception e) {
                                progressDialog.setTitleText("错误")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    }
                });

    }

    /**
     * Posts an MCancelOrderReq after the user has confirmed the cancellation; on success it shows
     * a toast and closes the screen. Failures are shown by restyling the progress dialog as an
     * error, and the activity stays open.
     */
    private void cancelOrder() {

        MCancelOrderReq req = new MCancelOrderReq();
        req.setToken(user.getToken());
        req.setOrderId(orderId);
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
        progressDialog.setTitleText("提示")
                .setContentText("正在取消订单...")
                .setCancelable(false);
        progressDialog.show();

        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        progressDialog.setTitleText("失败")
                                .setContentText("网络可能不稳定，请确稍后再试。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // An empty reply counts as a failure, and the order view is left as it
                        // was.
                        if (AbStrUtil.isEmpty(response)) {
                            progressDialog.setTitleText("失败")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        } else {
                            try {
                                // Only the return code and message are needed, so the reply is
                                // decoded as BaseRes.
                                BaseRes res = MsgEncodeUtil.msgObjDecode(response, BaseRes.class);
                                if (UserTokenCheck.check(activity, res.getRetCode())) {
                                    if (res.getRetCode() != 0) {
                                        progressDialog.setTitleText("失败")
                                                .setContentText(res.getRetMsg())
                                                .setConfirmText("确定")
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    } else {
                                        AbToastUtil.showToast(activity, "订单取消成功");
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                progressDialog.setTitleText("错误")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    }
                });

    }

    /**
     * First step of cancelling: posts an MCancelOrderBudgetReq and, on success, shows the paid and
     * refundable amounts and switches the two buttons to their confirm and back-out labels. The
     * order itself is cancelled only later, by cancelOrder after the next tap.
     */
    private void requestCancelBudget() {

        MCancelOrderBudgetReq req = new MCancelOrderBudgetReq();
        req.setToken(user.getToken());
        req.setOrderId(orderId);
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
        progressDialog.setTitleText("提示")
                .setContentText("正在获取订单退款金额...")
                .setCancelable(false);
        progressDialog.show();

        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        progressDialog.setTitleText("失败")
                                .setContentText("网络可能不稳定，请确稍后再试。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // An empty reply leaves cancelRequested false, so the next tap requests
                        // the budget again.
                        if (AbStrUtil.isEmpty(response)) {
                            progressDialog.setTitleText("失败")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        } else {
                            try {
                                MCancelOrderBudgetRes res = MsgEncodeUtil.msgObjDecode(response, MCancelOrderBudgetRes.class);
                                if (UserTokenCheck.check(activity, res.getRetCode())) {
                                    if (res.getRetCode() != 0) {
                                        progressDialog.setTitleText("失败")
                                                .setContentText(res.getRetMsg())
                                                .setConfirmText("确定")
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    } else {
                                        // show refund
                                        payAmountGold.setText(res.getPayGold() == null ? "派币：0.00" : "派币：" + ToolsUtil.doubleTrans2(res.getPayGold()));
                                        // Each null amount shows as 0.00, and every other amount
                                        // is formatted by doubleTrans2, the same as the paid gold
                                        // line above.
                                        payAmountMoney.setText(res.getPayMoney() == null ? "金额：0.00" : "金额：" + ToolsUtil.doubleTrans2(res.getPayMoney()));
                                        refundAmountGold.setText(res.getRefundGold() == null ? "派币：0.00" : "派币：" + ToolsUtil.doubleTrans2(res.getRefundGold()));
                                        refundAmountMoney.setText(res.getRefundMoney() == null ? "金额：0.00" : "金额：" + ToolsUtil.doubleTrans2(res.getRefundMoney()));
                                        // Set before the relabeling so that the next taps on
                                        // btn_do_comments and btn_customer_service take their
                                        // cancel-step meanings.
                                        cancelRequested = true;
                                        refundLayout.setVisibility(View.VISIBLE);
                                        warning.setText(R.string.order_cancel_prompt);
                                        btnDoComments.setText("确认取消");
                                        btnCustomerService.setText("暂不取消");
                                        // The dialog is dismissed only on success; each failure
                                        // branch restyles it as an error instead and leaves
                                        // cancelRequested false.
                                        progressDialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                progressDialog.setTitleText("错误")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(null)
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    }
                });

    }


}
