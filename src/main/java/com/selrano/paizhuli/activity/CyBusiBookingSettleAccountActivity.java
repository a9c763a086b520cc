/*
 * Shows the cart for a table booking and turns its ticked lines into a booking order. onCreate
 * takes the cart lines and table details from the launching intent, falling back to the table
 * stored by CyBusiOrderDishesActivity.GetTable. Every quantity, tick or edit change goes through
 * notifyDataSetChanged, and dataObserver then recomputes the ticked totals and pushes the totals
 * for all lines to CyBusiOrderDishesActivity.instance. Cart state is shared with
 * CyBusiOrderDishesActivity through its static cartMap, AddFrtGoodsInfo, AddTable and GetTable.
 * Submitting checks the table, date, ticks and minimum spend, then either opens an expected-time
 * dialog whose result calls submitBooking, or calls submitBooking directly.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.CyBusiBookingShoppingCartAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtGoodsCartHint;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.FrtPackageInfo;
import com.selrano.paizhuli.model.TableModel;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MHtBusiBookOrderReq;
import com.selrano.paizhuli.net.msg.MHtBusiBookOrderRes;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

public class CyBusiBookingSettleAccountActivity extends AbBaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private CheckBox chooseAllCheckBox;
    private TextView shopNameView;
    private Button editButton;
    private ScrollableLayout scrollableLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView wineNumView;
    private TextView wineAmountView;
    private Button submitButton;

    private TextView currentSelectTypeView;
    private TextView selectedTableView;
    private TextView bookDateView;
    private TextView bookCategoryView;
    private Button modifyTableButton;
    private TextView minChangeView;

    private CyBusiBookingShoppingCartAdapter cartAdapter;
    private User user;
    /**
     * Set to the screen being created in onCreate, so other code can reach the live cart through
     * the class.
     */
    public static CyBusiBookingSettleAccountActivity instance;
    private Activity activity;
    private Context context;
    private MyApplication application;
    /**
     * Backs the adapter: the same list object is handed to CyBusiBookingShoppingCartAdapter, so
     * changing its elements and then calling notifyDataSetChanged is how the screen refreshes.
     * Adapter positions index straight into it.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<>();
    /**
     * Replaced in onCreate by the map from the "cartList" extra, and becomes null if that extra is
     * absent. Only its values are copied into goodsList; the map itself is not read again.
     */
    private HashMap<Object, FrtGoodsInfo> cartList = new HashMap<>();
    private SweetAlertDialog progressDialog;
    /**
     * Minimum spend of the chosen table. On submit it is compared against totalAmount. It defaults
     * to 0 when the intent or a result carries no value.
     */
    private Double minChange;
    public String tableId = "";
    public String tableName = "";
    public String tableType = "";
    public String bookDay = "";
    private String tableRemark = "";
    /**
     * "2" hides the minimum-spend line and submits straight away with a fixed arrival time. "1"
     * sends the user through CyBookingExpectedTimeDialog first. It stays "1" unless the intent or
     * a result supplies a non-empty value.
     */
    private String spinnerTableType = "1";
    /**
     * "1" makes the change-table button open CyCustomerSelectBookingTableListActivity instead of
     * CySelectTableActivity.
     */
    private String bookStatus = "0";
    /**
     * Numeric string used as an index into categoryNames. "1" and "2" also fix the arrival time to
     * 12:00:00 and 18:00:00 on a direct submit.
     */
    private String tableCategory = "";
    /**
     * Sum of the ticked lines' totals, written only by dataObserver.onChanged and read by the
     * minimum-spend check.
     */
    private Double totalAmount = 0d;
    private String minChangeHint = "";
    public Map<Object, FrtPackageInfo> mapFrtPackageInfo = null;
    private TableModel tableModel = null;
    /**
     * Toggled by the edit button; drives setEditShow on every line.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar color
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }
        setContentView(R.layout.cy_busi_booking_settle_accounts_activity);
        // Taken from CyBusiOrderDishesActivity's static state before any view is built.
        mapFrtPackageInfo = CyBusiOrderDishesActivity.getMapFrtPackageInfo();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        this.context = this;
        this.activity = this;
        instance = this;
        this.application = (MyApplication) this.activity.getApplication();
        // A single progress dialog is reused by submitBooking. It is not cancelable, so it stays
        // up until a network callback dismisses it.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        progressDialog.setCancelable(false);

        // The default "1" is overridden only when the extra is present and non-empty.
        if (getIntent().getStringExtra("spinnerTableType") != null && !getIntent().getStringExtra("spinnerTableType").equals("") && getIntent().getStringExtra("spinnerTableType").length() > 0) {
            spinnerTableType = getIntent().getStringExtra("spinnerTableType");
        }
        // Any exception in this block is only printed. Fields not yet assigned keep their
        // defaults, and the screen still goes on to initViews.
        try {
            cartList = (HashMap<Object, FrtGoodsInfo>) getIntent().getSerializableExtra("cartList");
            if (cartList != null && cartList.size() > 0) {
                for (Object key : cartList.keySet()) {
                    FrtGoodsInfo goodsInfo = cartList.get(key);
                    // Each line enters the cart unticked and without edit controls, so the shown
                    // totals start at zero until the user ticks something.
                    goodsInfo.setEditShow(false);
                    goodsInfo.setChoosed(false);
                    goodsList.add(goodsInfo);
                }
            }
            // Sorts newest first, by addtime descending. For example, addtimes 5, 9 and 7 end up
            // in the order 9, 7, 5.
            Collections.sort(goodsList, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareByAddTime((FrtGoodsInfo) o, (FrtGoodsInfo) t1);
                }

                public int compareByAddTime(FrtGoodsInfo p1, FrtGoodsInfo p2) {
                    if (p1.getAddtime() > p2.getAddtime()) {
                        return -1;
                    } else if (p1.getAddtime() < p2.getAddtime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // getStringExtra yields null for missing extras, which overwrites the "" defaults.
            // loadTableInfo treats a null or empty tableId or tableName as "no table passed".
            tableId = getIntent().getStringExtra("tableId");
            tableName = getIntent().getStringExtra("tableName");
            tableType = getIntent().getStringExtra("tableType");
            bookDay = getIntent().getStringExtra("bookDay");
            minChange = getIntent().getDoubleExtra("minChange", 0);
            bookStatus = getIntent().getStringExtra("bookStatus");
            tableCategory = getIntent().getStringExtra("tableCategory");
            tableRemark = getIntent().getStringExtra("tableRemark");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initViews must run first, because loadTableInfo writes into the views it looks up.
        this.initViews();
        this.loadTableInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a login finished in LoginActivity is seen when the user
        // comes back here.
        user = this.application.getLoginUser();
    }

    private void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.ibtn_back);
        this.backButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.tv_top_title);
        this.chooseAllCheckBox = (CheckBox) findViewById(R.id.ck_choose);
        this.chooseAllCheckBox.setOnClickListener(this);
        this.shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        this.editButton = (Button) findViewById(R.id.btn_cart_edit);
        this.editButton.setOnClickListener(this);
        this.currentSelectTypeView = (TextView) findViewById(R.id.tv_current_select_type);
        this.selectedTableView = (TextView) findViewById(R.id.tv_booking_selected_table);
        this.bookDateView = (TextView) findViewById(R.id.tv_booking_date);
        this.bookCategoryView = (TextView) findViewById(R.id.tv_booking_category);
        this.modifyTableButton = (Button) findViewById(R.id.btn_modify_table);
        this.modifyTableButton.setOnClickListener(this);
        this.minChangeView = (TextView) findViewById(R.id.tv_booking_table_minchange);
        this.scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // Pull-to-refresh is switched off. The layout is only used through setRefreshing(false) in
        // the submit callbacks.
        this.swipeRefreshLayout.setEnabled(false);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        this.cartAdapter = new CyBusiBookingShoppingCartAdapter(this.activity, goodsList);
        this.cartAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        this.recyclerView.setAdapter(cartAdapter);
        // Registered here and removed in onDestroy. Without it the counters, the select-all box
        // and the ordering screen's totals would never update.
        this.cartAdapter.registerAdapterDataObserver(dataObserver);
        this.recyclerView.addItemDecoration(new RecycleViewDivider(this.context, LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(this.context, R.color.dividerColor)));
        // Lets the outer ScrollableLayout ask the inner list whether it can still scroll in a
        // given direction, so the two scroll together.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return recyclerView.canScrollVertically(direction);
            }
        });
        this.recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                super.onItemChildClick(baseQuickAdapter, view, position);
                try {
                    FrtGoodsInfo goodsInfo = (FrtGoodsInfo) baseQuickAdapter.getData().get(position);
                    int num;
                    double price;
                    switch (view.getId()) {
                        case R.id.ibtn_subtract:
                        case R.id.package_ibtn_subtract:
                            // Quantity never drops below 1 here; deleting a line is a separate
                            // button. Example: sellPrice "12.5" with num 3 becomes num 2 and total
                            // 25.0. A null price counts as 0.
                            num = goodsList.get(position).getNum();
                            price = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());
                            if (num > 1) {
                                num -= 1;
                                goodsList.get(position).setNum(num);
                                goodsList.get(position).setTotalAmount(price * num);
                                goodsList.get(position).setChoosed(true);
                            }
                            // The shared cart key is type followed by id as text; for example,
                            // type 1 and id 23 give "123". This runs even when num was already 1,
                            // so the ordering screen is refreshed either way.
                            CyBusiOrderDishesActivity.cartMap.put(goodsInfo.getType() + "" + goodsInfo.getId(), goodsList.get(position));
                            CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, user);
                            cartAdapter.notifyDataSetChanged();
                            break;
                        case R.id.ibtn_add:
                        case R.id.package_ibtn_add:
                            num = goodsList.get(position).getNum();
                            price = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());

                            // No upper limit on quantity. A non-numeric sellPrice throws in
                            // parseDouble before any change, and the catch below swallows it.
                            num += 1;
                            goodsList.get(position).setNum(num);
                            goodsList.get(position).setTotalAmount(price * num);
                            goodsList.get(position).setChoosed(true);
                            cartAdapter.notifyDataSetChanged();
                            CyBusiOrderDishesActivity.cartMap.put(goodsInfo.getType() + "" + goodsInfo.getId(), goodsInfo);
                            CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, user);
                            break;
                        // Toggling a tick leaves the quantity alone but recomputes total as price
                        // times num, so the observer sums an up-to-date total.
                        case R.id.ck_item_chose:
                            num = goodsList.get(position).getNum();
                            price = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());

                            if (!goodsList.get(position).isChoosed()) {
                                goodsList.get(position).setChoosed(true);
                            } else {
                                goodsList.get(position).setChoosed(false);
                            }
                            goodsList.get(position).setNum(num);
                            goodsList.get(position).setTotalAmount(price * num);
                            cartAdapter.notifyDataSetChanged();
                            break;
                        case R.id.btn_delete:
                        case R.id.package_btn_delete:
                            // Asks for confirmation first. The position is captured by the
                            // listener, so the line removed is the one at that index when the user
                            // confirms.
                            SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                            pDialog.setTitleText("温馨提示")
                                    .setContentText("您确定要将这些商品从购物车中移除吗？")
                                    .setConfirmText("确定")
                                    .setCancelText("取消")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            FrtGoodsInfo goodsInfo = goodsList.get(position);
                                            removeCartGoods(goodsInfo.getType() + "" + goodsInfo.getId());
                                            // removeCartGoods notifies before this removal, so the
                                            // adapter is notified again to drop the line from the
                                            // list and the totals.
                                            goodsList.remove(position);
                                            cartAdapter.notifyDataSetChanged();
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setCancelClickListener(null)
                                    .show();

                            break;
                        // Same handling as ck_item_chose, for package rows.
                        case R.id.package_ck_item_chose:
                            num = goodsList.get(position).getNum();
                            price = goodsList.get(position).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(position).getSellPrice());

                            if (!goodsList.get(position).isChoosed()) {
                                goodsList.get(position).setChoosed(true);
                            } else {
                                goodsList.get(position).setChoosed(false);
                            }
                            goodsList.get(position).setNum(num);
                            goodsList.get(position).setTotalAmount(price * num);
                            cartAdapter.notifyDataSetChanged();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.wineNumView = (TextView) findViewById(R.id.tv_wine_num);
        this.wineAmountView = (TextView) findViewById(R.id.tv_wine_amount);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
        this.submitButton.setOnClickListener(this);
    }

    private void loadTableInfo() {
        titleView.setText("购物车");
        try {
            // When no table came in through the intent, the table stored earlier is used. If
            // GetTable returns null, the table views stay as they were.
            if (tableId == null || tableName == null || tableId.length() <= 0 || tableName.length() <= 0) {
                tableModel = CyBusiOrderDishesActivity.GetTable();
                if (tableModel != null) {
                    tableId = tableModel.getTableId();
                    tableName = tableModel.getTableName();
                    tableType = tableModel.getTableType();
                    bookDay = tableModel.getBookDay();
                    bookStatus = tableModel.getTableStatus();
                    minChange = tableModel.getMinChange();
                    spinnerTableType = tableModel.getSpinnerTableType();
                    tableCategory = tableModel.getCategoryType();
                    // "2" selects the add-dishes label and hides the minimum-spend line; anything
                    // else gets the booking label and the spend hint.
                    if ("2".equals(spinnerTableType)) {
                        this.currentSelectTypeView.setText("添菜桌台");
                        minChangeView.setVisibility(View.GONE);
                    } else {
                        this.currentSelectTypeView.setText("预定桌台");
                        // The hint is an HTML template whose placeholder is replaced with the text
                        // from ToolsUtil.doubleTrans2 and rendered through Html.fromHtml.
                        minChangeHint = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
                        minChangeHint = minChangeHint.replace("xxx", ToolsUtil.doubleTrans2(minChange));
                        if (minChange > 0.0d) {
                            // "".equals(null) is false, so a null remark reaches the null check
                            // instead of throwing.
                            if (!"".equals(tableRemark) && tableRemark != null) {
                                minChangeHint = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元,适合<font color=\"#9912b4\">xx</font>人左右";
                                minChangeHint = minChangeHint.replace("xxx", ToolsUtil.doubleTrans2(minChange));
                                // "xxx" must be replaced before "xx"; the other order would match
                                // "xx" inside "xxx" and break the spend figure.
                                minChangeHint = minChangeHint.replace("xx", tableRemark);
                                minChangeView.setText(Html.fromHtml(minChangeHint));
                            } else {
                                minChangeView.setText(Html.fromHtml(minChangeHint));
                            }
                        } else {
                            if (!"".equals(tableRemark) && tableRemark != null) {
                                String txt = "该桌台没有最低消费。适合<font color=\"#9912b4\">xx</font>人左右";
                                txt = txt.replace("xx", tableRemark);
                                minChangeView.setText(Html.fromHtml(txt));
                            } else {
                                minChangeView.setText("该桌台没有最低消费。");
                            }
                        }
                    }
                    this.selectedTableView.setText(tableType + "-" + tableName);
                    bookDateView.setText(bookDay);
                    // A null category counts as index 0. A non-numeric value or one outside 0 to 3
                    // throws, which lands in the catch below.
                    Integer currentCategoryIndex = Integer.parseInt(tableCategory == null ? "0" : tableCategory);
                    bookCategoryView.setText(categoryNames[currentCategoryIndex]);
                }
            } else {
                // A table passed in or returned from a picker is wrapped in a TableModel and
                // handed to AddTable, so GetTable returns it later.
                tableModel = new TableModel(tableId, tableName, tableType, minChange, bookDay, bookStatus, spinnerTableType, tableCategory, tableRemark);
                CyBusiOrderDishesActivity.AddTable(tableModel);
                if ("2".equals(spinnerTableType)) {
                    this.currentSelectTypeView.setText("添菜桌台");
                    minChangeView.setVisibility(View.GONE);
                } else {
                    this.currentSelectTypeView.setText("预定桌台");
                    // Same label and hint logic as the stored-table branch above, applied to the
                    // fields filled from the intent or a result.
                    minChangeHint = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
                    minChangeHint = minChangeHint.replace("xxx", ToolsUtil.doubleTrans2(minChange));
                    if (minChange > 0.0d) {
                        if (!"".equals(tableRemark) && tableRemark != null) {
                            minChangeHint = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元,适合<font color=\"#9912b4\">xx</font>人左右";
                            minChangeHint = minChangeHint.replace("xxx", ToolsUtil.doubleTrans2(minChange));
                            minChangeHint = minChangeHint.replace("xx", tableRemark);
                            minChangeView.setText(Html.fromHtml(minChangeHint));
                        } else {
                            minChangeView.setText(Html.fromHtml(minChangeHint));
                        }
                    } else {
                        if (!"".equals(tableRemark) && tableRemark != null) {
                            String txt = "该桌台没有最低消费。适合<font color=\"#9912b4\">xx</font>人左右";
                            txt = txt.replace("xx", tableRemark);
                            minChangeView.setText(Html.fromHtml(txt));
                        } else {
                            minChangeView.setText("该桌台没有最低消费。");
                        }
                    }
                }
                this.selectedTableView.setText(tableType + "-" + tableName);
                bookDateView.setText(bookDay);
                // Same index rule as above: null means 0, and a bad value ends in the catch.
                Integer currentCategoryIndex = Integer.parseInt(tableCategory == null ? "0" : tableCategory);
                bookCategoryView.setText(categoryNames[currentCategoryIndex]);
            }
        } catch (Exception e) {
            // On any failure the table is reset to empty and the type to "1", so submit later
            // stops at the no-table check. cartList is dropped, and tableModel is reloaded from
            // the stored table.
            tableId = "";
            tableName = "";
            tableType = "";
            bookDay = "";
            bookStatus = "";
            spinnerTableType = "1";
            cartList = null;
            tableModel = CyBusiOrderDishesActivity.GetTable();
        }
    }

    /**
     * A null key with a non-empty shared cart removes every ticked line from cartMap, calling
     * AddFrtGoodsInfo after each removal. Any other key removes just that entry. goodsList itself
     * is not changed here; callers remove rows from it themselves.
     */
    public void removeCartGoods(String cartKey) {
        if (cartKey == null && CyBusiOrderDishesActivity.cartMap.size() > 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).isChoosed()) {
                    FrtGoodsInfo goodsInfo = goodsList.get(i);
                    CyBusiOrderDishesActivity.cartMap.remove(goodsInfo.getType() + "" + goodsInfo.getId());
                    CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, user);
                }
            }
            cartAdapter.notifyDataSetChanged();
        } else {
            CyBusiOrderDishesActivity.cartMap.remove(cartKey);
            // Logs how many entries remain in the shared cart.
            Log.e("for ket", "" + CyBusiOrderDishesActivity.cartMap.size());
            CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, user);
            cartAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations made in onCreate and initViews are undone here.
        EventBus.getDefault().unregister(this);
        this.cartAdapter.unregisterAdapterDataObserver(dataObserver);
    }

    /**
     * Receives ChatMessageEvent posts, sticky ones included, on the posting thread. The getter
     * results are discarded, so no state changes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent messageEvent) {
        messageEvent.getMsg();
        messageEvent.getMsgType();
    }

    @Override
    public void onClick(View v) {
        // Can only become 0 or 1, because the loop below stops at the first ticked line.
        int currentSelectTotal = 0;
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
            case R.id.btn_submit:
                // The checks run in this order: table chosen, date chosen, date not in the past,
                // at least one line ticked, minimum spend reached. Each failure shows a message
                // and stops.
                if (AbStrUtil.isEmpty(tableId)) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("温馨提示")
                            .setContentText("您还没有选择桌台。")
                            .show();
                    return;
                }
                if (AbStrUtil.isEmpty(bookDay)) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("温馨提示")
                            .setContentText("您还没有选择日期。")
                            .show();
                    return;
                }
                Date today = new Date();
                // The "yyyy-MM-dd" pattern is passed with both dates. A result below zero from
                // compare_date is treated as the booking day being before today.
                if (MyDateUtil.compare_date(bookDay, MyDateUtil.getStrDate(today), "yyyy-MM-dd") < 0) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("温馨提示")
                            .setContentText("预订日期已失效，请重新选择。")
                            .show();
                    return;
                }
                for (int i = 0; i < goodsList.size(); i++) {
                    if (goodsList.get(i).isChoosed()) {
                        currentSelectTotal += 1;
                        break;
                    }
                }
                if (currentSelectTotal > 0) {
                    // totalAmount covers ticked lines only. Example: minChange 300 with ticked
                    // lines totalling 280 shows the toast and does not submit.
                    if (minChange > totalAmount) {
                        AbToastUtil.showToast(this.context, "未达到该桌台最低消费标准，请继续添加商品！");
                        return;
                    }
                    if ("1".equals(spinnerTableType)) {
                        // Request code 5 returns the customer's name, phone, sex, arrival time and
                        // message; onActivityResult then submits.
                        Intent intent = new Intent(this.activity, CyBookingExpectedTimeDialog.class);
                        intent.putExtra("mCurrentCategory", tableCategory);
                        intent.putExtra("bookDay", bookDay);
                        this.startActivityForResult(intent, 5);
                    } else {
                        // The direct path sends empty customer details, and its arrival time is
                        // fixed by category.
                        customerName = "";
                        customerMobile = "";
                        customerSex = "";
                        expectedDate = "";
                        if ("1".equals(tableCategory)) {
                            expectedDate = bookDay + " 12:00:00";
                        } else if ("2".equals(tableCategory)) {
                            expectedDate = bookDay + " 18:00:00";
                        } else {
                            expectedDate = bookDay + " 00:00:00";
                        }
                        remarks = "";
                        submitBooking();
                    }
                }else{
                    // With nothing ticked, the user is offered a way back to the ordering screen
                    // for the same table and day, and this screen closes.
                    SweetAlertDialog pDialog = new SweetAlertDialog(this.activity, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("温馨提示")
                            .setContentText("您的购物车还没有任何商品。")
                            .setConfirmText("马上购物")
                            .setCancelText("残忍拒绝")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Intent intent = new Intent(context, CyBusiOrderDishesActivity.class);
                                    intent.putExtra("tableId", tableId);
                                    intent.putExtra("tableName", tableName);
                                    intent.putExtra("bookDay", bookDay);
                                    startActivity(intent);
                                    finish();
                                    sDialog.dismiss();
                                }
                            })
                            .setCancelClickListener(null)
                            .show();
                }
                break;
            case R.id.ck_choose:
                // Every line takes the checkbox's new state and its total is recomputed. The
                // observer then re-derives the checkbox state from the lines.
                for (int i = 0; i < goodsList.size(); i++) {
                    if (this.chooseAllCheckBox.isChecked()) {
                        goodsList.get(i).setChoosed(true);
                    } else {
                        goodsList.get(i).setChoosed(false);
                    }

                    int num = goodsList.get(i).getNum();
                    double price = goodsList.get(i).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(i).getSellPrice());
                    goodsList.get(i).setNum(num);
                    goodsList.get(i).setTotalAmount(price * num);
                }
                cartAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_cart_edit:
                // Switches every row between showing and hiding its edit controls, and flips the
                // button text to match.
                if (!editMode) {
                    editMode = true;
                    this.editButton.setText("完成");
                    for (FrtGoodsInfo goodsInfo : goodsList) {
                        goodsInfo.setEditShow(true);
                    }
                    cartAdapter.notifyDataSetChanged();
                } else {
                    editMode = false;
                    this.editButton.setText("编辑");
                    for (FrtGoodsInfo goodsInfo : goodsList) {
                        goodsInfo.setEditShow(false);
                    }
                    cartAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_modify_table:
                // Without a signed-in user, the login screen opens and no table can be chosen.
                if (user == null) {
                    startActivity(new Intent(this.context, LoginActivity.class));
                } else {
                    if ("1".equals(bookStatus)) {
                        startActivityForResult(new Intent(this.activity, CyCustomerSelectBookingTableListActivity.class), 2);
                    } else {
                        Intent intent = new Intent(this.activity, CySelectTableActivity.class);
                        // The current table values go to the picker, which answers under request
                        // code 3.
                        intent.putExtra("tableId", tableId);
                        intent.putExtra("tableName", tableName);
                        intent.putExtra("tableType", tableType);
                        intent.putExtra("bookDay", bookDay);
                        intent.putExtra("minChange", minChange);
                        intent.putExtra("bookStatus", bookStatus);
                        intent.putExtra("sourceFrom", "Cart");
                        intent.putExtra("spinnerTableType", spinnerTableType);
                        intent.putExtra("tableCategory", tableCategory);
                        intent.putExtra("tableRemark", tableRemark);
                        startActivityForResult(intent, 3);
                    }
                }
                break;
        }
    }

    /**
     * An instance field initializer, so the array is ready before onCreate runs. It is indexed by
     * the parsed tableCategory, which must be 0 to 3.
     */
    String categoryNames[] = {"全部", "中餐", "晚餐", "品茶"};
    /**
     * Filled by the request-5 result or cleared on the direct path, then read by submitBooking.
     */
    private String customerName, customerMobile, customerSex, expectedDate, remarks;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, or that carries no data, leaves everything as it was.
        switch (requestCode) {
            // Result from the customer's booked-table list. All table fields are replaced, with a
            // missing category read as "0", and the new table is stored before the views are
            // reloaded.
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        tableId = data.getStringExtra("tableId");
                        tableName = data.getStringExtra("tableName");
                        this.selectedTableView.setText(tableName == null ? "" : tableName);
                        tableType = data.getStringExtra("tableType");
                        minChange = data.getDoubleExtra("minChange", 0);
                        bookDay = data.getStringExtra("bookDay");
                        bookStatus = data.getStringExtra("bookStatus");
                        spinnerTableType = data.getStringExtra("spinnerTableType");
                        // The category comes from the "mCurrentCategory" extra, not
                        // "tableCategory".
                        tableCategory = data.getStringExtra("mCurrentCategory") == null ? "0" : data.getStringExtra("mCurrentCategory");
                        Integer currentCategoryIndex = Integer.parseInt(data.getStringExtra("mCurrentCategory") == null ? "0" : data.getStringExtra("mCurrentCategory"));
                        bookCategoryView.setText(categoryNames[currentCategoryIndex]);
                        bookStatus = data.getStringExtra("bookStatus");
                        tableRemark = data.getStringExtra("tableRemark");
                        tableModel = new TableModel(tableId, tableName, tableType, minChange, bookDay, bookStatus, spinnerTableType, tableCategory, tableRemark);
                        CyBusiOrderDishesActivity.AddTable(tableModel);
                        // This rewrites the table label set a few lines above as type and name,
                        // provided tableId and tableName came back non-empty.
                        loadTableInfo();
                    }
                }
                break;
            // Result from the table picker. Unlike request 2, a missing or empty spinnerTableType
            // keeps the current type.
            case 3:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        tableId = data.getStringExtra("tableId");
                        tableName = data.getStringExtra("tableName");
                        this.selectedTableView.setText(tableName == null ? "" : tableName);
                        tableType = data.getStringExtra("tableType");
                        minChange = data.getDoubleExtra("minChange", 0);
                        bookDay = data.getStringExtra("bookDay");
                        bookStatus = data.getStringExtra("bookStatus");
                        tableCategory = data.getStringExtra("mCurrentCategory") == null ? "0" : data.getStringExtra("mCurrentCategory");
                        Integer currentCategoryIndex = Integer.parseInt(data.getStringExtra("mCurrentCategory") == null ? "0" : data.getStringExtra("mCurrentCategory"));
                        bookCategoryView.setText(categoryNames[currentCategoryIndex]);
                        tableRemark = data.getStringExtra("tableRemark");
                        String tempType =  data.getStringExtra("spinnerTableType");
                        if (tempType!=null && tempType.length()>0){
                            spinnerTableType = tempType;
                        }
                        // Also stores the new table through AddTable, but only when the returned
                        // tableId and tableName are non-empty.
                        loadTableInfo();
                    }
                }
                break;
            // Result from the expected-time dialog. Its values feed submitBooking directly.
            case 5:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        customerName = data.getStringExtra("mCustomerName");
                        customerMobile = data.getStringExtra("mCustomerMobile");
                        customerSex = data.getStringExtra("mCustomerSex");
                        expectedDate = data.getStringExtra("expectedDate");
                        remarks = data.getStringExtra("mMessage");
                        submitBooking();
                    }
                }
                break;
        }
    }

    /**
     * Sends the ticked lines as a booking order. It needs a numeric tableId, read without a check
     * here; without a signed-in user it opens the login screen instead.
     */
    private void submitBooking() {
        if (user == null) {
            startActivity(new Intent(this.context, LoginActivity.class));
            return;
        }
        // Every callback path below dismisses this dialog.
        progressDialog.show();
        MHtBusiBookOrderReq request = new MHtBusiBookOrderReq();
        request.setToken(user.getToken());
        // The shop id is read from shared preferences, with 0 when it was never saved.
        request.setBusiId(AbSharedUtil.getInt(activity, "bs_current_shop_id", 0));
        request.setTableId(Integer.parseInt(tableId));
        request.setBookDay(bookDay);
        if (spinnerTableType == null) {
            request.setType("1");
        } else {
            request.setType(spinnerTableType);
        }
        // Sex code "1" appends the title for a man, "2" the title for a woman, and any other value
        // sends the name alone.
        if("1".equals(customerSex)){
            request.setAppellation(customerName+"先生");
        }else if("2".equals(customerSex)){
            request.setAppellation(customerName+"女士");
        }else{
            request.setAppellation(customerName);
        }
        request.setContactNumber(customerMobile);
        request.setArrivalTime(expectedDate);
        request.setCateringType(tableCategory);
        request.setRemarks(remarks);
        // Only ticked lines are sent. Line type 0 maps to "2" and any other type to "1"; for
        // example, id 7, num 2 and type 0 become gid 7, num 2, type "2".
        List<FrtGoodsCartHint> items = new ArrayList<>();
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).isChoosed()) {
                FrtGoodsCartHint goodsCartHint = new FrtGoodsCartHint();
                goodsCartHint.setGid(goodsList.get(i).getId());
                goodsCartHint.setNum(goodsList.get(i).getNum());
                if (goodsList.get(i).getType() == 0) {
                    goodsCartHint.setType("2");
                } else {
                    goodsCartHint.setType("1");
                }
                items.add(goodsCartHint);
            }
        }
        Log.e("booksGoods=", JSONArray.toJSONString(items));
        // The item list travels as a JSON array string inside the request object.
        request.setBookGoods(JSONArray.toJSONString(items));

        // The whole request is encoded by MsgEncodeUtil and posted as the single form field
        // "data".
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil
                        .msgObjEncode(request))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swipeRefreshLayout.setRefreshing(false);
                        SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("")
                                .setContentText("数据加载失败，请确保连接网络。")
                                .show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body is treated as a failed request.
                        if (AbStrUtil.isEmpty(response)) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("温馨提示").setContentText("服务请求异常，请确稍后再试。").show();
                            progressDialog.dismiss();
                        } else {
                            try {
                                MHtBusiBookOrderRes _response = MsgEncodeUtil
                                        .msgObjDecode(response,
                                                MHtBusiBookOrderRes.class);
                                // When UserTokenCheck.check rejects the return code, the flow
                                // stops here with only the progress dialog closed.
                                if (!UserTokenCheck.check(activity, _response.getRetCode())) {
                                    progressDialog.dismiss();
                                    return;
                                }
                                if (_response.getRetCode() == 0) {
                                    // 提交订单成功
                                    spinnerTableType = "1";
                                    if (CyBusiOrderDishesActivity.instance != null) {
                                        CyBusiOrderDishesActivity.instance.spinnerTableType = "1";
                                    }
                                    // Removes only the ticked lines from the shared cart, so
                                    // unticked ones stay for a later order.
                                    removeCartGoods(null);
                                    CyBusiOrderDishesActivity.removeLocationTable();
                                    CyBusiOrderDishesActivity.removeUpdateCartGoods(null);
                                    // Tells EventBus subscribers that the table selection was
                                    // cleared.
                                    EventBus.getDefault().post(new ChatMessageEvent("CLEAR_TABLE", ""));
                                    Integer orderId = _response.getOrderId();
                                    Intent intent = new Intent(activity, BusiMyBookingDetailsActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                                    // Any non-zero return code shows the server's own message.
                                    pDialog.setTitleText("温馨提示").setContentText(_response.getRetMsg()).show();
                                }
                            } catch (Exception e) {
                                // Decode errors and errors thrown while handling a success both
                                // end here.
                                SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("温馨提示").setContentText("服务请求异常，请确稍后再试。").show();
                            }
                            progressDialog.dismiss();
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Runs on each notifyDataSetChanged. It counts quantities, not rows: ticked lines of
            // num 2 with total 20.0 and num 1 with total 8.5, plus an unticked num 3, give 3 and
            // 28.5.
            int selectNum = 0;
            double amount = 0;
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).isChoosed()) {
                    selectNum += goodsList.get(i).getNum();
                    // Uses each line's stored total, which the click handlers keep equal to price
                    // times num. A null total counts as 0.
                    amount += goodsList.get(i).getTotalAmount() == null ? 0 : goodsList.get(i).getTotalAmount();
                }
            }
            wineNumView.setText(selectNum + "");
            wineAmountView.setText(ToolsUtil.doubleTrans2(amount));
            totalAmount = amount;

            // Starts true, so an empty cart leaves the select-all box checked.
            boolean chooseAll = true;
            for (int i = 0; i < goodsList.size(); i++) {
                if (!goodsList.get(i).isChoosed()) {
                    chooseAll = false;
                    break;
                }
            }
            if (chooseAll) {
                chooseAllCheckBox.setChecked(true);
            } else {
                chooseAllCheckBox.setChecked(false);
            }

            // Totals of all cart items, shown on the ordering screen
            int allNum = 0;
            double allAmt = 0;
            for (int i = 0; i < goodsList.size(); i++) {
                int num = goodsList.get(i).getNum();
                allNum += goodsList.get(i).getNum();
                double price = goodsList.get(i).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(i).getSellPrice());
                allAmt += price * num;
            }
            // Requires the ordering screen's instance to be set, because its fields and views are
            // written directly.
            CyBusiOrderDishesActivity.instance.selectNum = allNum;
            CyBusiOrderDishesActivity.instance.totalAmount = allAmt;
            CyBusiOrderDishesActivity.instance.tvWineNum.setText(allNum + "");
            CyBusiOrderDishesActivity.instance.tvWineAmount.setText(ToolsUtil.doubleTrans2(allAmt));
        }

        // Only onChanged updates totals, so any change to goodsList must be reported with
        // notifyDataSetChanged rather than the range notifications.
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        }
    };

}
