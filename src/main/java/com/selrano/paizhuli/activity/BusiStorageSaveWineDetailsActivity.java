/*
 * Shows one wine-storage record passed in through the intent under "storeWine" and lets the user
 * act on it. onCreate registers with EventBus and builds a progress dialog. initViews then wires
 * the widgets, and bindData fills them from the record, deriving the status label, the total item
 * count and a count of expired items. onClick branches on the status that bindData parsed: status
 * 1 posts a confirmation through submitConfirmation, and status 3 hands the record id to the
 * table-selection screen unless every item is expired. A "Fetch" chat event closes the page, and a
 * confirmed save posts a "Save" event when the user leaves.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiStorageWineDetailsItemAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtStorageWine;
import com.selrano.paizhuli.model.FrtStorageWineItem;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MConfirmStorageWineReq;
import com.selrano.paizhuli.net.msg.MLoginRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

import okhttp3.Call;

public class BusiStorageSaveWineDetailsActivity extends AbBaseActivity implements View.OnClickListener{
    private Context context;
    private Activity activity;
    private MyApplication application;
    /**
     * Read again from the application in each onResume; submitConfirmation reads its token, so it
     * is null until the first onResume has run.
     */
    private User user;
    private ImageButton backButton;
    private TextView titleText,serialNumberText,shopNameText,storageDateText,storageTimeText,statusText,goodsNumText;
    TextView addCodeText;
    private Button submitButton;
    private RecyclerView recyclerView;
    private BusiStorageWineDetailsItemAdapter adapter;
    private FrtStorageWine storageWine;
    private List<FrtStorageWineItem> storageWineItems;
    private LinearLayout bottomBar;
    /**
     * statusCode is the parsed status and storageId the record id; both stay null when the intent
     * carried no record, and onClick tests that case through storageId.
     */
    private Integer statusCode,storageId;
    /**
     * One progress dialog reused for the confirmation request; the request callbacks turn it in
     * place into an error or success alert instead of opening new dialogs.
     */
    private SweetAlertDialog dialog;
    /**
     * Number of items bindData counted as expired, or -1 when the record has no items; onClick
     * compares it with the item count. It is never reset, so it relies on bindData running once
     * per activity.
     */
    private int expiredItemCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.busi_storage_save_wine_details_activity);
        context = this;
        activity = this;
        application = (MyApplication) activity.getApplication();
        // With a sticky subscriber, registering delivers an already posted sticky ChatMessageEvent
        // at once, so a pending "Fetch" event can finish the page while it is still being created.
        EventBus.getDefault().register(this);
        // May be null; bindData then closes the page with an error toast.
        storageWine = (FrtStorageWine) this.getIntent().getSerializableExtra("storeWine");
        dialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        // Not cancelable, so a back press cannot dismiss it while the request runs.
        dialog.setCancelable(false);
        //初始化控件
        initViews();
        //绑定数据
        bindData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so it is set before any click can reach submitConfirmation.
        user = application.getLoginUser();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the register in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and go on delivering events to it.
        EventBus.getDefault().unregister(this);
    }


    private void initViews(){
        backButton = (ImageButton) this.findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) this.findViewById(R.id.tv_top_title);
        addCodeText = (TextView) this.findViewById(R.id.tv_add_code);
        titleText.setText("我的存酒");
        bottomBar = (LinearLayout) this.findViewById(R.id.ll_bottom_bar);
        serialNumberText = (TextView) this.findViewById(R.id.tv_storage_serial_number);
        shopNameText = (TextView) this.findViewById(R.id.tv_shop_name);
        statusText = (TextView) this.findViewById(R.id.tv_storage_status);
        storageDateText = (TextView) this.findViewById(R.id.tv_storage_date);
        storageTimeText = (TextView) this.findViewById(R.id.tv_storage_time);
        goodsNumText = (TextView) this.findViewById(R.id.tv_save_goods_num);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Created with no data; bindData supplies the item list later through setNewData.
        adapter = new BusiStorageWineDetailsItemAdapter(activity, null);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 接收消息事件，收到取酒消息时关闭页面
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent event) {
        event.getMsg();
        // Only "Fetch" acts; any other type is ignored, including the "Save" event this activity
        // posts itself.
        String messageType = event.getMsgType();
        if("Fetch".equals(messageType)){//取酒
            this.finish();
        }
    }

    private void bindData(){
        if (storageWine != null) {
            // Kept apart from the record so onClick can tell a loaded record (non-null) from a
            // missing one.
            storageId = storageWine.getId();
            serialNumberText.setText(storageWine.getId()+"");
            shopNameText.setText(storageWine.getBusiName() == null ? "未知商家" : storageWine.getBusiName());
            storageDateText.setText(storageWine.getCreateDate() == null ? "" :
                    MyDateUtil.getStrDate(storageWine.getCreateDate(), "yyyy-MM-dd"));
            storageTimeText.setText(storageWine.getCreateDate() == null ? "" :
                    MyDateUtil.getStrDate(storageWine.getCreateDate(), "HH:mm"));
            addCodeText.setText(storageWine.getWineLocation());
            //解析状态
            statusCode = Integer.parseInt(storageWine.getStatus() == null ? "0" : storageWine.getStatus());

            //呈现状态及按钮
            switch (statusCode) {
                // Only statuses 1 and 3 show the submit button, matching the two branches in
                // onClick; codes without a case leave the label and button as the layout set them.
                case 1:
                    statusText.setText("吧生待确认");
                    statusText.setBackgroundColor(getResources().getColor(R.color.yellow));
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setText("确认存酒");
                    break;
                case 2:
                    statusText.setText("会员已确认");
                    statusText.setBackgroundColor(getResources().getColor(R.color.green));
                    submitButton.setVisibility(View.GONE);
                    break;
                case 3:
                    statusText.setText("已存");
                    statusText.setBackgroundColor(getResources().getColor(R.color.green));
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setText("确认取酒");
                    break;
                case 4:
                    statusText.setText("申请取酒");
                    statusText.setBackgroundColor(getResources().getColor(R.color.busiColorPrimaryDark));
                    submitButton.setVisibility(View.GONE);
                    break;
                case 5:
                    statusText.setText("吧台已备");
                    statusText.setBackgroundColor(getResources().getColor(R.color.focused_color_bg));
                    submitButton.setVisibility(View.GONE);
                    break;
                case 6:
                    statusText.setText("出品中");
                    statusText.setBackgroundColor(getResources().getColor(R.color.bill_complete_title));
                    submitButton.setVisibility(View.GONE);
                    break;
                case 9:
                    statusText.setText("已上齐");
                    statusText.setBackgroundColor(getResources().getColor(R.color.gray));
                    submitButton.setVisibility(View.GONE);
                    break;
            }

            //计算总数量
            storageWineItems = storageWine.getStorageWineItemList();
            if(storageWineItems != null && storageWineItems.size() > 0){
                int temp = 0;
                for(FrtStorageWineItem item : storageWineItems){
                    // Null counts add 0, so items with counts 2, null and 3 show a total of 5.
                    temp += item.getNum() == null ? 0 : item.getNum();
                }
                goodsNumText.setText(temp+"");
            }else{
                goodsNumText.setText("0");
            }

            //解析每种存品是否已到期
            if (storageWineItems != null && storageWineItems.size() > 0) {
                for (FrtStorageWineItem item : storageWineItems) {
                    // A null expiry date maps to 2, which is never counted; only a result of -1
                    // from compare_date on the formatted expiry date and the current time, with a
                    // day-level pattern, counts as expired.
                    int compare = item.getExpiryDate() == null ? 2 :
                            MyDateUtil.compare_date(MyDateUtil.formatDateTime(item.getExpiryDate()),
                                    MyDateUtil.getDateTime(),"yyyy-MM-dd");
                    if (compare == -1) {
                        expiredItemCount += 1;
                    }
                }
            } else {
                // -1 keeps the empty case apart from a plain zero: onClick compares it with a size
                // of 0, so -1 != 0 and an empty status-3 record still goes on to table selection.
                expiredItemCount = -1;
            }

            adapter.setNewData(storageWineItems);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 2,ContextCompat.getColor(context, R.color.dividerColor)));

        } else {
            // finish only schedules the close, so the toast after it still runs.
            this.finish();
            AbToastUtil.showToast(context, "存酒记录错误");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
            case R.id.btn_submit:
                // storageId is non-null exactly when bindData loaded a record, which also means
                // statusCode was set before it is unboxed below.
                if (storageId != null) {
                    // Status 1 confirms the saving; status 3 goes on to pick a table for fetching.
                    if (statusCode == 1) {
                        //提交确认
                        submitConfirmation();
                    } else if (statusCode == 3) {
                        //确认取酒
                        if (expiredItemCount != (storageWineItems == null ? 0 : storageWineItems.size())) {
                            // The table screens list the tables of the current shop: the wine's.
                            AbSharedUtil.putInt(context, "bs_current_shop_id", storageWine.getBusiId());
                            // Only the record id travels in the intent; the shop id goes through
                            // shared preferences just before.
                            Intent intent = new Intent(context, BusiFetchSelectTableActivity.class);
                            intent.putExtra("storageId", storageId);
                            startActivity(intent);
                        } else {
                            // Reached when every item was counted as expired, e.g. 3 of 3; with 2
                            // of 3 expired, the branch above opens table selection instead.
                            AbToastUtil.showToast(context, "存酒已全部失效，无法提取！");
                        }
                    }
                } else {
                    // Reached only if bindData found no record, in which case the page is already
                    // finishing.
                    AbToastUtil.showToast(context, "存酒记录错误");
                }
                break;
        }
    }

    /**
     * Builds a confirm request from the login token and record id, shows the progress dialog, and
     * posts the encoded request as the single "data" form parameter to the server URL. It depends
     * on onResume having set user.
     */
    private void submitConfirmation(){
        MConfirmStorageWineReq req = new MConfirmStorageWineReq();
        req.setToken(user.getToken());
        req.setStorageId(storageId);
        dialog.setTitleText("提交确认...");
        dialog.show();
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network or transport failure the dialog turns into an error alert
                        // in place; the page and its submit button stay, so the user can try
                        // again.
                        dialog.setTitleText("温馨提示").setContentText("确认失败，请确保连接网络。").changeAlertType(
                                SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String tokenRes, int id) {
                        // An empty body is treated as a server fault rather than passed to the
                        // decoder.
                        if (AbStrUtil.isEmpty(tokenRes)) {
                            dialog.setTitleText("温馨提示").setContentText("服务请求异常，请确稍后再试。").changeAlertType(
                                    SweetAlertDialog.ERROR_TYPE);
                        }else{
                            try{
                                // The reply is decoded as a login response and only its return
                                // code and message are read; a decode failure lands in the catch
                                // below.
                                MLoginRes resObj = MsgEncodeUtil.msgObjDecode(tokenRes, MLoginRes.class);
                                // Any non-zero code shows the server's own message.
                                if (resObj.getRetCode() != 0) {
                                    dialog.setTitleText("温馨提示")
                                            .setContentText(resObj.getRetMsg())
                                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    return;
                                } else {
                                    // On success the page closes only when the user taps confirm:
                                    // it finishes, dismisses the dialog and posts a "Save" chat
                                    // event for other subscribers.
                                    dialog.setTitleText("温馨提示").setContentText("确认成功，等待吧台确认存酒...")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    BusiStorageSaveWineDetailsActivity.this.finish();
                                                    sweetAlertDialog.dismiss();
                                                    EventBus.getDefault().post(new ChatMessageEvent("1","Save"));
                                                }
                                            })
                                            .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    return;
                                }

                            }catch (Exception e) {
                                // Any exception from decoding or from reading the decoded object
                                // ends here with the generic error text.
                                dialog.setTitleText("温馨提示").setContentText("服务请求异常，请确稍后再试。").changeAlertType(
                                        SweetAlertDialog.ERROR_TYPE);
                                return ;
                            }

                        }
                    }
                });
    }
}
