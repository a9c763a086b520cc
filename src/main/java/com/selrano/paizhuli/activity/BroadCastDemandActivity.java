/*
 * Shows a broadcast requirement the user has posted, with a countdown to its end time and the list
 * of assistants who responded. onCreate reads the times, address, title, remarks and id from the
 * launching Intent and builds the views; onResume fills them and starts polling the responder list
 * every ten seconds, but only when a user is logged in. Ticking a responder checks the wallet
 * balance, then places an order; the close area cancels the requirement or just leaves. Each
 * server call POSTs one encoded "data" field to the same URL and branches on the decoded return
 * code, where 0 means success.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BroadcastDemandAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.RequirementAssistant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MCancelRequirementReq;
import com.selrano.paizhuli.net.msg.MCancelRequirementRes;
import com.selrano.paizhuli.net.msg.MChooseAssistantReq;
import com.selrano.paizhuli.net.msg.MChooseAssistantRes;
import com.selrano.paizhuli.net.msg.MGetMemberInfoReq;
import com.selrano.paizhuli.net.msg.MGetMemberInfoRes;
import com.selrano.paizhuli.net.msg.MRequirementAssistantReq;
import com.selrano.paizhuli.net.msg.MRequirementAssistantRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.RongIMUtil;
import com.selrano.paizhuli.view.CountDownProgress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 * 广播需求
 *
 */
public class BroadCastDemandActivity extends AbBaseActivity implements View.OnClickListener {

    /**
     * Both fields point to this activity, so the anonymous listeners and callbacks below can pass
     * it without qualifying this.
     */
    private Activity activity;
    private Context context;

    //广播需求过程中的数据
    private Date startDate;  //服务开始时间
    private Date endDate;   //服务结束时间
    /**
     * Drives the countdown in initData, and through countdownSeconds decides whether closing sends
     * a cancel request or just leaves.
     */
    private Date reqEndDate; //需求结束时间

    /**
     * Formatted copies of the dates, rebuilt on each initData call; start and end keep minute
     * precision, while the requirement end keeps seconds.
     */
    private String startDateText;
    private String endDateText;
    private String reqEndDateText;

    /**
     * Current time, formatted when initData runs.
     */
    private String nowText;

    private String address;
    private String title;
    private String remarks;

    /**
     * Server id of the requirement, sent with every list, choose and cancel request; it is 0 when
     * the Intent carries no reqId extra.
     */
    private Integer reqId;

    private MyApplication app;
    /**
     * Re-read from the application in each onResume; its money value is what the item handler
     * compares with an assistant's price, and fetchMemberInfo takes its token.
     */
    private User user;

    //顶部标题
    private ImageButton backButton;
    private TextView titleView;
    private Button menuButton;

    //倒计时view
    private CountDownProgress countDownProgress;
    private TextView responsePromptView;

    //需求内容view
    private TextView dateView;
    private TextView timeView;
    private TextView addressView;
    private TextView explainView;
    private TextView responseNumView;

    private TextView requirementTitleView;

    //响应人列表view
    private RecyclerView listView;

    private BroadcastDemandAdapter adapter;

    /**
     * The adapter's data; loadAssistants replaces this reference with each server list, and
     * onResume hands it back to the adapter when no user is logged in.
     */
    private List<RequirementAssistant> assistants = new ArrayList<>();

    //关闭需求view
    private LinearLayout closeLayout;

    /**
     * Non-cancelable progress dialog built in onCreate; the two network error handlers dismiss it.
     */
    private SweetAlertDialog progressDialog;

    /**
     * Whole seconds left until reqEndDate, set only in initData, so it stays 0 until a resume with
     * a logged-in user runs. While it is positive, closing asks the server to cancel.
     */
    private int countdownSeconds = 0;

    /**
     * Created while the activity is constructed on the main thread, so it uses that thread's
     * looper and refreshTask runs on the UI thread.
     */
    Handler handler = new Handler();

    Runnable refreshTask = new Runnable() {
        public void run() {
            //每隔10s刷新一次
            handler.postDelayed(this, 10000);
            loadAssistants();
        }
    };

    /**
     * Only reads the Intent and builds views here; loading waits for onResume, because it needs a
     * logged-in user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_demand_activity);
        this.context = this;
        this.activity = this;
        this.app = (MyApplication) activity.getApplication();

        //获得服务的开始结束时间
        Intent intent = getIntent();
        // The date extras must be java.util.Date instances, or these casts throw.
        this.startDate = (Date)intent.getSerializableExtra("startDate");
        this.endDate = (Date)intent.getSerializableExtra("endDate");
        this.reqEndDate = (Date)intent.getSerializableExtra("reqEndDate");
        this.address = intent.getStringExtra("address");
        this.title = intent.getStringExtra("title");
        this.remarks = intent.getStringExtra("remarks");
        // getIntExtra returns the default 0 when no reqId was passed.
        this.reqId = intent.getIntExtra("reqId", 0);

        // A single dialog is built once and reused by the error handlers below.
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
        progressDialog.setTitleText("正在处理...");
        progressDialog.setCancelable(false);
        initViews();
    }

    @Override
    protected void onResume() {    //用户登陆过
        // Taken from the application on every resume, so the price check uses whatever user the
        // application holds at that moment.
        this.user = app.getLoginUser();
        if (this.user != null) {
            initData();
            loadAssistants();
            // An immediate load runs just above and the first poll follows one second later;
            // onPause removes the task, so repeated resumes do not stack polling loops.
            handler.postDelayed(refreshTask, 1000);
        }
        else {	//用户未登录过/更新过数据
            // Without a login user nothing is fetched; a list kept from earlier is simply handed
            // back to the adapter.
            if (assistants.size() > 0) {
                adapter.setNewData(assistants);
                adapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    /**
     * Looks up every view once and wires the list and click handlers; it must run before initData
     * or onResume touch any view field.
     */
    private void initViews() {
        //初始化顶部
        this.backButton = (ImageButton) findViewById(R.id.ibtn_back);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.tv_top_title);
        this.menuButton = (Button) findViewById(R.id.btn_menu);
        // INVISIBLE hides the menu button but keeps its space in the title bar.
        this.menuButton.setVisibility(View.INVISIBLE);

        //倒计时progress
        this.countDownProgress = (CountDownProgress) findViewById(R.id.progress_count_down);
        this.responsePromptView = (TextView) findViewById(R.id.tv_response_prompt);

        //需求
        this.dateView = (TextView) findViewById(R.id.tv_requirement_date);
        this.timeView = (TextView) findViewById(R.id.tv_requirement_time);
        this.addressView = (TextView) findViewById(R.id.tv_requirement_address);
        this.explainView = (TextView) findViewById(R.id.tv_requirement_explain);
        this.responseNumView = (TextView) findViewById(R.id.tv_response_num);
        this.requirementTitleView = (TextView) findViewById(R.id.tv_requirement_title);

        //响应人列表展示
        this.listView = (RecyclerView) findViewById(R.id.rv_response_list);
        // The adapter starts with the same list instance the field holds; later loads swap it
        // through setNewData.
        this.adapter = new BroadcastDemandAdapter(this, this.assistants);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        listView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                RequirementAssistant assistant = (RequirementAssistant)quickAdapter.getItem(position);

                Intent intent = new Intent(context, AssistantInfoActivity.class);
                intent.putExtra("source", "broad");
                intent.putExtra("assistantId", assistant.getId());
                intent.putExtra("nickname", assistant.getNickname());
                context.startActivity(intent);
            }

            @Override
            public void onItemChildClick(final BaseQuickAdapter quickAdapter, final View view, int position) {
                final RequirementAssistant assistant = (RequirementAssistant) quickAdapter.getItem(position);
                if (assistant == null) {
                    AbToastUtil.showToast(context, "请选择助理。");
                } else if (user.getMoney() < assistant.getPrice()) {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("您账户余额不足,是否前往充值？")
                            .setConfirmText("充值")
                            .setCancelText("取消")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    //去充值页面
                                    Intent intent = new Intent(activity, MyWalletTopUpActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Unticking the box keeps the row from looking chosen after
                                    // the user backs out.
                                    sweetAlertDialog.dismiss();
                                    ((CheckBox)view).setChecked(false);
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setContentText("确认后系统将从您的钱包中扣除预约费用，您可以在助理订单页面查看订单详情。")
                            .setTitleText("温馨提示")
                            .setConfirmText("确认")
                            .setCancelText("取消")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // A null id is sent as 0. The IM notice goes only to a real
                                    // id, addressed as the assistant prefix plus the id, and it is
                                    // sent at once without waiting for the choose reply.
                                    chooseAssistant(assistant.getId() == null ? 0 : assistant.getId());
                                    if (assistant.getId() != null) {
                                        RongIMUtil.sendMessage(MyConstant.A_PREFIX + assistant.getId(), getResources().getString(R.string.im_sys_sms));
                                    }
                                    sDialog.dismiss();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    ((CheckBox)view).setChecked(false);
                                }
                            })
                            .show();
                }
                // Passes the event on to the base listener after the dialog is shown.
                super.onItemChildClick(quickAdapter, view, position);
            }
        });

        //关闭需求view
        closeLayout = (LinearLayout) findViewById(R.id.layout_do_close);
        // Taps here go to onClick, which decides between cancelling and leaving.
        closeLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        //标题
        titleView.setText(R.string.broadcast_demand_title);

        //开始结束时间字符串
        startDateText = MyDateUtil.getStrDate(startDate, "yyyy-MM-dd HH:mm");
        endDateText = MyDateUtil.getStrDate(endDate, "yyyy-MM-dd HH:mm");
        // The requirement end keeps seconds, unlike the start and end texts above.
        reqEndDateText = MyDateUtil.getStrDate(reqEndDate, "yyyy-MM-dd HH:mm:ss");

        nowText = MyDateUtil.formatDateTime(new Date());

        //倒计时
        countdownSeconds = (int) ((reqEndDate.getTime() - new Date().getTime())/1000);
        countDownProgress.setCountdownTime(countdownSeconds * 1000L);
        // The finish callback is empty, and countdownSeconds is never updated as time passes, so
        // the close decision uses the value from the last initData call.
        countDownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
            @Override
            public void countdownFinished() {
            }
        });


        //需求内容
        dateView.setText(startDateText);
        // The date view gets the formatted start time and the time view the formatted end time,
        // both as full date-time strings.
        timeView.setText(endDateText);
        addressView.setText(address);
        explainView.setText(remarks);
        requirementTitleView.setText(title);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown and the polling while the screen is hidden; the next onResume
        // restarts both through initData and a fresh post.
        countDownProgress.countdownMethodEnd();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                // Polling is removed before finishing, so the handler holds no pending refresh for
                // a closed screen.
                handler.removeCallbacks(refreshTask);
                finish();
                break;
            case R.id.layout_do_close:
                // While time remains, the user must confirm before the server is asked to cancel;
                // once it has run out (zero or negative), leaving is enough and no request is
                // sent.
                if(countdownSeconds > 0){
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("是否确定要关闭该需求？")
                            .setConfirmText("是")
                            .setCancelText("否")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    closeRequirement();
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
                else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the token from the application's login user, so it must run only while one exists,
     * which onResume checks before loading or starting the poll. On success it replaces the list,
     * the response count and the prompt text.
     */
    private void loadAssistants() {
        MRequirementAssistantReq req = new MRequirementAssistantReq();
        req.setToken(app.getLoginUser().getToken());
        req.setReqId(reqId);

        // The request object is encoded into the single form field data, and the reply string is
        // decoded back into the matching response type.
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        // A network failure only shows a toast; the current list stays on screen
                        // until the next poll.
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    public void handleResponse(String retStr, int arg1) {
                        // An empty reply counts as a failed load, and the adapter is told so.
                        if (AbStrUtil.isEmpty(retStr)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                            adapter.loadMoreFail();
                        } else {
                            try {
                                MRequirementAssistantRes ret = MsgEncodeUtil.msgObjDecode(retStr,MRequirementAssistantRes.class);
                                //验证Token
                                if (UserTokenCheck.check(activity, ret.getRetCode())) {
                                    if (ret.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, ret.getRetMsg());
                                        adapter.loadMoreFail(); //加载失败
                                    } else {
                                        // The server list replaces the field itself, so the
                                        // adapter and any later onResume without a user see this
                                        // new list.
                                        assistants = ret.getList();
                                        adapter.setNewData(assistants);
                                        adapter.notifyDataSetChanged();
                                        // The count is set as text; the prompt below adds a
                                        // request to pick an assistant only when at least one
                                        // responded.
                                        responseNumView.setText(assistants.size() + "");
                                        if(assistants.size() == 0){
                                            responsePromptView.setText("人响应您的需求");
                                        }
                                        else {
                                            responsePromptView.setText("人响应您的需求,请您从中勾选中意的助理");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A decode error marks the load as failed and shows no message.
                                adapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server to cancel reqId. On success the user may post a new requirement; either
     * answer finishes this screen.
     */
    private void closeRequirement() {
        MCancelRequirementReq req = new MCancelRequirementReq();
        req.setToken(app.getLoginUser().getToken());
        req.setReqId(reqId);

        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        // Shows the error and dismisses the shared progress dialog.
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("关闭需求失败，请确保连接网络。")
                                .show();
                        progressDialog.dismiss();
                    }

                    public void handleResponse(String retStr, int arg1) {
                        if (AbStrUtil.isEmpty(retStr)) {
                            AbToastUtil.showToast(context, "服务请求异常，请稍后再试。");
                        } else {
                            try {
                                // Decoded as the cancel response type but read only through
                                // BaseRes's code and message.
                                BaseRes ret = MsgEncodeUtil.msgObjDecode(retStr, MCancelRequirementRes.class);
                                //验证Token
                                if (UserTokenCheck.check(activity, ret.getRetCode())) {
                                    if (ret.getRetCode() != 0) {
                                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("")
                                                .setContentText(ret.getRetMsg())
                                                .show();
                                    }
                                    else {
                                        // Button roles are swapped against their labels: confirm
                                        // is labelled "否" and just finishes, while cancel is
                                        // labelled "是", opens the release screen and then
                                        // finishes.
                                        new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                                .setContentText("该需求已成功关闭,是否重新发起需求")
                                                .setConfirmText("否")
                                                .setCancelText("是")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismiss();
                                                        finish();
                                                    }
                                                })
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismiss();
                                                        //前往重新发布,销毁该页面
                                                        Intent intent = new Intent(context, ReleaseRequirementsActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            } catch (Exception e) {
                                // Decode failures get a generic error dialog, and the screen stays
                                // open.
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                            }
                        }
                    }
                });
    }

    /**
     * Orders the given assistant for reqId. Success reloads the responder list right away instead
     * of waiting for the next poll; failures show a dialog.
     */
    private void chooseAssistant(Integer assistantId) {
        MChooseAssistantReq req = new MChooseAssistantReq();
        req.setToken(app.getLoginUser().getToken());
        req.setAssistantId(assistantId);
        req.setReqId(reqId);

        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("选择助理失败，请确保连接网络。")
                                .show();
                        progressDialog.dismiss();
                    }

                    public void handleResponse(String retStr, int arg1) {
                        if (AbStrUtil.isEmpty(retStr)) {
                            AbToastUtil.showToast(context, "服务请求异常，请稍后再试。");
                        } else {
                            try {
                                BaseRes ret = MsgEncodeUtil.msgObjDecode(retStr, MChooseAssistantRes.class);
                                //验证Token
                                if (UserTokenCheck.check(activity, ret.getRetCode())) {
                                    if (ret.getRetCode() != 0) {
                                        // Return code 105 gets the same top-up prompt as the local
                                        // balance check, and first starts a wallet refresh through
                                        // fetchMemberInfo so the stored user can be updated.
                                        if(ret.getRetCode() == 105){
                                            //刷新钱包数据
                                            fetchMemberInfo();
                                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                                    .setTitleText("温馨提示")
                                                    .setContentText("您账户余额不足,是否前往充值？")
                                                    .setConfirmText("充值")
                                                    .setCancelText("取消")
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            //去充值页面
                                                            Intent intent = new Intent(activity, MyWalletTopUpActivity.class);
                                                            startActivity(intent);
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
                                        else{
                                            // Any other non-zero code shows the server's own
                                            // message.
                                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                                    .setTitleText("")
                                                    .setContentText(ret.getRetMsg())
                                                    .show();
                                        }
                                    } else {
                                        //下单成功,刷新响应列表
                                        loadAssistants();
                                        // The toast shows at once; the reload started just before
                                        // completes later.
                                        AbToastUtil.showToast(context, "下单成功");
                                    }
                                }
                            } catch (Exception e) {
                                // Decode failures get a generic error dialog.
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                            }
                        }
                    }
                });
    }

    /**
     * 从服务器获取钱包信息
     */
    private void fetchMemberInfo() {
        // Uses the activity's user token, so user must already be set by onResume. Only the return
        // code is checked here; UserTokenCheck is not consulted for this call.
        MGetMemberInfoReq req = new MGetMemberInfoReq();
        req.setToken(user.getToken());

        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data",    MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    public void handleResponse(String retStr, int arg1) {
                        if (AbStrUtil.isEmpty(retStr)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                        }
                        else{
                            try {
                                MGetMemberInfoRes ret = MsgEncodeUtil.msgObjDecode(retStr, MGetMemberInfoRes.class);
                                if (ret.getRetCode() != 0) {
                                    AbToastUtil.showToast(context, ret.getRetMsg());
                                }
                                else{
                                    // A fresh User gets the member's copied properties plus the
                                    // current token, then replaces the application's user; this
                                    // activity's user field is not changed here and is re-read on
                                    // the next onResume. Decode or copy errors are swallowed,
                                    // leaving the stored user as it was.
                                    User topUser = new User();
                                    BeanPropertiesUtil.copyProperties(ret.getMember(), topUser);
                                    topUser.setToken(user.getToken());
                                    app.setUser(topUser);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }
}
