/*
 * Shows the logged-in customer's table bookings for the current shop and lets them pick one to add
 * dishes to, handing the choice back to the calling screen. onCreate builds the views, then either
 * shows the not-logged-in panel or posts an encoded list request. The response callback replaces
 * bookingList, and refreshBookingView switches between the empty-state panels and the list.
 * Tapping a row copies that booking's table fields into this activity's fields, and the confirm
 * button packs them into the result Intent. Any load failure turns the progress dialog into an
 * error dialog whose confirm button closes the screen.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.CyCustomerSelectBookTableListAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtBusiOrder;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MHtBookTableListReq;
import com.selrano.paizhuli.net.msg.MHtBookTableListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CyCustomerSelectBookingTableListActivity extends AbBaseActivity implements View.OnClickListener {
    private Activity activity;
    private MyApplication application;

    private ImageButton backButton;
    private TextView titleView;

    private RelativeLayout noBookingLayout;
    private Button bookingButton;

    private RelativeLayout noLoginLayout;
    private Button loginButton;
    private Button confirmButton;

    private RecyclerView tableListView;
    private CyCustomerSelectBookTableListAdapter tableAdapter;

    public Context mContext;
    private SweetAlertDialog loadingDialog;

    //user info
    private User currentUser;

    /**
     * Starts as an empty list that the adapter is built on. A successful load replaces the
     * reference with the server's list, which may be null. The adapter only sees the new list once
     * refreshBookingView passes it through setNewData.
     */
    private List<FrtBusiOrder> bookingList = new ArrayList<FrtBusiOrder>();
    private String bookingCode = "";
    private String bookDay = "";
    /**
     * Stays "0" until a row tap succeeds. If confirm is pressed without a tap, the result carries
     * "0", empty strings and a minCharge of 0.00.
     */
    private String bookStatus = "0";
    private Double minCharge = 0.00;
    private String tableType = "";
    private String tableId = "";
    private String tableName = "";
    private String cateringType = "";
    private String tableRemark = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }

        setContentView(R.layout.cy_customer_select_booking_table_list);
        this.mContext = this;
        this.activity = this;
        this.application = (MyApplication) this.activity.getApplication();

        // Read once here. loadBookingTables dereferences it for the token, so it must be non-null
        // before that call.
        this.currentUser = this.application.getLoginUser();
        initViews();

        // With no login, no request is sent and refreshBookingView only reveals the login panel.
        if (this.currentUser == null) {
            refreshBookingView();
            return;
        }
        loadBookingTables();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText("选择添菜桌台");

        noBookingLayout = (RelativeLayout) findViewById(R.id.rlayout_no_booking);
        bookingButton = (Button) findViewById(R.id.btn_booking);
        bookingButton.setOnClickListener(this);

        noLoginLayout = (RelativeLayout) findViewById(R.id.rlayout_no_login);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);

        tableListView = (RecyclerView) findViewById(R.id.rv_list);
        tableListView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter holds the same list instance as bookingList at this point, so later
        // reassignment of the field does not reach it automatically.
        tableAdapter = new CyCustomerSelectBookTableListAdapter(this.activity, bookingList);
        //自定义动画 AlphaIn, ScaleIn, SlideIn 也可以不设置默认为AlphaIn
        tableAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        tableListView.setAdapter(tableAdapter);

        // Adds a vertical-list divider of size 5 in the divider colour between rows.
        tableListView.addItemDecoration(
                new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, 5,
                        ContextCompat.getColor(mContext, R.color.dividerColor)));

        tableListView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int i) {
                try {
                    // Any exception here, such as a booking without table info, is caught and
                    // printed. Fields assigned before the failing line keep their new values, and
                    // later fields, including bookStatus, keep their old ones.
                    FrtBusiOrder tmpItem = (FrtBusiOrder) adapter.getData().get(i);
                    tableId = tmpItem.getTableId().toString();
                    tableName = tmpItem.getTableInfo().getName();
                    tableType = tmpItem.getTableType().getName();
                    cateringType = tmpItem.getCateringType();
                    // The booking date is formatted as text, so a booking on the 5th of March 2024
                    // is returned as "2024-03-05".
                    bookDay = MyDateUtil.getStrDate(tmpItem.getBookDay(), "yyyy-MM-dd");
                    minCharge = tmpItem.getTableInfo().getMinCharge();
                    tableRemark = tmpItem.getTableInfo().getRemarks();
                    bookStatus = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the application's current login rather than the cached currentUser. When logged out
     * it returns before touching the no-booking panel or the adapter.
     */
    private void refreshBookingView() {
        if (this.application.getLoginUser() == null) {
            noLoginLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            noLoginLayout.setVisibility(View.GONE);
            // A null list (a response without a list) and an empty list both show the no-booking
            // panel and leave the adapter's old data in place.
            if (bookingList == null || bookingList.size() <= 0) {
                noBookingLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                noBookingLayout.setVisibility(View.GONE);
                tableAdapter.setNewData(bookingList);
                tableAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_ok:  //确认后，把获取到的数据返回缓存
                // The extras keys, including "minChange" and "mCurrentCategory", are what the
                // caller must read. spinnerTableType is always "2" from this screen.
                Intent updIntent = new Intent();
                updIntent.putExtra("tableId", tableId);
                updIntent.putExtra("tableName", tableName);
                updIntent.putExtra("tableType", tableType);
                updIntent.putExtra("mCurrentCategory", cateringType);
                updIntent.putExtra("minChange", minCharge);
                updIntent.putExtra("bookDay", bookDay);
                updIntent.putExtra("spinnerTableType", "2");
                updIntent.putExtra("tableRemark", tableRemark);
                updIntent.putExtra("bookStatus", bookStatus);

                setResult(RESULT_OK, updIntent);
                finish();
                break;
            case R.id.btn_login:
                // This screen is finished, so leaving the login screen does not return here.
                Intent loginIntent = new Intent(this.activity, LoginActivity.class);
                startActivity(loginIntent);
                finish();
                break;
            case R.id.btn_booking:
                //点击去预定按钮，自动进入桌台选择页面
                Intent bookTableIntent = new Intent(this.mContext, CySelectTableActivity.class);
                // Sets a public field on the other activity's static instance before opening table
                // selection, and only when that instance exists.
                if (BusiFuncWineActivity.instance != null) {
                    BusiFuncWineActivity.instance.spinnerTableType = "1";
                }
                startActivity(bookTableIntent);
                finish();
                break;
            default:
                break;
        }
    }

    //加载桌台预订信息，有则显示，加载失败则关闭页面
    private void loadBookingTables() {
        // The dialog cannot be cancelled while the request runs. On failure the same dialog is
        // reused and switched to an error dialog instead of being dismissed.
        loadingDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        //查询当前登录用户的桌台预订列表
        MHtBookTableListReq req = new MHtBookTableListReq();
        req.setToken(currentUser.getToken());
        // The shop id comes from shared preferences and falls back to 0 when the key is absent.
        req.setBusiId(AbSharedUtil.getInt(this.mContext, "bs_current_shop_id", 0));

        // The whole request object is encoded into the single "data" form field posted to the
        // server.
        String data = MsgEncodeUtil.msgObjEncode(req);

        OkHttpUtils.post().url(MyConstant.SERVER_URL).
                addParams("data", data)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // 网络错误时按空响应处理，避免加载框一直不消失
                handleResponse(null, id);
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            // Has three outcomes. Empty text shows a retry message, a non-zero retCode shows the
            // server's message, and otherwise the list is shown and the dialog dismissed. Every
            // error path closes the activity on confirm.
            public void handleResponse(String returnMsg, int id) {
                if (AbStrUtil.isEmpty(returnMsg)) {
                    loadingDialog.setTitleText("提示").setContentText("数据加载失败，请稍后再试。")
                            .setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    activity.finish();
                                }
                            }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    return;
                } else {
                    try {
                        MHtBookTableListRes res = MsgEncodeUtil.msgObjDecode(returnMsg, MHtBookTableListRes.class);
                        // Any non-zero code counts as failure, and res.getRetMsg() becomes the
                        // dialog text.
                        if (res.getRetCode() != 0) {
                            loadingDialog.setTitleText("数据加载失败")
                                    .setContentText(res.getRetMsg()).setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        } else {
                            bookingList = res.getList();
                            // Called before dismissing the dialog. An exception thrown inside the
                            // refresh falls into the catch below and shows the error dialog
                            // instead.
                            refreshBookingView();
                            loadingDialog.dismiss();
                        }

                    } catch (Exception e) {
                        loadingDialog.setTitleText("异常").setContentText("数据加载失败，请稍后再试。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        activity.finish();
                                    }
                                }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                }
            }
        });
    }
}
