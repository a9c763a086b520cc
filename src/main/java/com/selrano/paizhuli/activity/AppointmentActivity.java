/*
 * Screen for booking one assistant for a chosen time window. onCreate reads the start hour, hour
 * length, day, and the assistant's profile and price from the launching intent, then initViews
 * turns the profile's service JSON into tappable tags, computes the start and end strings, and
 * wires the text counter and buttons. Tapping tags builds selectedServices. The release button
 * joins their names into serviceTitle, compares the user's balance (reloaded in onResume) with the
 * price, and either offers a top-up or confirms and calls submitAppointment. submitAppointment
 * posts an encoded request and reports the outcome in dialogs. A map search fills the address
 * through onActivityResult.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.FrtAssistantPrice;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MAppointmentReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.view.FlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

public class AppointmentActivity extends AbBaseActivity implements View.OnClickListener {
    private String assistantName;
    private AssistantProfile assistantProfile;
    private FrtAssistantPrice assistantPrice;
    private Context context;
    private EditText addressEdit;
    private Activity activity;
    private TextView endDateView;
    /**
     * End of the booking as "yyyy-MM-dd HH:mm", derived in initViews from startDate and
     * hourLength; seconds are appended only when submitting.
     */
    private String endDate;
    private TextView dressCode1View;
    private TextView dressCode2View;
    private TextView dressCode3View;
    private TextView dressCode4View;
    private EditText explainEdit;
    private FlowLayout serviceLayout;
    /**
     * Booked duration in hours from the intent, 0 when the extra is absent; it sets the end offset
     * and is also sent in the request.
     */
    private Integer hourLength;
    /**
     * Holds the explanation text as it stood before the latest edit, as recorded by the watcher.
     */
    private CharSequence input;
    private TextView inputNumView;
    /**
     * Cursor positions captured after each edit; only selectionStart is used, to place the cursor
     * after over-long text is cut.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Length limit for the explanation text. The remaining-count display uses the literal 100, so
     * both values must change together.
     */
    private final int maxLength = 100;

    private MyApplication application;
    private ImageButton backButton;
    private ImageButton menuButton;
    private ImageButton searchMapButton;
    private TextView titleView;
    private LinearLayout releaseLayout;
    private TextView releaseDateView;
    /**
     * Day string from the intent; it becomes the prefix of startDate, so it must match the
     * "yyyy-MM-dd" part of the pattern used to derive endDate.
     */
    private String selectDay;
    /**
     * Most recently added copy; each selection creates a new AllService rather than reusing the
     * one from ServiceMgr.
     */
    private AllService selectedService;
    /**
     * Services currently toggled on, in tap order; that order sets the order of names in
     * serviceTitle.
     */
    private List<AllService> selectedServices = new ArrayList<>();
    /**
     * Space-separated names of the selected services, rebuilt on each release tap and sent as the
     * request title.
     */
    private String serviceTitle = "";
    /**
     * Start hour from the intent, 0 when absent; it is formatted as HH:00 in initViews.
     */
    private Integer startHour;
    private String startDate;
    /**
     * Logged-in user whose money is compared with the price before submitting.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        this.context = this;
        this.activity = this;
        this.application = (MyApplication) getApplication();

        // A missing int extra yields 0. Any exception here is swallowed, so initViews runs with
        // whatever fields were set before the failure.
        try {
            Intent intent = getIntent();
            this.startHour = intent.getIntExtra("selectHourStart", 0);
            this.hourLength = intent.getIntExtra("selectHourLength", 0);
            this.selectDay = intent.getStringExtra("selectDay");
            // The assistant and its price arrive as JSON strings and are parsed into model objects
            // with fastjson.
            this.assistantProfile = JSON.parseObject(intent.getStringExtra("assistant"), AssistantProfile.class);
            this.assistantPrice = JSON.parseObject(intent.getStringExtra("assistantPrice"), FrtAssistantPrice.class);
        } catch (Exception ignored) {
        }
        initViews();
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume, so returning from the top-up screen makes the balance check in
        // onClick see the new amount.
        this.user = this.application.getLoginUser();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                // Request code 4 matches the one passed to startActivityForResult for the map
                // search.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The map screen returns the chosen place in the "title" extra, and it
                    // replaces the typed address. An empty result leaves the current text
                    // unchanged.
                    String searchResult = data.getStringExtra("title");
                    if (!AbStrUtil.isEmpty(searchResult)) {
                        this.addressEdit.setText(searchResult);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Relies on assistantProfile, selectDay, startHour and hourLength already being set by
     * onCreate; it dereferences them without null checks.
     */
    private void initViews() {
        this.backButton = findViewById(R.id.ibtn_back);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.titleView = findViewById(R.id.tv_top_title);
        // The nickname is kept in a field because the success dialog in submitAppointment reuses
        // it.
        this.assistantName = this.assistantProfile.getNickname();
        this.titleView.setText("预约 " + assistantName);
        this.menuButton = findViewById(R.id.ibtn_menu);
        this.menuButton.setImageResource(R.mipmap.ic_help);
        this.menuButton.setVisibility(View.VISIBLE);
        this.menuButton.setOnClickListener(this);

        this.serviceLayout = findViewById(R.id.fl_service);
        // Cleared first so the tags below are the only children of the layout.
        this.serviceLayout.removeAllViews();
        // Expected shape is an array of objects, each with an "sid" array of service ids. For
        // example, [{"pid":1,"sid":[3,5]}] yields tags for services 3 and 5 if ServiceMgr knows
        // both.
        String serviceJson = this.assistantProfile.getServiceIds();
        if (!AbStrUtil.isEmpty(serviceJson)) {
            try {
                JSONArray ja = JSON.parseArray(serviceJson);

                for (int n = 0; n < ja.size(); n++) {
                    JSONObject obj = ja.getJSONObject(n);
                    //服务ID
                    JSONArray sjsonarray = obj.getJSONArray("sid");
                    //标题ID
                    obj.getInteger("pid");
                    if (sjsonarray != null && sjsonarray.size() > 0) {
                        for (Object object : sjsonarray) {
                            // Each id must be parsed as an Integer. Any other type throws, and the
                            // catch below ends the whole loop, so no further tags are added.
                            int sid = (int) object;
                            // Ids that ServiceMgr cannot resolve are skipped, so no tag is drawn
                            // for them.
                            final AllService sub0 = ServiceMgr.getInstance().getServiceById(this.context, sid);
                            if (sub0 != null) {
                                LinearLayout item = (LinearLayout) this.activity.getLayoutInflater().inflate(R.layout.service4_item, null);
                                final  TextView nameView = item.findViewById(R.id.tv_service_name);
                                nameView.setText(sub0.getServiceName());//服务名称
                                nameView.setTextColor(this.context.getResources().getColor(R.color.naviBg));
                                nameView.setBackgroundResource(R.drawable.service_item_bg10_shape);
                                // The view's selected state is the toggle. Each tap flips the
                                // colour, the background and the service's membership in
                                // selectedServices.
                                nameView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        TextView tv = (TextView) view;
                                        if (tv.isSelected()) {
                                            tv.setTextColor(context.getResources().getColor(R.color.naviBg));
                                            view.setBackgroundResource(R.drawable.service_item_bg10_shape);
                                            tv.setSelected(false);
                                            if (selectedServices.size() > 0) {
                                                // Matching is by id because the list holds copies
                                                // made at selection time, not sub0 itself.
                                                for (int index = 0; index < selectedServices.size(); index++) {
                                                    AllService t = (AllService) selectedServices.get(index);
                                                    if (t.getId() == sub0.getId()) {
                                                        selectedServices.remove(index);
                                                    }
                                                }
                                            }
                                        } else {
                                            tv.setTextColor(context.getResources().getColor(R.color.white));
                                            view.setBackgroundResource(R.drawable.button_radius_blue);
                                            tv.setSelected(true);
                                            // A fresh copy carrying id, name and pid is appended
                                            // for each selection.
                                            selectedService = new AllService();
                                            selectedService.setId(sub0.getId());
                                            selectedService.setServiceName(sub0.getServiceName());
                                            selectedService.setPid(sub0.getPid());
                                            selectedServices.add(selectedService);
                                        }
                                    }
                                });
                                this.serviceLayout.addView(item);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Builds "day HH:00", zero-padding hours below 10. For example, startHour 9 gives "day
        // 09:00" and 14 gives "day 14:00", so the string parses with the "yyyy-MM-dd HH:mm"
        // pattern used next.
        this.startDate = this.selectDay + " ";
        if (this.startHour.intValue() < 10) {
            this.startDate += "0" + this.startHour + ":00";
        } else {
            this.startDate += this.startHour + ":00";
        }
        // The end is the start plus hourLength hours in the same "yyyy-MM-dd HH:mm" pattern. For
        // example, 09:00 plus 3 gives 12:00, and 22:00 plus 3 rolls to 01:00 on the next day.
        this.endDate = AbDateUtil.getStringByOffset(this.startDate, "yyyy-MM-dd HH:mm", Calendar.HOUR_OF_DAY, this.hourLength.intValue());
        this.releaseDateView = findViewById(R.id.tv_release_date);
        this.releaseDateView.setText(this.startDate);
        this.endDateView = findViewById(R.id.tv_end_date);
        this.endDateView.setText(this.endDate);
        this.inputNumView = findViewById(R.id.tv_input_num);

        this.addressEdit = findViewById(R.id.et_release_address);

        this.explainEdit = findViewById(R.id.et_release_explain);
        this.explainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Records the text as it was before the edit.
                AppointmentActivity.this.input = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Shows how many characters remain, e.g. 30 typed shows 70. When the text exceeds
                // the limit, the setText in afterTextChanged runs this again, so the count ends at
                // 0.
                AppointmentActivity.this.inputNumView.setText("" + (100 - charSequence.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                AppointmentActivity.this.selectionStart = AppointmentActivity.this.explainEdit.getSelectionStart();
                AppointmentActivity.this.selectionEnd = AppointmentActivity.this.explainEdit.getSelectionEnd();
                if (editable.length() > maxLength) {
                    AbToastUtil.showToast(AppointmentActivity.this.context, "你输入的字数已经超过了限制！");
                    // Removes what goes beyond the limit (the cursor may be anywhere: the dress-code
                    // taps append at the end).
                    editable.delete(maxLength, editable.length());
                    // Keeps the restored cursor inside the trimmed text. For example, a cursor at
                    // 105 after the cut to 100 is placed at 100.
                    int tempSelection = Math.min(AppointmentActivity.this.selectionStart, maxLength);
                    // setText re-enters this watcher, but the text is now at most maxLength, so
                    // the branch is not taken a second time.
                    AppointmentActivity.this.explainEdit.setText(editable);
                    AppointmentActivity.this.explainEdit.setSelection(tempSelection);
                }
            }
        });

        // Each dress-code tag appends its preset text plus a comma to the explanation, so the
        // length limit above can be reached by taps as well as by typing.
        this.dressCode1View = findViewById(R.id.tv_dress_code_1);
        this.dressCode1View.setOnClickListener(this);
        this.dressCode2View = findViewById(R.id.tv_dress_code_2);
        this.dressCode2View.setOnClickListener(this);
        this.dressCode3View = findViewById(R.id.tv_dress_code_3);
        this.dressCode3View.setOnClickListener(this);
        this.dressCode4View = findViewById(R.id.tv_dress_code_4);
        this.dressCode4View.setOnClickListener(this);

        // The release area starts validation, the balance check and the confirmation dialogs in
        // onClick.
        this.releaseLayout = findViewById(R.id.layout_release);
        this.releaseLayout.setOnClickListener(this);

        this.searchMapButton = findViewById(R.id.ibtn_search_map);
        this.searchMapButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; every listener registered in initViews routes here.
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                return;
            case R.id.ibtn_menu:
                // Opens the booking rules page in the in-app web screen.
                Intent intent = new Intent(this.context, ShowWebActivity.class);
                intent.putExtra("title", "一对一预约规则");
                intent.putExtra("webUrl", "http://www.company.example/business_rules_01.html");
                startActivity(intent);
                return;
            case R.id.ibtn_search_map:
                Intent intent4maplocation = new Intent(this.context, ShareLocActivity.class);
                ServiceArea area = AreaMgr.getInstance().getCurrArea(this.context);
                // City code used when AreaMgr has no current area; otherwise the area's own code
                // is sent.
                String code = "0735";
                if (area != null) {
                    code = area.getCode();
                }
                // Index 0 is passed as longitude and index 1 as latitude.
                double[] locationZbs = AreaMgr.getInstance().getLotLat(this.context);

                intent4maplocation.putExtra("cityCode", code);
                intent4maplocation.putExtra("lon", locationZbs[0]);
                intent4maplocation.putExtra("lat", locationZbs[1]);
                String addr = this.addressEdit.getText().toString();
                intent4maplocation.putExtra("key", AbStrUtil.isEmpty(addr) ? "" : addr);
                // Any text already typed is passed as the search key. The chosen place comes back
                // through onActivityResult with this request code.
                startActivityForResult(intent4maplocation, 4);
                return;
            case R.id.tv_dress_code_1:
                this.explainEdit.append(getResources().getString(R.string.dress_code_1) + ",");
                return;
            case R.id.tv_dress_code_2:
                this.explainEdit.append(getResources().getString(R.string.dress_code_2) + ",");
                return;
            case R.id.tv_dress_code_3:
                this.explainEdit.append(getResources().getString(R.string.dress_code_3) + ",");
                return;
            case R.id.tv_dress_code_4:
                this.explainEdit.append(getResources().getString(R.string.dress_code_4) + ",");
                return;
            case R.id.layout_release:
                // A booking needs at least one selected service; otherwise only a toast is shown.
                if (this.selectedServices.size() > 0) {
                    this.serviceTitle = "";
                    for (AllService t : this.selectedServices) {
                        this.serviceTitle += " " + t.getServiceName();
                    }
                    // Drops the leading space left by the loop. For example, " A B" becomes "A B".
                    this.serviceTitle=this.serviceTitle.substring(1);
                    //费用
                    double assistantfee = this.assistantPrice.getPrice(); //助教费用
                    if (this.user.getMoney() < assistantfee) {//余额不足，先充值
                        // Confirming opens the wallet top-up screen, and the booking is not
                        // submitted.
                        new SweetAlertDialog(this.activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("您账户余额不足,是否立即充值？")
                                .setConfirmText("充值")
                                .setCancelText("取消")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        Intent intent = new Intent(AppointmentActivity.this.activity, MyWalletTopUpActivity.class);
                                        AppointmentActivity.this.startActivity(intent);
                                        sDialog.dismiss();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // Confirming here is the only path that calls submitAppointment.
                        new SweetAlertDialog(this.activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("系统将从您的钱包中扣除预约费用,如果预约未成功，系统会在5-10分钟后将预扣的预约费用全额返还到您的钱包中。")
                                .setConfirmText("确认")
                                .setCancelText("取消")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        AppointmentActivity.this.submitAppointment();
                                        sDialog.dismiss();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    AbToastUtil.showToast(this.context, "请选择服务");
                    return;
                }

            // The release case reaches here after showing its dialog and simply returns.
            default:
                return;
        }

    }

    /**
     * Builds the booking request from the fields set by initViews and the current edit texts, then
     * posts it. The token is read from the login user at submit time.
     */
    private void submitAppointment() {
        MAppointmentReq req = new MAppointmentReq();

        req.setToken(this.application.getLoginUser().getToken());
        req.setAssistantId(assistantProfile.getAssistantId());
        // Appends seconds so the server receives "yyyy-MM-dd HH:mm:ss". For example, "… 09:00"
        // becomes "… 09:00:00".
        req.setStartDate(startDate + ":00");
        req.setEndDate(endDate + ":00");
        req.setHourLength(hourLength);
        req.setApplyType("1");
        req.setAddress(addressEdit.getText().toString());
        req.setRemarks(explainEdit.getText().toString());

        req.setTitle(serviceTitle);

        // The whole request is encoded by MsgEncodeUtil into a single "data" form field, and the
        // reply arrives in the callback below.
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Any transport failure is reported to the user as having no network.
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("预约失败，好像没有网络。").show();
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            // An empty body shows a generic error. Otherwise the reply is decoded into BaseRes:
            // retCode 0 means success, and any other code shows the server's message.
            public void handleResponse(String arg0, int arg1) {
                if (AbStrUtil.isEmpty(arg0)) {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                } else{
                    try {
                        BaseRes res = MsgEncodeUtil.msgObjDecode(arg0, BaseRes.class);
                        // When UserTokenCheck.check returns false, this method shows nothing
                        // further and leaves the result to that check.
                        if (UserTokenCheck.check(activity, res.getRetCode())) {
                            if (res.getRetCode().intValue() != 0) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText(res.getRetMsg()).show();
                            } else {
                                // The screen stays open until the user closes the dialog.
                                new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE).setTitleText("")
                                        .setContentText("成功预约" + assistantName + "\n您可在需求页面查看详细情况。")
                                        .setConfirmText("关闭").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // On success the app opens MainActivity with index "1" and
                                        // the clear-task flag, then finishes this screen.
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        intent.putExtra("index", "1");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        activity.finish();
                                    }
                                }).show();
                            }
                        } else {
                            return;
                        }
                    } catch (Exception unused) {
                        // Decoding failures and a missing retCode both end here with the same
                        // generic error as an empty body.
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                    }
                }
            }

        });
    }
}
