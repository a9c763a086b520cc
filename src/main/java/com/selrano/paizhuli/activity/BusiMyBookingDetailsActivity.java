/*
 * Shows one booking order's details to the customer and offers the actions that its status allows.
 * onCreate reads the order id from the intent, shows a blocking progress dialog and builds the
 * views. Every onResume then fetches the order from the server through loadOrderDetail and hands
 * it to showOrder, which fills the header and the item list, writes the totals into a list footer,
 * and picks the status badge and bottom bars. The loaded order, its status, its business info and
 * the computed payAmount are kept in fields, and onClick reads them later, so the actions that use
 * them depend on a load having finished. Cancelling payment, calling a waiter and EventBus
 * messages either reload this page or close it.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiBookingDetailsItemAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtBusiOrder;
import com.selrano.paizhuli.model.FrtBusiOrderItem;
import com.selrano.paizhuli.model.FrtBusinessInfo;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MBusiOrderInfoReq;
import com.selrano.paizhuli.net.msg.MBusiOrderInfoRes;
import com.selrano.paizhuli.net.msg.MCancelBusiOrderReq;
import com.selrano.paizhuli.net.msg.MServiceCallReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * 我的预订——订单详情
 */
public class BusiMyBookingDetailsActivity extends AbBaseActivity implements View.OnClickListener{

    /**
     * Kept alongside activity so the anonymous callbacks below can reach the screen; onCreate sets
     * both again.
     */
    private Context context = this;
    private Activity activity = this;
    /**
     * Application object that holds the logged-in user; onCreate casts it and onResume reads the
     * user from it before each load.
     */
    private MyApplication app;
    /**
     * One dialog serves the first load, callService and cancelPay. Each of those changes its
     * title, so any later show keeps the last title that was set.
     */
    private SweetAlertDialog progressDialog;//详情加载提示框
    /**
     * Refreshed on every onResume from app.getLoginUser(). A null value means nobody is logged in,
     * and onClick checks for that before the actions that need an account. The request builders
     * read its token directly.
     */
    private User user;
    /**
     * Taken from the intent extra, with 0 as the default when the caller gives none, and sent in
     * every request made here.
     */
    private Integer orderId;//订单ID
    /**
     * Read from the intent in onCreate. The payment deadline text in showOrder is built from the
     * loaded order instead of this field.
     */
    private String invalidDate;//预定最晚时间
    /**
     * Set by showOrder from the loaded order; the call-shop button reads its phone number from it.
     */
    private FrtBusinessInfo businessInfo;//商户信息
    /**
     * Status code string of the last loaded order. onClick uses it to decide which screen the
     * bottom button and the complaint link open.
     */
    private String orderStatus;//订单状态

    //返回按钮
    private ImageButton backButton;

    //商家信息
    private TextView shopName;
    private TextView tableType;
    private TextView tableNo;
    private TextView tableCategory;
    private TextView tableStatus;
    private Button btnCallService;

    //预订信息
    private TextView bookStatus;//订单状态
    private TextView bookSerialNumber;//流水号
    private TextView createTime;//生成时间
    private TextView bookDate;//用餐时间
    private LinearLayout layoutBookTable;//预定桌台信息
    private TextView bookTableType;//享客预订桌台
    private TextView bookTableNo;//享客预订桌台号
    private LinearLayout layoutConsumerTips;//预定消费金额提示
    private LinearLayout layoutMinchange;//最低消费layout
    private TextView minchangeText;//最低消费金额

    /**
     * showOrder sets its label per status, so the same button reads as cancel for paid orders and
     * as review for later states. onClick branches on orderStatus, not on the label.
     */
    private Button btnCancelBooking;//取消预定
    private Button btnPayCancel;//取消支付按钮
    private Button btnPaySubmit;//支付按钮
    /**
     * Holds the cancel-payment and pay buttons and is shown only for unpaid orders.
     */
    private LinearLayout bottomOpBar;//网商下单操作栏

    //内容列表项
    private RecyclerView recyclerView;
    private ScrollableLayout scrollableLayout;
    private SwipeRefreshLayout swipeRefresh;
    private BusiBookingDetailsItemAdapter itemAdapter;
    /**
     * Starts as the empty list handed to the adapter. showOrder later replaces this reference with
     * the server's list and passes it on through setNewData.
     */
    private List<FrtBusiOrderItem> orderItems = new ArrayList<FrtBusiOrderItem>();//订单明细
    private TextView consumptionAmount;//预计消费金额
    private TextView bookTableGoodsNum;//预订商品数量
    private TextView bookTableGoodsAmount;//预订商品价格
    private LinearLayout layoutInvalidData;//最晚付款时间layout
    private TextView invalidDataTitle;//最晚付款时间
    private TextView btnComplaint;//投诉

    /**
     * Total computed by showOrder and passed to the payment screen. It keeps its old value when a
     * loaded order has no items.
     */
    private double payAmount = 0;//支付金额
    /**
     * Indexed by the order's catering type parsed as an integer, so only "0" to "3" map to a
     * label; index 0 gives an empty label.
     */
    private String[] cateringTypes = {"","中餐","晚餐","品茶"};

    //预订信息每项
    private TextView sendToTableLabel;//送至桌台Label
    private TextView remarkText;//备注
    private LinearLayout layoutExpectDate;//预计到店日期layout
    private TextView expectDate;//预计到店日期
    private LinearLayout layoutShopInfo;//商户信息
    private LinearLayout layoutRemark;//备注layout
    private LinearLayout layoutGuestName;//客人姓名layout
    private TextView guestName;//客人姓名
    private LinearLayout layoutGuestMobile;//客人电话layout
    private TextView guestMobile;//客人电话

    //消费者咨询客服
    private Button btnBookAssistant;//预定助手
    private Button btnReleaseBroadcast;//发布播报
    private Button btnCallShop;//联系商家
    private Button btnCallCustomer;//联系客服
    /**
     * Shown for paid, in-progress, completed and served orders; hidden for unpaid, cancelled,
     * refunded and unknown ones.
     */
    private LinearLayout bottomBar;//底部操作栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }

        setContentView(R.layout.busi_booking_details_activity);
        this.context = this;
        this.activity = this;
        this.app = (MyApplication) this.activity.getApplication();

        // Registered here and unregistered in onDestroy, so onEvent receives messages for the
        // whole life of the screen, including while it is in the background.
        EventBus.getDefault().register(this);

        // Shown before any data is requested and dismissed by the first response or error in
        // loadOrderDetail. It cannot be cancelled, so the user waits for that result.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // When the extra is missing, the value is 0 and that 0 is sent to the server as the order
        // id.
        orderId = getIntent().getIntExtra("orderId", 0);

        // Any failure reading this extra is swallowed, which leaves invalidDate null.
        try {
            invalidDate = getIntent().getStringExtra("invalidDate");
        }catch (Exception e){

        }
        //初始化界面控件
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The user is read again before each load, so a login done on another screen takes effect
        // on return; loadOrderDetail reads its token immediately.
        user = app.getLoginUser();
        // Loading on every resume refreshes the status after the pay, refund or review screens
        // return here.
        loadOrderDetail();//查询订单明细
    }

    //初始化界面
    private void initViews(){

        this.sendToTableLabel = (TextView) findViewById(R.id.tv_send_to_table);
        this.btnComplaint = (TextView) findViewById(R.id.btn_cancel_ts);
        this.btnComplaint.setOnClickListener(this);
        this.remarkText = (TextView) findViewById(R.id.tv_remark_text);
        this.layoutExpectDate = (LinearLayout) findViewById(R.id.layout_expect_date);
        this.expectDate = (TextView) findViewById(R.id.tv_expect_date);
        this.layoutShopInfo = (LinearLayout) findViewById(R.id.layout_shop_info);
        this.layoutGuestName = (LinearLayout) findViewById(R.id.layout_guest_name);
        this.guestName = (TextView) findViewById(R.id.tv_order_guest_name);
        this.layoutGuestMobile = (LinearLayout) findViewById(R.id.layout_guest_mobile);
        this.layoutRemark = (LinearLayout) findViewById(R.id.layout_remark);
        this.guestMobile = (TextView) findViewById(R.id.tv_order_guest_mobile);

        this.backButton = (ImageButton) findViewById(R.id.ibtn_back);
        this.backButton.setOnClickListener(this);

        this.layoutInvalidData = (LinearLayout) findViewById(R.id.layout_invalid_data);
        this.invalidDataTitle = (TextView) findViewById(R.id.tv_invalid_data_title);
        this.bookSerialNumber = (TextView) findViewById(R.id.tv_book_serial_number);
        this.bookStatus = (TextView) findViewById(R.id.tv_book_status);
        this.createTime = (TextView) findViewById(R.id.tv_book_serial_create_time);
        this.shopName = (TextView) findViewById(R.id.tv_shop_name);
        this.bookDate = (TextView) findViewById(R.id.tv_book_date);
        this.tableType = (TextView) findViewById(R.id.tv_send_to_table_type);
        this.tableNo = (TextView) findViewById(R.id.tv_send_to_table_no);
        this.tableCategory = (TextView) findViewById(R.id.tv_send_to_table_category);
        this.tableStatus = (TextView) findViewById(R.id.tv_send_to_table_status);
        this.btnCallService = (Button) findViewById(R.id.btn_call_service);
        this.btnCallService.setOnClickListener(this);
        this.layoutBookTable = (LinearLayout) findViewById(R.id.layout_book_table);
        this.bookTableType = (TextView) findViewById(R.id.tv_book_table_type);
        this.bookTableNo = (TextView) findViewById(R.id.tv_book_table_no);
        this.layoutMinchange = (LinearLayout) findViewById(R.id.layout_minchange);
        this.minchangeText = (TextView) findViewById(R.id.tv_booking_minchange);
        //内容列表/预计消费等view初始化加载
        this.scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        this.recyclerView = (RecyclerView)findViewById(R.id.rv_list);
        this.swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        // Pulling down does nothing; reloads come only from onResume and from the CANCELPAY event.
        this.swipeRefresh.setEnabled(false);//不能刷新
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        this.recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is bound to the orderItems list that exists at this point; showOrder later
        // swaps in new data with setNewData.
        this.itemAdapter = new BusiBookingDetailsItemAdapter(this.activity,this.orderItems);
        this.itemAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        this.recyclerView.setAdapter(this.itemAdapter);
        // Must run after the adapter exists, because initFooter attaches its footer to
        // itemAdapter.
        initFooter();
        this.recyclerView.addItemDecoration(new RecycleViewDivider(this.context, 0, 2, ContextCompat.getColor(context, R.color.dividerColor)));
        //由RecyclerView决定能否继续纵向滚动
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // The outer layout asks the list whether it can still move in the given direction
                // before it scrolls itself.
                return recyclerView.canScrollVertically(direction);
            }
        });
        // The listener is empty; no view reacts to the scroll position.
        this.scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y, int oldY, int maxY) {

            }
        });
        this.bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);

        //网商下单
        this.bottomOpBar = (LinearLayout) findViewById(R.id.ll_bottom_op_bar);
        this.btnCancelBooking = (Button) findViewById(R.id.btn_cancel_booking);
        this.btnCancelBooking.setOnClickListener(this);
        this.btnPayCancel = (Button) findViewById(R.id.btn_pay_cancel);
        this.btnPayCancel.setOnClickListener(this);
        this.btnPaySubmit = (Button) findViewById(R.id.btn_pay_submit);
        this.btnPaySubmit.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, EventBus no longer delivers messages to the destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the ChatMessageEvents posted while this activity is registered. A "Pay" event
     * closes the page, and a "CANCELPAY" event triggers a reload. The handler runs on the posting
     * thread.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent event) {
        event.getMsg();
        String msgType = event.getMsgType();
        // Both checks run for each event. Other types, such as the CLEAR_TABLE that cancelPay
        // posts, fall through without effect.
        if ("Pay".equals(msgType)) {
            finish();
        }
        if ("CANCELPAY".equals(msgType)) {
            loadOrderDetail();
        }
    }

    //初始化底部文字信息
    private void initFooter(){
        // Inflated against the list's parent to get layout params without attaching it, because
        // the adapter adds it as a footer view.
        View footView = activity.getLayoutInflater().inflate(R.layout.busi_booking_details_footer, (ViewGroup) recyclerView.getParent(), false);
        this.layoutConsumerTips = (LinearLayout) footView.findViewById(R.id.layout_consumer_tips);
        this.btnBookAssistant = (Button) footView.findViewById(R.id.btn_book_assistant);
        this.btnBookAssistant.setOnClickListener(this);
        this.btnReleaseBroadcast = (Button) footView.findViewById(R.id.btn_release_broadcast);
        this.btnReleaseBroadcast.setOnClickListener(this);
        this.btnCallShop = (Button) footView.findViewById(R.id.btn_call_shop);
        this.btnCallShop.setOnClickListener(this);
        this.btnCallCustomer = (Button) footView.findViewById(R.id.btn_call_customer);
        this.btnCallCustomer.setOnClickListener(this);
        this.consumptionAmount = (TextView) footView.findViewById(R.id.tv_consumption_amount);//预计消费金额
        this.bookTableGoodsNum = (TextView) footView.findViewById(R.id.tv_book_table_goods_num);//预定商品数量
        this.bookTableGoodsAmount = (TextView) footView.findViewById(R.id.tv_book_table_goods_amount);//预定商品价格
        // The footer views exist only after this call, so the totals and consumer-tips visibility
        // set in showOrder depend on initFooter having run from initViews.
        itemAdapter.addFooterView(footView);
    }

    //显示订单信息
    private void showOrder(FrtBusiOrder o){

        // A null order leaves the screen as it was. An exception thrown anywhere in this method,
        // for instance from an unparsable price, propagates to the catch in loadOrderDetail, which
        // shows an error and closes the screen.
        if (o != null){
            //初始化订单内容
            orderItems.clear();
            // Clearing first empties the list that the adapter still holds, so the previous rows
            // disappear before the new ones are computed.
            itemAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(itemAdapter);
            //按商户类型显示消费提示
            businessInfo = o.getBusinessInfo();
            // The constant turned into a string sits on the left, so a null busiType simply counts
            // as non-catering. Catering shops hide the consumer spending tips.
            if ((""+MyConstant.BUSI_TYPE.BUSI_CATERING).equals(businessInfo.getBusiType())) {
                layoutConsumerTips.setVisibility(View.GONE);
            }else {
                layoutConsumerTips.setVisibility(View.VISIBLE);
            }
            shopName.setText(businessInfo.getName());
            bookSerialNumber.setText(o.getId()+"");
            // The arrival time and the creation date go through different helpers but use the same
            // minute-level pattern.
            expectDate.setText(MyDateUtil.getStrDate(o.getArrivalTime(), "yyyy-MM-dd HH:mm"));
            remarkText.setText(o.getRemarks());
            createTime.setText(AbDateUtil.getStringByFormat(o.getCreateDate(), "yyyy-MM-dd HH:mm"));

            // A null table booking id marks an order sent to a table; otherwise the order belongs
            // to a table reservation and shows its booking day.
            if (o.getTableBookId()==null) {//送至桌台
                //显示桌台信息
                sendToTableLabel.setText("送至桌台：");
                tableType.setText(o.getTableType().getName()+"-");
                // For catering shops these rows are made visible, but guest name and phone are not
                // filled in this branch, so they keep whatever text they already held.
                if (("" + MyConstant.BUSI_TYPE.BUSI_CATERING).equals(businessInfo.getBusiType())) {
                    tableNo.setText(o.getTableInfo().getName());
                    tableCategory.setText("添菜");
                    layoutGuestName.setVisibility(View.VISIBLE);
                    layoutGuestMobile.setVisibility(View.VISIBLE);
                    layoutRemark.setVisibility(View.VISIBLE);
                }else {
                    tableNo.setText(o.getTableInfo().getName());
                    tableCategory.setText("即时出品");
                    layoutGuestName.setVisibility(View.VISIBLE);
                    layoutGuestMobile.setVisibility(View.VISIBLE);
                    layoutRemark.setVisibility(View.VISIBLE);
                    guestName.setText(o.getAppellation()==null?"":o.getAppellation());
                    guestMobile.setText(o.getContactNumber()==null?"":o.getContactNumber());
                }
            }else {//预约桌台
                sendToTableLabel.setText("预定桌台：");
                tableType.setText(o.getTableType().getName()+"-");
                if (("" + MyConstant.BUSI_TYPE.BUSI_CATERING).equals(businessInfo.getBusiType())) {
                    tableNo.setText(o.getTableInfo().getName());
                    // cateringType "2" selects cateringTypes[2], giving the booking day followed
                    // by 晚餐 in brackets. A value outside 0 to 3 throws, which ends in the error
                    // dialog of loadOrderDetail.
                    tableCategory.setText("("+ AbDateUtil.getStringByFormat(o.getBookDay(), "yyyy-MM-dd") + " " + cateringTypes[Integer.parseInt(o.getCateringType())] +")");
                }else {
                    //显示桌台信息
                    tableNo.setText(o.getTableInfo().getName());
                    tableCategory.setText("("+ AbDateUtil.getStringByFormat(o.getBookDay(), "yyyy-MM-dd")+")");
                }
                layoutGuestName.setVisibility(View.VISIBLE);
                layoutGuestMobile.setVisibility(View.VISIBLE);
                layoutRemark.setVisibility(View.VISIBLE);
                guestName.setText(o.getAppellation()==null?"":o.getAppellation());
                guestMobile.setText(o.getContactNumber()==null?"":o.getContactNumber());
            }

            // Totals over all items. A single-product item (type "1") adds its count, plus its
            // price times its count. Any other type is treated as a package: it adds the item
            // count times each contained goods count, plus the package price times the item count.
            double amout=0;
            int num = 0;
            orderItems = o.getBusiOrderItemList();//订单项
            // When the list is empty, payAmount is not reset and keeps its value from an earlier
            // load, while the footer shows 0.
            if (orderItems.size()>0){
                for(int i=0; i<orderItems.size();i++){
                    if ("1".equals(orderItems.get(i).getType())){//单品
                        num = num+orderItems.get(i).getNum();
                        // Example: a sell price of "12.5" with num 2 adds 2 to num and 25.0 to
                        // amout.
                        amout = amout + Double.parseDouble(orderItems.get(i).getGoodsInfo().getSellPrice())*orderItems.get(i).getNum();
                    }else {//套餐
                        List<FrtGoodsInfo> goodsInfos = orderItems.get(i).getPackageInfo().getGoodsInfos();
                        // Example: an item of 3 packages holding goods counts 2 and 1 adds 3*2 +
                        // 3*1 = 9 to num.
                        for (int j=0; j<goodsInfos.size();j++){
                            int itemNum = orderItems.get(i).getNum();
                            int goodsNum = goodsInfos.get(j).getNum();
                            num = num + itemNum*goodsNum;//每个套餐内的商品数量
                        }
                        // The package price is already numeric, while single goods prices are
                        // strings parsed with Double.parseDouble.
                        amout = amout +orderItems.get(i).getPackageInfo().getSellPrice()*orderItems.get(i).getNum();
                    }
                }
                payAmount = amout;
            }
            bookTableGoodsNum.setText(num+"");
            // The displayed figure and payAmount both come from the same amout; only the display
            // goes through ToolsUtil.doubleTrans2.
            bookTableGoodsAmount.setText("¥"+ ToolsUtil.doubleTrans2(amout));
            // Hands the new list to the adapter; the footer added in initFooter stays below the
            // rows.
            itemAdapter.setNewData(orderItems);
            itemAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(itemAdapter);

            // 状态 1-待付款，2-已付款，3-进行中，4-已完成，5-已上齐，8-已取消，9-已退款
            orderStatus = o.getStatus();
            if ("1".equals(o.getStatus())){//待付款
                bookStatus.setVisibility(View.VISIBLE);
                bookStatus.setText("待付款");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.busiColorPrimaryDark));
                // Unpaid orders swap the service bar for the pay and cancel bar.
                bottomBar.setVisibility(View.GONE);

                bottomOpBar.setVisibility(View.VISIBLE);//网商下单

                layoutInvalidData.setVisibility(View.VISIBLE);//最晚付款时间
                // The header's scroll limit is set only in this branch, where the payment-deadline
                // row is shown; the other states keep whatever limit they had.
                scrollableLayout.setMaxScrollY(520);
                // Falls back to the current time when the server sends no deadline. This local
                // variable shadows the invalidDate field that was read from the intent.
                Date invalidDate= o.getInvalidDate()==null?new Date():o.getInvalidDate();
                invalidDataTitle.setText("在"+AbDateUtil.getStringByFormat(invalidDate, "yyyy-MM-dd HH:mm:ss") + "之前付款有效");//设置最晚付款时间

            }else if ("2".equals(o.getStatus())){//已付款
                bookStatus.setVisibility(View.VISIBLE);
                bookStatus.setText("已付款");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.order_status_2));
                bottomBar.setVisibility(View.VISIBLE);
                btnComplaint.setVisibility(View.VISIBLE);
                btnCancelBooking.setText("取消预订");
                bottomOpBar.setVisibility(View.GONE);

             }else if ("3".equals(o.getStatus()) || "11".equals(o.getStatus())){//进行中
                bookStatus.setVisibility(View.VISIBLE);
                bookStatus.setText("进行中");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.order_status_3));
                bottomBar.setVisibility(View.VISIBLE);
                 btnCancelBooking.setText("评价");

                btnComplaint.setVisibility(View.VISIBLE);
                bottomOpBar.setVisibility(View.GONE);

                // Here getBusiType() is the receiver, unlike the comparisons above. Catering shops
                // hide the call-waiter button.
                if (o.getBusinessInfo().getBusiType().equals(""+MyConstant.BUSI_TYPE.BUSI_CATERING)) {
                    btnCallService.setVisibility(View.GONE);
                }else {
                    btnCallService.setVisibility(View.VISIBLE);
                }

            }else if ("4".equals(o.getStatus())){//已完成
                // This branch does not touch btnComplaint or btnCallService, so they keep the
                // visibility from the layout or from an earlier load.
                bookStatus.setVisibility(View.VISIBLE);
                bookStatus.setText("已完成");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.order_status_4));
                bottomBar.setVisibility(View.VISIBLE);
                btnCancelBooking.setText("评价");

                bottomOpBar.setVisibility(View.GONE);

            }else if ("5".equals(o.getStatus())){//已上齐
                bookStatus.setVisibility(View.VISIBLE);
                bookStatus.setText("已上齐");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.order_status_5));
                bottomBar.setVisibility(View.VISIBLE);
                btnCancelBooking.setText("评价");

                bottomOpBar.setVisibility(View.GONE);

                bottomOpBar.setVisibility(View.GONE);
                if (o.getBusinessInfo().getBusiType().equals(""+MyConstant.BUSI_TYPE.BUSI_CATERING)) {
                    btnCallService.setVisibility(View.GONE);
                }else {
                    btnCallService.setVisibility(View.VISIBLE);
                }

            }else if ("8".equals(o.getStatus())){//已取消
                // Cancelled and refunded orders hide both bars, which leaves only the back button
                // and the footer shortcuts.
                bookStatus.setVisibility(View.VISIBLE);
                bookStatus.setText("已取消");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.order_status_8));
                bottomBar.setVisibility(View.GONE);

                bottomOpBar.setVisibility(View.GONE);

                bottomOpBar.setVisibility(View.GONE);

            }else if ("9".equals(o.getStatus())){//已退款
                bookStatus.setVisibility(View.VISIBLE);
                bookStatus.setText("已退款");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.order_status_9));
                bottomBar.setVisibility(View.GONE);
                bottomOpBar.setVisibility(View.GONE);

                bottomOpBar.setVisibility(View.GONE);

            }else {
                // Any other code hides the badge entirely; its text and gray colour are still set
                // but not seen.
                bookStatus.setVisibility(View.GONE);
                bookStatus.setText("未知状态");
                bookStatus.setBackgroundColor(this.activity.getResources().getColor(R.color.gray));
                bottomBar.setVisibility(View.GONE);

                bottomOpBar.setVisibility(View.GONE);

                bottomOpBar.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onClick(View v) {


        // Every listener set in initViews and initFooter points here, and the view id picks the
        // action.
        switch (v.getId()){
            case  R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_call_service:
                callService();
                break;
            //取消订单、评价
            case R.id.btn_cancel_booking:
                // Login is checked before status, so a logged-out user is sent to LoginActivity
                // whatever the order state.
                if (user == null ) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }else {
                    // 状态 1-待付款，2-已付款，3-进行中，4-已完成，5-已上齐，8-已取消，9-已退款
                    if ("2".equals(orderStatus)) {//取消订单
                        // Paid orders go to the refund screen and states 3, 4, 5 and 11 go to the
                        // review screen; both read busiType from the loaded order field.
                        Intent intent = new Intent(context, BusiOrderRefundBudgetActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("busiType",order.getBusinessInfo().getBusiType());
                        startActivity(intent);
                    }else if ("4".equals(orderStatus) || "3".equals(orderStatus) || "5".equals(orderStatus) || "11".equals(orderStatus)) {//评价
                        Intent intent = new Intent(context, BusiOrderAppraiseActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("busiType",order.getBusinessInfo().getBusiType());
                        startActivity(intent);
                    }else {
                        Toast.makeText(activity, "预订状态错误！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            //投诉
            case R.id.btn_cancel_ts:
                // A complaint is allowed only for states 2 to 5 and 11 and only once an order has
                // been loaded. In every other case the tap does nothing.
                if ("2".equals(orderStatus) || "3".equals(orderStatus) || "4".equals(orderStatus) || "5".equals(orderStatus) || "11".equals(orderStatus)) {
                    if (order != null) {
                        Intent intent = new Intent(context, BusiComplaint.class);
                        // Ids are passed as strings here, while the other screens receive orderId
                        // as an Integer extra.
                        intent.putExtra("busiId", "" + order.getBusiId());
                        intent.putExtra("orderId", "" + orderId);
                        intent.putExtra("busiType", order.getBusinessInfo().getBusiType());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_pay_cancel:
                cancelPay();
                break;
            case R.id.btn_pay_submit:
                if (user == null ) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(context, BusiSelectPayActivity.class);
                    intent.putExtra("orderId", orderId);
                    // payAmount is the total computed by showOrder, so it stays 0 until an order
                    // with items has loaded.
                    intent.putExtra("payAmount", payAmount);
                    startActivity(intent);
                }
                break;

            //拨打商户电话
            case R.id.btn_call_shop:
                // Reads businessInfo from the last load. A missing phone dials "tel:" alone, which
                // opens the dialer with no number.
                String phone = businessInfo.getPhone()==null?"":businessInfo.getPhone().toString();
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            break;
            //联系客服
            case R.id.btn_call_customer:
                //用intent启动拨打电话
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +"4000000000"));
                intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentPhone);
                break;
            //预定助手
            case R.id.btn_book_assistant:
                // Both footer shortcuts require login; without it they open LoginActivity.
                if (user == null ) {
                    Intent intentLogin = new Intent(context, LoginActivity.class);
                    startActivity(intentLogin);
                }else {
                    Intent intentRequire = new Intent(context, QueryAssistantActivity.class);
                    startActivity(intentRequire);
                }
                break;
            //发布播报
            case R.id.btn_release_broadcast:
                if (user == null ) {
                    Intent intentLogin = new Intent(context, LoginActivity.class);
                    startActivity(intentLogin);
                }else {
                    //判断账户余额是否足够
                    if(user.getMoney()<300){
                        // Opened when the cached user's balance is below 300. The balance comes
                        // from the user read in onResume, not from a fresh server query.
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("您账户余额不足,是否前往充值？")
                                .setConfirmText("充值")
                                .setCancelText("取消")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        //打开充值页面
                                        Intent intent = new Intent(activity, MyWalletTopUpActivity.class);
                                        startActivity(intent);

                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Cancel only closes the dialog and stays on this screen.
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }else {
                        Intent intentRelease = new Intent(context, ReleaseRequirementsActivity.class);
                        startActivity(intentRelease);
                    }
                }
                break;
            default:
                break;
        }
    }


    //加载订单详情
    private void loadOrderDetail(){
        // Builds the request from the current user's token and orderId. The encoded object travels
        // in a single form field named data, the same scheme that callService and cancelPay use.
        MBusiOrderInfoReq req = new MBusiOrderInfoReq();
        req.setToken(user.getToken());
        req.setOrderId(orderId);
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows an error and closes the page, since there is
                        // nothing to display.
                        new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("查询预订详情失败，请确保连接网络。").show();
                        progressDialog.dismiss();
                        finish();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body is handled the same way as a failure.
                        if (AbStrUtil.isEmpty(response)){
                            new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                            progressDialog.dismiss();
                            finish();
                        }else {
                            try {
                                MBusiOrderInfoRes res = MsgEncodeUtil.msgObjDecode(response,MBusiOrderInfoRes.class);
                                // When UserTokenCheck.check returns false, the page just closes;
                                // on that path the progress dialog is not dismissed here.
                                if (UserTokenCheck.check(activity,res.getRetCode())){
                                    progressDialog.dismiss();
                                    // A non-zero retCode keeps the page open and shows the
                                    // server's message. A zero code stores the order in the field
                                    // before showing it, so onClick can use it.
                                    if (res.getRetCode().intValue()!=0){
                                        new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText(res.getRetMsg()).show();

                                    }else {
                                        //加载预订订单详情
                                        order = res.getBusiOrder();
                                        showOrder(order);
                                    }
                                }else {
                                    finish();
                                }
                            } catch (Exception e) {
                                // This catch also receives exceptions from decoding and from
                                // showOrder itself.
                                new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                                progressDialog.dismiss();
                                finish();
                            }
                        }
                    }
                });
    }

    //呼叫服务
    private void callService(){

        // Sends a service call for this order. It shares the progress dialog, so the new title
        // stays in place for later shows.
        MServiceCallReq req = new MServiceCallReq();
        req.setToken(user.getToken());
        req.setOrderId(orderId);

        progressDialog.setTitleText("呼叫服务中...");
        progressDialog.show();
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("领取任务失败，请确保连接网络。")
                                .show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (AbStrUtil.isEmpty(response)){
                            new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                            progressDialog.dismiss();

                        }else {
                            try {
                                // The dialog is closed before decoding, so it is already gone if
                                // decoding throws.
                                progressDialog.dismiss();
                                BaseRes res = MsgEncodeUtil.msgObjDecode(response,BaseRes.class);

                                // If the token check fails, nothing further is shown here.
                                if (UserTokenCheck.check(activity,res.getRetCode())){
                                    if (res.getRetCode().intValue()!=0){
                                        new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE)
                                                .setTitleText("温馨提示")
                                                .setContentText(res.getRetMsg())
                                                .show();

                                    }else {
                                        Toast.makeText(context,"呼叫成功，请等待服务员...",Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                                progressDialog.dismiss();

                            }
                        }
                    }
                });
    }

    //取消支付
    private void cancelPay(){

        // Cancels the pending payment of this order; on success it clears the ordering screen's
        // stored table and cart, then closes.
        MCancelBusiOrderReq req = new MCancelBusiOrderReq();
        req.setToken(user.getToken());
        req.setOrderId(orderId);

        progressDialog.setTitleText("付款取消中...");
        progressDialog.show();

        // The outer try covers failures while building and encoding the request; failures after
        // the request is sent reach the callback instead.
        try {
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("取消失败，请确保连接网络。")
                                    .show();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (AbStrUtil.isEmpty(response)){
                                new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("数据加载失败，请确保连接网络。")
                                        .show();
                                progressDialog.dismiss();

                            }else {
                                try {
                                    BaseRes res = MsgEncodeUtil.msgObjDecode(response,BaseRes.class);
                                    // A non-zero retCode only shows a toast and leaves the page
                                    // open.
                                    if (res.getRetCode().intValue()!=0){
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                    }else {
                                        AbToastUtil.showToast(context,"付款取消成功");
                                        //清空餐厅点菜页本地存储的桌台信息和商品数量（没开过点菜页则无可清）
                                        if (CyBusiOrderDishesActivity.instance != null) {
                                            CyBusiOrderDishesActivity.instance.removeLocationTable();
                                            CyBusiOrderDishesActivity.instance.removeUpdateCartGoods(null);
                                        }

                                        // Posted to every registered subscriber; the onEvent of
                                        // this screen ignores the CLEAR_TABLE type.
                                        EventBus.getDefault().post(new ChatMessageEvent("CLEAR_TABLE", ""));

                                        // finish runs before the dismissal below, which still runs
                                        // for both success and error codes.
                                        finish();
                                    }

                                    progressDialog.dismiss();

                                } catch (Exception e) {
                                    // Decode failures only log and close the dialog, without any
                                    // message to the user.
                                    progressDialog.dismiss();
                                    e.printStackTrace();

                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            new SweetAlertDialog(activity,SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("服务请求异常，请确稍后再试。")
                    .show();
            progressDialog.dismiss();
        }
    }

    /**
     * The loaded order. It is null until the first successful response of loadOrderDetail and
     * replaced on each reload; onClick reads busiType and busiId from it.
     */
    FrtBusiOrder order = null;//当前订单
}
