/*
 * Lets a user ask to extend an assistant order by whole hours. onCreate shows a blocking progress
 * dialog and builds a grid of hourly slots for the next seven days, starting at today's midnight.
 * OrderLoadTask then fetches the order and, only if that succeeds, the assistant's schedule. On
 * success, markWorkhours flags busy slots and counts the free hours after the order's end into
 * maxDelayHours, and bindOrderInfo fills the views from that result. The plus and minus buttons
 * then move delayHours within 1..maxDelayHours and refresh the total, and the submit button posts
 * the chosen hour count and reports the outcome in a dialog.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.DayItemBean;
import com.selrano.paizhuli.model.FrtAssistantOrder;
import com.selrano.paizhuli.model.FrtOrderAssistant;
import com.selrano.paizhuli.model.TimeItemBean;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.model.Workhours;
import com.selrano.paizhuli.net.msg.AssistantScheduleReq;
import com.selrano.paizhuli.net.msg.AssistantScheduleRes;
import com.selrano.paizhuli.net.msg.MCancelOrderBudgetRes;
import com.selrano.paizhuli.net.msg.MDelayOrderApplyReq;
import com.selrano.paizhuli.net.msg.MOrderInfoReq;
import com.selrano.paizhuli.net.msg.MOrderInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The activity handles its own clicks. Most fields are filled in stages: order and workhoursList
 * by the background loads, maxDelayHours by markWorkhours, and assistant and delayHours by
 * bindOrderInfo.
 */
public class AssistantOrderDelayActivity extends AbBaseActivity implements View.OnClickListener{
    private Context context;
    private Activity activity;
    private SweetAlertDialog dialog;
    private ImageButton btnBack;
    private ImageButton btnHelp;
    private User user;
    private MyApplication app;
    private Integer orderId;
    private float rating = 4;
    /**
     * Holds the order's status code as a string, copied from the loaded order in bindOrderInfo.
     */
    private String status = "";
    /**
     * Set in bindOrderInfo to the order's end as "yyyy-MM-dd HH:mm", built from the same two
     * formats shown in the end date and time labels.
     */
    private String endDateTime = "";
    private FrtAssistantOrder order;
    private FrtOrderAssistant assistant;
    /**
     * Filled only when the schedule response has return code 0. It stays null otherwise, and
     * markWorkhours then marks no slots.
     */
    private List<Workhours> workhoursList;
    /**
     * Seven consecutive days starting today, rebuilt by initDays. Because they are consecutive,
     * each week number from 1 to 7 appears exactly once, which findDayByWeek relies on.
     */
    private ArrayList<DayItemBean> days = new ArrayList<>();
    /**
     * Hour slots appended 24 per day in the same order as days, 168 in all. The slot for day d and
     * hour k sits at index d*24+k, so a scan forward from one slot runs through later hours and
     * then into the next day.
     */
    private ArrayList<TimeItemBean> times = new ArrayList<>();
    /**
     * Built up by markWorkhours and read by bindOrderInfo and the plus button. It is never reset,
     * so it is only valid because markWorkhours runs once per load.
     */
    private int maxDelayHours = 0;
    /**
     * Starts at 0 and becomes 1 only when bindOrderInfo finds at least one free hour.
     * submitDelayApply refuses to send while it is below 1.
     */
    private int delayHours = 0;
    /**
     * Indexed by week number minus one, Monday first, matching the week value that initDays
     * computes.
     */
    private String[] weekNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private TextView tvOrderNo;
    private TextView tvOrderType;
    private TextView tvOrderCreateDate;
    private TextView tvOrderInfoStartDate;
    private TextView tvOrderInfoStartTime;
    private TextView tvOrderInfoEndDate;
    private TextView tvOrderInfoEndTime;
    private TextView tvOrderInfoAddress;
    private TextView tvOrderInfoTask;
    private TextView tvOrderInfoExplain;
    private ImageView ivAvatar;
    private TextView tvAssisName;
    private TextView tvAssisInfo;
    private ImageButton btnIm;
    private RatingBar ratingBar;
    private TextView tvOrderComments;
    private LinearLayout layoutRefund;
    private TextView tvOrderPayAmountGold;
    private TextView tvOrderPayAmountMoney;
    private TextView tvOrderRefundAmountGold;
    private TextView tvOrderRefundAmountMoney;
    private Button btnDoDelay;
    private TextView tvOrderDelayPriceValue;
    private TextView tvOrderWarning;
    private ImageButton btnHourSubtract;
    private ImageButton btnHourAdd;
    private TextView tvSelectedTimeNum;
    private TextView tvTotalMoney;
    /**
     * Runs both server calls off the main thread and hands the return code back. Zero means both
     * loads succeeded; any other value is a server return code or -1 for a network or decode
     * failure.
     */
    private class OrderLoadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishLoad(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            dialog.show();
        }

        /**
         * The order has to load first because loadAssistantSchedule reads the assistant id from
         * it. A nonzero code stops the chain, so a failed order load never requests the schedule.
         */
        protected Integer fetchData(String... params){
            int ret = loadOrderInfo();
            if(ret != 0) return ret;
            ret = loadAssistantSchedule();
            return ret;
        }

        protected void updateProgress(Integer... progress){

        }

        /**
         * On success, markWorkhours must run before bindOrderInfo, because bindOrderInfo enables
         * the controls and shows the warning from maxDelayHours.
         */
        protected void finishLoad(Integer ret){
            dialog.dismiss();
            if(ret == 0){
                markWorkhours();
                bindOrderInfo();
            }else{
                // Any failure leaves nothing to show, so confirming this error closes the screen.
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("")
                        .setContentText("请求服务器失败，请检查网络，稍后再试。")
                        .setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                activity.finish();
                            }
                        })
                        .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_order_delay);
        context = this;
        activity = this;
        app = (MyApplication)getApplication();
        user = app.getLoginUser();
        // This progress dialog is shown now and again in onPreExecute, and finishLoad dismisses
        // it. Because it is not cancelable, the screen stays blocked until loading ends.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("Loading");
        dialog.setCancelable(false);
        dialog.show();
        // A missing extra gives order id 0, which is sent to the server as is.
        this.orderId = getIntent().getIntExtra("orderId", 0);
        // The slot grid must exist before the task's finishLoad calls markWorkhours, so it is
        // built here before the load starts.
        initDays();
        this.initViews();
        new OrderLoadTask().execute();
    }

    private void initViews(){
        btnBack = (ImageButton)findViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(this);
        btnHelp = (ImageButton)findViewById(R.id.ibtn_help);
        btnHelp.setOnClickListener(this);
        tvOrderNo = (TextView)findViewById(R.id.tv_order_no);
        tvOrderType = (TextView)findViewById(R.id.tv_order_type);
        tvOrderCreateDate = (TextView)findViewById(R.id.tv_order_create_date);
        tvOrderInfoStartDate = (TextView)findViewById(R.id.tv_order_info_start_date);
        tvOrderInfoStartTime = (TextView)findViewById(R.id.tv_order_info_start_time);
        tvOrderInfoEndDate = (TextView)findViewById(R.id.tv_order_info_end_date);
        tvOrderInfoEndTime = (TextView)findViewById(R.id.tv_order_info_end_time);
        tvOrderInfoAddress = (TextView)findViewById(R.id.tv_order_info_address);
        tvOrderInfoTask = (TextView)findViewById(R.id.tv_order_info_task);
        tvOrderInfoExplain = (TextView)findViewById(R.id.tv_order_info_explain);
        ivAvatar = (ImageView)findViewById(R.id.iv_avatar);
        tvAssisName = (TextView)findViewById(R.id.tv_assis_name);
        tvAssisInfo = (TextView)findViewById(R.id.tv_assis_info);
        btnIm = (ImageButton)findViewById(R.id.ibtn_im);
        btnIm.setOnClickListener(this);
        tvOrderDelayPriceValue = (TextView)findViewById(R.id.tv_order_delay_price_value);
        tvOrderWarning = (TextView)findViewById(R.id.tv_order_warning);
        ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        tvOrderComments = (TextView)findViewById(R.id.tv_order_comments);
        layoutRefund = (LinearLayout)findViewById(R.id.layout_refund);
        tvOrderPayAmountGold = (TextView)findViewById(R.id.tv_order_pay_amount_gold);
        tvOrderPayAmountMoney = (TextView)findViewById(R.id.tv_order_pay_amount_money);
        tvOrderRefundAmountGold = (TextView)findViewById(R.id.tv_order_refund_amount_gold);
        tvOrderRefundAmountMoney = (TextView)findViewById(R.id.tv_order_refund_amount_money);
        btnDoDelay = (Button)findViewById(R.id.btn_do_delay);
        btnDoDelay.setOnClickListener(this);
        btnHourSubtract = (ImageButton)findViewById(R.id.ibtn_hour_subtract);
        btnHourSubtract.setOnClickListener(this);
        btnHourAdd = (ImageButton)findViewById(R.id.ibtn_hour_add);
        btnHourAdd.setOnClickListener(this);
        tvSelectedTimeNum = (TextView)findViewById(R.id.tv_selected_time_num);
        tvTotalMoney = (TextView)findViewById(R.id.tv_total_money);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.ibtn_help:
                Intent intent = new Intent(context, ShowWebActivity.class);
                intent.putExtra("title", "会员订单规则");
                intent.putExtra("webUrl", "http://www.helper-app.example/business_rules_03.html");
                startActivity(intent);
                break;
            case R.id.ibtn_hour_subtract:
                // The guard checks the field, but the new value is read back from the label, so
                // the label and delayHours are expected to agree. For example, 3 becomes 2 and
                // both buttons stay yellow; 2 becomes 1, the minus button turns gray and the label
                // shows 1.
                if (this.delayHours > 1) {
                    delayHours = Integer.parseInt(tvSelectedTimeNum.getText().toString());
                    delayHours--;
                    if (delayHours > 1) {
                        btnHourSubtract.setBackgroundResource(R.drawable.button_circle_yellow);
                        btnHourAdd.setBackgroundResource(R.drawable.button_circle_yellow);
                        tvSelectedTimeNum.setText(delayHours + "");
                    } else if (delayHours == 1) {
                        btnHourAdd.setBackgroundResource(R.drawable.button_circle_yellow);
                        btnHourSubtract.setBackgroundResource(R.drawable.button_circle_gray);
                        tvSelectedTimeNum.setText(delayHours + "");
                    } else {
                        btnHourAdd.setBackgroundResource(R.drawable.button_circle_yellow);
                        btnHourSubtract.setBackgroundResource(R.drawable.button_circle_gray);
                    }
                    updateTotalMoney();
                }
                break;
            case R.id.ibtn_hour_add:
                // This mirrors the minus case, bounded by maxDelayHours. With a maximum of 3, 1
                // becomes 2 and both buttons are yellow; 2 becomes 3 and the plus button turns
                // gray.
                if (this.delayHours < this.maxDelayHours) {

                    delayHours = Integer.parseInt(tvSelectedTimeNum.getText().toString());
                    delayHours++;
                    if (delayHours < this.maxDelayHours) {
                        btnHourAdd.setBackgroundResource(R.drawable.button_circle_yellow);
                        btnHourSubtract.setBackgroundResource(R.drawable.button_circle_yellow);
                        tvSelectedTimeNum.setText(delayHours + "");
                    } else if (delayHours == this.maxDelayHours) {
                        btnHourAdd.setBackgroundResource(R.drawable.button_circle_gray);
                        btnHourSubtract.setBackgroundResource(R.drawable.button_circle_yellow);
                        tvSelectedTimeNum.setText(delayHours + "");
                    } else {
                        btnHourAdd.setBackgroundResource(R.drawable.button_circle_gray);
                        btnHourSubtract.setBackgroundResource(R.drawable.button_circle_yellow);
                    }
                    updateTotalMoney();
                }
                break;
            case R.id.btn_do_delay:
                submitDelayApply();
                break;
            case R.id.ibtn_im:
                // assistant is only set by bindOrderInfo, so before a successful load it is null
                // and a toast is shown instead. The chat target id is MyConstant.A_PREFIX followed
                // by the assistant id.
                if(this.assistant != null) {
                    RongIM.getInstance().startConversation(context,
                            Conversation.ConversationType.PRIVATE,
                            MyConstant.A_PREFIX + this.assistant.getId(),
                            this.assistant.getNickname());
                }else {
                    AbToastUtil.showToast(context, "助理信息错误");
                }
                break;
        }
    }

    /**
     * Total shown is the hourly delay price times the selected hours, e.g. 50.0 × 3 gives
     * "¥150.0". It runs unrounded, unlike the per-hour label in bindOrderInfo, and a missing price
     * counts as 0.
     */
    private void updateTotalMoney(){
        tvTotalMoney.setText("¥" + (order.getAssistant().getAssistantPrice().getDelayPrice() == null ? 0.0 : order.getAssistant().getAssistantPrice().getDelayPrice().doubleValue()) * delayHours);
    }
    /**
     * Runs on the main thread after markWorkhours, so maxDelayHours is final by now. It decides
     * the warning text, the initial delayHours and the first total.
     */
    private void bindOrderInfo(){
        assistant = this.order.getAssistant();
        tvOrderNo.setText(this.order.getId() == null ? "" : this.order.getId() + "");
        status = this.order.getStatus();
        // Status codes "1" to "5" each get their own label. "4" and "5" share the cancel colour,
        // and any other value, including null, gets the no-status label with that same colour.
        if("1".equals(order.getStatus())){
            tvOrderType.setText(R.string.order_deal);
            tvOrderNo.setTextColor(activity.getResources().getColor(R.color.bill_deal_title));
            tvOrderType.setTextColor(activity.getResources().getColor(R.color.bill_deal_title));
        }else if("2".equals(order.getStatus())){
            tvOrderType.setText(R.string.order_perform);
            tvOrderNo.setTextColor(activity.getResources().getColor(R.color.bill_perform_title));
            tvOrderType.setTextColor(activity.getResources().getColor(R.color.bill_perform_title));
        }else if("3".equals(order.getStatus())) {
            tvOrderType.setText(R.string.order_complete);
            tvOrderNo.setTextColor(activity.getResources().getColor(R.color.bill_complete_title));
            tvOrderType.setTextColor(activity.getResources().getColor(R.color.bill_complete_title));
        } else if("4".equals(order.getStatus())){
            tvOrderType.setText(R.string.order_un_perform);
            tvOrderNo.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
            tvOrderType.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
        }else if("5".equals(order.getStatus())){
            tvOrderType.setText(R.string.order_cancel);
            tvOrderNo.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
            tvOrderType.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
        }else{
            tvOrderType.setText(R.string.order_no_status);
            tvOrderNo.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
            tvOrderType.setTextColor(activity.getResources().getColor(R.color.bill_cancel_title));
        }
        this.tvOrderCreateDate.setText(MyDateUtil.getStrDate(order.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));

        tvOrderInfoStartDate.setText(MyDateUtil.getStrDate(order.getStartDate(), "yyyy-MM-dd"));
        tvOrderInfoStartTime.setText(MyDateUtil.getStrDate(order.getStartDate(), "HH:mm"));
        tvOrderInfoEndDate.setText(MyDateUtil.getStrDate(order.getEndDate(), "yyyy-MM-dd"));
        tvOrderInfoEndTime.setText(MyDateUtil.getStrDate(order.getEndDate(), "HH:mm"));
        tvOrderInfoTask.setText(order.getTitle() == null ? "" : order.getTitle().toString());
        tvOrderInfoAddress.setText(order.getAddr() == null ? "" : order.getAddr().toString());
        tvOrderInfoExplain.setText(order.getRemarks() == null ? "" : order.getRemarks().toString());
        // The per-hour price goes through ToolsUtil.doubleTrans2 for display, and a missing delay
        // price shows as 0.
        tvOrderDelayPriceValue.setText("¥" + ToolsUtil.doubleTrans2(Double.valueOf(order.getAssistant().getAssistantPrice().getDelayPrice() == null? 0.0 : order.getAssistant().getAssistantPrice().getDelayPrice().doubleValue())));

        this.endDateTime = MyDateUtil.getStrDate(order.getEndDate(), "yyyy-MM-dd") + " " + MyDateUtil.getStrDate(order.getEndDate(), "HH:mm");
        PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(assistant.getAvatar()))
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(ivAvatar);
        tvAssisName.setText(assistant.getNickname());
        // Each present part is appended with a leading "/", and the first slash is removed below.
        // For age 25 and 3 years of work the text goes from "/25岁/3年工作经验" to "25岁/3年工作经验"; with no
        // parts it becomes "...".
        String assistantInfo = "";
        if(assistant != null){
            int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
            if(age > 0){
                assistantInfo += "/" + age + "岁";
            }
            if(assistant.getHeight() != null && assistant.getHeight() > 0){
                assistantInfo += "/" + ToolsUtil.doubleTrans(assistant.getHeight()) + "厘米";
            }
            if(assistant.getWeight() != null && assistant.getWeight() > 0){
                assistantInfo += "/" + ToolsUtil.doubleTrans(assistant.getWeight()) + "公斤";
            }
            if(assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0){
                assistantInfo += "/" +  assistant.getWorkingLife() + "年工作经验";
            }
        }
        assistantInfo = assistantInfo.length() == 0 ? "..." : assistantInfo.substring(1);
        tvAssisInfo.setText(assistantInfo);

        // The chips are cleared first so that binding again does not duplicate them.
        FlowLayout flowLayout = (FlowLayout)this.findViewById(R.id.fl_service);
        flowLayout.removeAllViews();
        String serviceIds = "";
        if(assistant != null){
            serviceIds = assistant.getServiceIds();
        }
        if(!AbStrUtil.isEmpty(serviceIds)) {
            try {
                // serviceIds is a JSON array of objects, each with a "pid" category and a "sid"
                // array of service ids. Every sid that ServiceMgr resolves adds one chip, coloured
                // and backed according to its pid. Any exception stops adding chips, and the ones
                // already added stay.
                JSONArray ja = JSON.parseArray(serviceIds);
                for (int i = 0; i < ja.size(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    JSONArray sids = jo.getJSONArray("sid");
                    Integer pid = jo.getInteger("pid");
                    if (sids != null && sids.size() > 0) {
                        for(int sid : (Iterable<Integer>) (Iterable) sids){
                            AllService service = ServiceMgr.getInstance().getServiceById(context, sid);
                            if(service != null){
                                LinearLayout sidLayout = (LinearLayout)activity.getLayoutInflater()
                                        .inflate(R.layout.service3_item, null);
                                TextView itemText = (TextView)sidLayout.
                                        findViewById(R.id.tv_service_name);
                                itemText.setText(service.getServiceName());
                                itemText.setTextColor(context.getResources().getColor(
                                        MyConstant.serviceColorMap.get(pid)));
                                itemText.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                flowLayout.addView(sidLayout);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // This check enables the button only for status "3", while the current time is before one
        // hour past the order's end (60*60*1000 ms), and when at least one free hour was found.
        if("3".equals(order.getStatus()) && (System.currentTimeMillis() < (order.getEndDate().getTime() + 60 * 60 * 1000))
                && maxDelayHours > 0){
            btnDoDelay.setEnabled(true);
        }else{
            btnDoDelay.setEnabled(false);
        }
        // With no free hour after the order's end, delayHours stays 0, and confirming the dialog
        // closes the screen.
        if(maxDelayHours < 1){
            tvOrderWarning.setText("该助理随后时间已被占用，不能延单。");
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText("该助理随后时间已被占用，不能延单。")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            activity.finish();
                        }
                    })
                    .show();
        }else{
            // The maximum is drawn in red through Html.fromHtml, for example "最多能延时3小时" with the 3
            // highlighted.
            tvOrderWarning.setText(Html.fromHtml("该助理最多能延时<font color=\"#FF0000\">" + maxDelayHours + "</font>小时"));
            btnDoDelay.setEnabled(true);
            // One hour is the starting selection, so the first total equals the hourly price.
            delayHours = 1;
        }
        updateTotalMoney();
    }

    /**
     * The dates are taken from the device clock at midnight today, so slots match the server's
     * schedule only through the "MM-dd" and "yyyy-MM-dd" strings compared later.
     */
    private void initDays(){
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int orderTime = cal.get(Calendar.HOUR_OF_DAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);   //设置为0点
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        days.clear();
        times.clear();
        for(int i = 0; i < 7; i++){
            // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting one and mapping 0 to
            // 7 gives Monday 1 through Sunday 7; for example, Wednesday is 4, becomes 3 and is
            // named "周三".
            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if(week == 0) week = 7;
            String dayname;
            // The first three days get relative names; the rest get their weekday name.
            if(i == 0){
                dayname = "今天";
            }else if(i == 1){
                dayname = "明天";
            }else if(i == 2){
                dayname = "后天";
            }else{
                dayname = weekNames[week-1];
            }
            // This "MM-dd" string is what markWorkhours matches the order's end date against, so
            // the grid must not span the same month-day twice.
            String datestr = AbDateUtil.getStringByFormat(cal.getTime(), "MM-dd");
            DayItemBean dayItem = new DayItemBean(i, cal.getTime(), datestr, week, dayname);
            days.add(dayItem);
            // Each day gets slots created with k from 0 to 23, so the grid is ordered by day and
            // then by hour.
            for(int k = 0; k < 24; k++){
                times.add(new TimeItemBean(k, dayItem));
            }
            cal.add(Calendar.DATE, 1);
        }
    }

    /**
     * Marks slots from the schedule, then walks forward from the slot holding the order's end
     * hour. Each slot with status 0 adds one hour; status 1 stops the count, and status 2 removes
     * one and stops. For an end at 18:00 with 18, 19 and 20 free and 21 at status 2, the count
     * reaches 3 and ends at 2. With status 1 at 21 it stays 3.
     */
    private void markWorkhours(){
        if(workhoursList != null && !workhoursList.isEmpty()){
            for(Workhours wh : workhoursList){
                // For weekly entries the serial number is a week number (Monday 1), and the hours
                // are a comma-separated list. Each hour marks the first matching slot of that day
                // with status 1, and empty pieces between commas are skipped.
                if("1".equals(wh.getType())){   //按周循环
                    int week = MyStrUtil.toInteger(wh.getSerialNumber());
                    DayItemBean day = this.findDayByWeek(week);
                    if(day != null){
                        String[] hourstr = wh.getHours().split(",");
                        for(String hs : hourstr){
                            if(!AbStrUtil.isEmpty(hs)) {
                                int hour = MyStrUtil.toInteger(hs);
                                for(TimeItemBean item : times){
                                    if(item.getDayItemBean() == day && item.getItemType() == 1
                                            && item.getHour() == hour){
                                        item.setStatus(1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }else if("3".equals(wh.getType())){ //固定日期
                    // For fixed-date entries the serial number is matched as "yyyy-MM-dd" against
                    // the seven days, and the listed hours get status 2. Dates outside the seven
                    // days are ignored.
                    DayItemBean day = this.findDayByDate(wh.getSerialNumber());
                    if(day != null){
                        String[] hourstr = wh.getHours().split(",");
                        for(String hs : hourstr){
                            if(!AbStrUtil.isEmpty(hs)) {
                                int hour = MyStrUtil.toInteger(hs);
                                for(TimeItemBean item : times){
                                    if(item.getDayItemBean() == day && item.getItemType() == 1
                                            && item.getHour() == hour){
                                        item.setStatus(2);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }else if("4".equals(wh.getType())) { //排休
                    // For this type the loop breaks after the first slot of that day with item
                    // type 1, so only that one slot gets status 2.
                    DayItemBean day = this.findDayByDate(wh.getSerialNumber());
                    if (day != null) {
                        for(TimeItemBean item : times){
                            if(item.getDayItemBean() == day && item.getItemType() == 1){
                                item.setStatus(2);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // endIdx stays -1 when the order's end day and hour are not in the grid, for example an
        // end older than today, and the count below is then skipped.
        int endIdx = -1;
        String endDay = AbDateUtil.getStringByFormat(order.getEndDate(), "MM-dd");
        int endHour = AbDateUtil.getHour(order.getEndDate());
        for(int i = 0; i < times.size(); i++){
            if(endDay.equals(times.get(i).getDayItemBean().getDayStr()) && endHour == times.get(i).getHour()){
                endIdx = i;
                break;
            }
        }
        // Counting starts at the end hour's own slot and only runs for an index above 0, so an end
        // at hour 0 of today yields no free hours.
        if(endIdx > 0){
            for(int i = endIdx; i < times.size(); i++){
                int status = times.get(i).getStatus();
                if(status == 0){
                    maxDelayHours++;
                }else if(status == 1){
                    break;
                }else if(status == 2){
                    maxDelayHours--;
                    break;
                }
                // The count is capped at 20 hours.
                if(maxDelayHours >= 20) break;
            }
        }
    }

    /**
     * Returns the first of the seven days with that week number. Null, zero or negative input
     * returns null.
     */
    private DayItemBean findDayByWeek(Integer week){
        if(week != null && week > 0) {
            for (DayItemBean day : days) {
                if (day.getWeek() == week) {
                    return day;
                }
            }
        }
        return null;
    }

    /**
     * Compares the day's date formatted as "yyyy-MM-dd" with the given string, so the input must
     * use that exact format. Null returns null.
     */
    private DayItemBean findDayByDate(String date){
        if(date != null){
            for(DayItemBean day: days){
                if(date.equals(AbDateUtil.getStringByFormat(day.getDate(), "yyyy-MM-dd"))){
                    return day;
                }
            }
        }
        return null;
    }

    /**
     * Runs synchronously on the task's background thread and needs order to be loaded already. It
     * returns the server return code, or -1 when the response is empty or cannot be decoded.
     */
    private int loadAssistantSchedule() {
        AssistantScheduleReq req = new AssistantScheduleReq();
        req.setAssistantId(this.order.getAssistant().getId());
        String respStr = null;
        try{
            // An IOException is only logged; respStr stays null, so the empty check below returns
            // -1.
            Response response = OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute();
            respStr = response.body().string();
        }catch (IOException e){
            Log.e("AssistantOrderDelay", "loadAssisstantSchedule error", e);
        }
        if(AbStrUtil.isEmpty(respStr)){
            Log.i("AssistantOrderDelay", "loadAssisstantSchedule error: response is empty");
            return -1;
        }
        try{
            AssistantScheduleRes res = MsgEncodeUtil.msgObjDecode(respStr, AssistantScheduleRes.class);
            // A nonzero code is passed back unchanged, and workhoursList keeps its previous value.
            if(res.getRetCode() != 0){
                Log.i("AssistantOrderDelay", "loadAssisstantSchedule fail:" + res.getRetMsg());
            }else{
                workhoursList = res.getList();
            }
            return res.getRetCode();
        }catch (Exception e){
            Log.e("AssistantOrderDelay", "loadAssisstantSchedule exception", e);
        }
        return -1;
    }

    /**
     * Same request pattern as the schedule load, but it sends the logged-in user's token and the
     * order id. It sets order only when the return code is 0.
     */
    private int loadOrderInfo(){
        MOrderInfoReq req = null;
        String respStr = null;
        try {
            req = new MOrderInfoReq();
            req.setToken(this.user.getToken());
            req.setOrderId(this.orderId);
            Response response = OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute();
            respStr = response.body().string();
        }catch (IOException e){
            Log.e("AssistantOrderDelay", "loadAssistantOrderInfo error", e);
            // A network failure returns -1 straight away, so fetchData skips the schedule call.
            return -1;
        }
        if(AbStrUtil.isEmpty(respStr)){
            Log.i("AssistantOrderDelay", "loadAssistantOrderInfo error: response is empty");
            return -1;
        }
        try{
            MOrderInfoRes res = MsgEncodeUtil.msgObjDecode(respStr, MOrderInfoRes.class);
            if(res.getRetCode() != 0){
                Log.i("AssistantOrderDelay", "loadAssistantOrderInfo fail:" + res.getRetMsg());
            }else{
                order = res.getOrder();
            }
            return res.getRetCode();
        }catch (Exception e){
            Log.e("AssistantOrderDelay", "loadAssistantOrderInfo exception", e);
        }
        return -1;
    }

    /**
     * Posts the chosen hour count asynchronously and reuses one dialog for the whole exchange. It
     * starts as a progress dialog and is turned into an error or success dialog in place.
     */
    private void submitDelayApply(){
        // delayHours is below 1 when no free hour was found or loading never finished, so nothing
        // is sent.
        if(delayHours < 1){
            return;
        }
        MDelayOrderApplyReq req = null;
        req = new MDelayOrderApplyReq();
        req.setToken(this.user.getToken());
        req.setOrderId(this.orderId);
        req.setHourLength(this.delayHours);

        // This replaces the loading dialog field, and the callbacks below refer to this new
        // instance through the field.
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(R.color.processBarColor);
        dialog.setTitleText("提示").setContentText("正在处理...").setCancelable(false);
        dialog.show();
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        AssistantOrderDelayActivity.this.dialog.setTitleText("失败")
                                .setContentText("网络可能不稳定，请确稍后再试。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(null)
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body is treated like a failed request.
                        if(AbStrUtil.isEmpty(response)){
                            AssistantOrderDelayActivity.this.dialog.setTitleText("失败")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }else {
                            try {
                                // The reply is decoded as MCancelOrderBudgetRes, and only its
                                // return code and message are read.
                                MCancelOrderBudgetRes res = MsgEncodeUtil.msgObjDecode(response,
                                        MCancelOrderBudgetRes.class);
                                // When UserTokenCheck.check returns false, none of the branches
                                // below runs and the dialog is left as is.
                                if(UserTokenCheck.check(activity, res.getRetCode())){
                                    if (res.getRetCode() != 0) {
                                        AssistantOrderDelayActivity.this.dialog.setTitleText("失败")
                                                .setContentText(res.getRetMsg())
                                                .setConfirmText("确定")
                                                .setConfirmClickListener(null)
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    } else {
                                        // Only on success does confirming close the screen; the
                                        // error variants clear the confirm listener.
                                        AssistantOrderDelayActivity.this.dialog.setTitleText("成功")
                                                .setContentText("您的延时订单申请已提交，请等待助理响应，您可在[发需求/约助理]页面中查看申请进度")
                                                .setConfirmText("确定")
                                                .setConfirmClickListener(
                                                        new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        AssistantOrderDelayActivity.this.finish();
                                                    }
                                                })
                                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    }
                                }
                            }catch (Exception e){
                                // A decode failure or any other exception while handling the reply
                                // shows the same message as an empty response, titled as an error.
                                AssistantOrderDelayActivity.this.dialog.setTitleText("错误")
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
