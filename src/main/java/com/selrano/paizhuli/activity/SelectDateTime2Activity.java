/*
 * Builds a flat list with, for each of seven days, a header row followed by 24 hour cells, shown
 * in a six-column grid. The user picks a start hour plus a number of consecutive free hours.
 * initDays fills the list once. In assistant mode, LoadTask fetches the profile and schedule off
 * the UI thread, and markWorkhours then disables hours in the same item objects. selectFrom and
 * changeHourLength keep the selection in selectedIndex and in the items' selected flags; confirm
 * turns it into extras that are either returned to the caller or passed on to AppointmentActivity.
 */
package com.selrano.paizhuli.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.SelectDateTime2Adapter;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.DayItemBean;
import com.selrano.paizhuli.model.FrtAssistantPrice;
import com.selrano.paizhuli.model.TimeItemBean;
import com.selrano.paizhuli.model.Workhours;
import com.selrano.paizhuli.net.msg.AssistantScheduleReq;
import com.selrano.paizhuli.net.msg.AssistantScheduleRes;
import com.selrano.paizhuli.net.msg.MAssistantProfileReq;
import com.selrano.paizhuli.net.msg.MAssistantProfileRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择日期和时段：今天起七天，每天24个钟点，选开始钟点和时长（小时）。
 * from="one"：预约某助理（extra "assistantId"、"mAssistantPrice"），按助理日程标出不可约的钟点，
 * 确定后转到AppointmentActivity；from="broadcast"：发需求选时间，以结果码4返回
 * "selectDay"（yyyy-MM-dd）、"selectHourStart"、"selectHourLength"。
 */
public class SelectDateTime2Activity extends AbBaseActivity implements View.OnClickListener {

    private String[] weekNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private String from;
    /**
     * Defaults to 0 when the extra is missing; it is only sent in the "one" mode requests.
     */
    private Integer assistantId;
    private FrtAssistantPrice assistantPrice;
    /**
     * Filled by loadAssistant, so it stays null in broadcast mode.
     */
    private AssistantProfile assistantProfile;
    /**
     * Null until a schedule loads successfully; markWorkhours does nothing while it is null.
     */
    private List<Workhours> workhoursList;
    private ArrayList<DayItemBean> days = new ArrayList<>();
    /**
     * Item order is fixed by initDays: day i's header is at i*25 and its hour k at i*25+1+k, e.g.
     * tomorrow 09:00 is position 35.
     */
    private ArrayList<TimeItemBean> times = new ArrayList<>();
    /**
     * Position in times of the selected start hour, or -1 while nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * Number of consecutive hours to select, kept between 1 and 24 by changeHourLength.
     */
    private int hourLength = 3;

    private SelectDateTime2Adapter adapter;
    private TextView hourLengthText;
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_date_time2_activity);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        assistantId = intent.getIntExtra("assistantId", 0);
        assistantPrice = (FrtAssistantPrice) intent.getSerializableExtra("mAssistantPrice");
        initDays();
        initViews();
        if ("one".equals(from)) {
            new LoadTask().execute();
        }
    }

    private void initViews() {
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.btn_hour_subtract).setOnClickListener(this);
        findViewById(R.id.btn_hour_add).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        hourLengthText = (TextView) findViewById(R.id.tv_hour_length);
        hourLengthText.setText(String.valueOf(hourLength));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_time);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        adapter = new SelectDateTime2Adapter(this, times);
        // 日期行占满一行，钟点每行6个
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                // Headers take all 6 spans, so each day starts a new row and its 24 hours fill
                // four rows of six.
                return times.get(i).getItemType() == 2 ? 6 : 1;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicks on day headers are ignored; only hour cells start a selection.
                if (times.get(position).getItemType() == 1) {
                    selectFrom(position, true);
                }
            }
        });
    }

    /**
     * 今天起七天，每天一个日期行（itemType 2）和24个钟点；今天已过的钟点不可选。
     */
    private void initDays() {
        Calendar cal = Calendar.getInstance();
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);
        for (int i = 0; i < 7; i++) {
            // Calendar的星期日为1，转换为周一=1…周日=7
            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (week == 0) week = 7;
            // The first three days get relative names; later days use weekNames, which is indexed
            // from Monday.
            String dayname = i == 0 ? "今天" : i == 1 ? "明天" : i == 2 ? "后天" : weekNames[week - 1];
            DayItemBean day = new DayItemBean(i, cal.getTime(), AbDateUtil.getStringByFormat(cal.getTime(), "MM-dd"), week, dayname);
            days.add(day);
            TimeItemBean head = new TimeItemBean();
            head.setItemType(2);
            head.setDayItemBean(day);
            times.add(head);
            for (int k = 0; k < 24; k++) {
                TimeItemBean item = new TimeItemBean(k, day);
                // Status 1 disables every hour of today up to and including the current one, e.g.
                // at 14:30 hours 0 to 14.
                if (i == 0 && k <= nowHour) item.setStatus(1);
                times.add(item);
            }
            // Advancing the shared calendar moves both the date and the weekday for the next
            // iteration.
            cal.add(Calendar.DATE, 1);
        }
    }

    /**
     * 按助理日程标记钟点：类型1按周循环的不可约钟点（状态1）；类型3固定日期已约的钟点、
     * 类型4排休的整天（状态2）。
     */
    private void markWorkhours() {
        if (workhoursList == null) return;
        for (Workhours wh : workhoursList) {
            // Commas are added at both ends so only whole hours match: with hours "1,11", hour 1
            // matches ",1," and hour 11 matches ",11,", but hour 10 matches nothing.
            String hours = "," + wh.getHours() + ",";
            for (DayItemBean day : days) {
                // Weekly entries match the day's weekday number (1–7) as text; dated entries match
                // the day's yyyy-MM-dd string.
                boolean weekly = "1".equals(wh.getType()) && String.valueOf(day.getWeek()).equals(wh.getSerialNumber());
                boolean dated = ("3".equals(wh.getType()) || "4".equals(wh.getType()))
                        && AbDateUtil.getStringByFormat(day.getDate(), "yyyy-MM-dd").equals(wh.getSerialNumber());
                if (!weekly && !dated) continue;
                for (TimeItemBean item : times) {
                    // Items are matched to their day by reference, which works because initDays
                    // gives each hour the same DayItemBean instance stored in days; type 4 marks
                    // every hour of the day whatever its hours field holds.
                    if (item.getDayItemBean() == day && item.getItemType() == 1
                            && ("4".equals(wh.getType()) || hours.contains("," + item.getHour() + ","))) {
                        // A later entry overwrites an earlier status for the same hour.
                        item.setStatus(weekly ? 1 : 2);
                    }
                }
            }
        }
    }

    /**
     * 从position起选hourLength个连续的可约钟点（同一天内）；不满足时提示并保留原选择。
     */
    private boolean selectFrom(int position, boolean showTip) {
        DayItemBean day = times.get(position).getDayItemBean();
        // Every cell in the range must lie inside the list, be an hour cell on the same day and be
        // free (status 0); e.g. with length 3, a start at 22:00 reaches the next day's header and
        // fails.
        for (int i = 0; i < hourLength; i++) {
            int p = position + i;
            if (p >= times.size() || times.get(p).getItemType() != 1 || times.get(p).getDayItemBean() != day
                    || times.get(p).getStatus() != 0) {
                if (showTip) AbToastUtil.showToast(this, "没有连续的" + hourLength + "小时时间。");
                return false;
            }
        }
        // Old selections are cleared only after the check passes, so a failed attempt leaves the
        // current selection intact.
        for (TimeItemBean item : times) {
            item.setSelected(0);
        }
        for (int i = 0; i < hourLength; i++) {
            times.get(position + i).setSelected(1);
        }
        selectedIndex = position;
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * 改变时长：已选开始钟点时按新时长重选，放不下则恢复原时长。
     */
    private void changeHourLength(int delta) {
        int old = hourLength;
        hourLength += delta;
        // A failed reselect restores the old length; because selectFrom changes nothing when it
        // fails, the old selection still matches that length.
        if (hourLength < 1 || hourLength > 24 || (selectedIndex >= 0 && !selectFrom(selectedIndex, true))) {
            hourLength = old;
        }
        // Set after the check, so the label always shows the length actually in use.
        hourLengthText.setText(String.valueOf(hourLength));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_hour_subtract:
                changeHourLength(-1);
                break;
            case R.id.btn_hour_add:
                changeHourLength(1);
                break;
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        if (selectedIndex < 0) {
            AbToastUtil.showToast(this, "请选择开始时间");
            return;
        }
        TimeItemBean start = times.get(selectedIndex);
        Intent intent = new Intent();
        intent.putExtra("selectDay", AbDateUtil.getStringByFormat(start.getDayItemBean().getDate(), "yyyy-MM-dd"));
        intent.putExtra("selectHourStart", start.getHour());
        intent.putExtra("selectHourLength", hourLength);
        if ("broadcast".equals(from)) {
            // The broadcast caller receives the choice with result code 4, and this screen closes.
            setResult(4, intent);
            finish();
        } else {
            // In assistant mode the same extras go to AppointmentActivity along with the profile
            // and price as JSON, and this screen stays in the back stack.
            intent.setClass(this, AppointmentActivity.class);
            intent.putExtra("assistant", JSON.toJSONString(assistantProfile));
            intent.putExtra("assistantPrice", JSON.toJSONString(assistantPrice));
            startActivity(intent);
        }
    }

    /**
     * 阻塞请求一条消息，返回应答文本；网络错误返回null。
     */
    private String post(Object req) {
        try {
            // Runs synchronously, so it may only be called off the UI thread, as loadAssistant is
            // from LoadTask.
            return OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build().execute().body().string();
        } catch (Exception e) {
            Log.e("SelectDateTime2", "request error", e);
            // Any network or read failure becomes null, which loadAssistant treats as -1.
            return null;
        }
    }

    /**
     * 加载助理资料和日程，成功返回0。
     */
    private int loadAssistant() {
        MAssistantProfileReq profileReq = new MAssistantProfileReq();
        // The profile request carries an empty token.
        profileReq.setToken("");
        profileReq.setAssistantId(assistantId);
        AssistantScheduleReq scheduleReq = new AssistantScheduleReq();
        scheduleReq.setAssistantId(assistantId);
        try {
            String resp = post(profileReq);
            // The requests run in order, and a failed profile request returns before the schedule
            // is requested.
            if (AbStrUtil.isEmpty(resp)) return -1;
            MAssistantProfileRes profileRes = MsgEncodeUtil.msgObjDecode(resp, MAssistantProfileRes.class);
            if (profileRes.getRetCode() != 0) return profileRes.getRetCode();
            assistantProfile = profileRes.getAssistant();
            resp = post(scheduleReq);
            if (AbStrUtil.isEmpty(resp)) return -1;
            AssistantScheduleRes scheduleRes = MsgEncodeUtil.msgObjDecode(resp, AssistantScheduleRes.class);
            // workhoursList is assigned only on success, and the schedule's retCode becomes the
            // result.
            if (scheduleRes.getRetCode() == 0) workhoursList = scheduleRes.getList();
            return scheduleRes.getRetCode();
        } catch (Exception e) {
            Log.e("SelectDateTime2", "load assistant exception", e);
            return -1;
        }
    }

    private class LoadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so the blocking dialog is up before the requests
            // start.
            dialog = new SweetAlertDialog(SelectDateTime2Activity.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText("Loading");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return loadAssistant();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                dialog.dismiss();
                // Statuses are changed in place, and then the whole grid is redrawn.
                markWorkhours();
                adapter.notifyDataSetChanged();
            } else {
                dialog.setTitleText("").setContentText("请求服务器失败，请检查网络，稍后再试。").setConfirmText("确定")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Without the assistant's data the screen cannot be used, so
                                // dismissing the error closes it.
                                finish();
                            }
                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
        }
    }
}
