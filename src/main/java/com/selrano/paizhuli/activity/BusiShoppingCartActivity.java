/*
 * Shows the cart for the current shop and turns the chosen items into a table booking or a
 * send-to-table order. onCreate reads the cart map and table details from the launching intent,
 * flattens the map into goodsList with the newest items first, and builds the RecyclerView over
 * that list. Item buttons change goodsList in place, copy the change into the static
 * BusiFuncWineActivity.cartMap, and call notifyDataSetChanged. That call reaches dataObserver,
 * which recomputes the totals shown here and in BusiFuncWineActivity.instance. Submitting runs in
 * a fixed order: validation, the arrival-time dialog, a cart-hint request, the minimum-spend
 * check, then the booking request.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiShoppingCartAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtGoodsCartHint;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.FrtPackageInfo;
import com.selrano.paizhuli.model.TableModel;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MBusiBookOrderReq;
import com.selrano.paizhuli.net.msg.MBusiBookOrderRes;
import com.selrano.paizhuli.net.msg.MBusiCartHintReq;
import com.selrano.paizhuli.net.msg.MBusiCartHintRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.feezu.liuli.timeselector.TimeSelector;
import org.feezu.liuli.timeselector.Utils.DateUtil;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Every clickable view registered in initViews routes through the single onClick switch below,
 * which dispatches on view id.
 */
public class BusiShoppingCartActivity extends AbBaseActivity implements View.OnClickListener {

    /**
     * The intent extras are read into fields before initViews and initTableInfo run, because the
     * adapter is built over goodsList and the table display reads tableId, bookDay and
     * spinnerTableType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }

        setContentView(R.layout.busi_shopping_cart_activity);

        // Takes the package map that BusiFuncWineActivity holds statically at the moment this
        // screen is created.
        mapFrtPackageInfo = BusiFuncWineActivity.getMapFrtPackageInfo();
        //初始化
        this.context = this;
        this.activity = this;
        app = (MyApplication) activity.getApplication();

        // One progress dialog is shared by both network requests and is shown and dismissed around
        // each of them. Because it cannot be cancelled, the user cannot close it while a request
        // is pending.
        progressDialog = new SweetAlertDialog(BusiShoppingCartActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("加载中...");
        progressDialog.setCancelable(false);

        // The default "1" (booking) is replaced only when the caller passed a non-empty table
        // type.
        if (getIntent().getStringExtra("spinnerTableType") != null && !getIntent().getStringExtra("spinnerTableType").equals("") && getIntent().getStringExtra("spinnerTableType").length() > 0) {
            spinnerTableType = getIntent().getStringExtra("spinnerTableType");
        }

        //初始化桌台信息
        try {
            //添加商品列表
            cartList = (HashMap<Object, FrtGoodsInfo>) getIntent().getSerializableExtra("cartList");
            // Every cart entry starts out neither in edit mode nor chosen, so nothing is selected
            // and nothing is counted until the user ticks items or uses select-all.
            if (cartList != null && cartList.size() > 0) {
                Iterator<Object> iter = cartList.keySet().iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    FrtGoodsInfo val = cartList.get(key);
                    val.setEditShow(false);
                    val.setChoosed(false);
                    goodsList.add(val);
                }
            }
            // Sorts newest first by addtime. For example, items with addtime 300, 100 and 200 end
            // up ordered 300, 200, 100. Collections.sort is stable, so items with equal addtime
            // keep their iteration order.
            Collections.sort(goodsList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareInfos((FrtGoodsInfo) lhs, (FrtGoodsInfo) rhs);
                }

                public int compareInfos(FrtGoodsInfo lhs, FrtGoodsInfo rhs) {
                    // Returns -1 when lhs has the larger addtime, which places it earlier in the
                    // list. Equal values return 0.
                    return lhs.getAddtime() > rhs.getAddtime() ? -1 : (lhs.getAddtime() < rhs.getAddtime() ? 1 : 0);
                }
            });

            tableId = getIntent().getStringExtra("tableId");
            tableName = getIntent().getStringExtra("tableName");
            tableType = getIntent().getStringExtra("tableType");
            bookDay = getIntent().getStringExtra("bookDay");
            // minChange falls back to 0 when the extra is absent.
            minChange = getIntent().getDoubleExtra("minChange", 0);
            bookStatus = getIntent().getStringExtra("bookStatus");

        } catch (Exception e) {
            e.printStackTrace();
        }

        //初始化界面
        initViews();

        //初始化桌位
        initTableInfo();

    }

    /**
     * Both activity and context refer to this instance. They are kept separately so that anonymous
     * listeners and callbacks can reach the activity without qualifying this.
     */
    private Activity activity;

    private Context context;

    private MyApplication app;

    /**
     * Stays null until onResume runs. submitBookOrder reads the token from it, and the quantity
     * handlers pass it to BusiFuncWineActivity.AddFrtGoodsInfo.
     */
    private User user;

    /**
     * Binds the views, sets up the date picker and the cart list, and installs the item-button
     * listener. It must run after goodsList is filled, because the adapter is created over that
     * same list.
     */
    private void initViews() {
        //返回上一页button
        backButton = (ImageButton) this.findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        selectTableButton = (Button) this.findViewById(R.id.btn_select_table);
        selectTableButton.setOnClickListener(this);

        //全选checkbox
        chooseAllCheck = (CheckBox) this.findViewById(R.id.ck_choose);
        chooseAllCheck.setOnClickListener(this);

        //提交订单
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        //商铺名字
        shopNameText = (TextView) this.findViewById(R.id.tv_shop_name);

        //编辑button
        cartEditButton = (Button) this.findViewById(R.id.btn_cart_edit);
        cartEditButton.setOnClickListener(this);

        //购买桌位
        buyTableText = (TextView) this.findViewById(R.id.tv_buy_table);

        //酒数量
        wineNumText = (TextView) this.findViewById(R.id.tv_wine_num);
        //酒金额
        wineAmountText = (TextView) this.findViewById(R.id.tv_wine_amount);

        spinnerSelectedLayout = (LinearLayout) findViewById(R.id.layout_spinner_selected_table);

        spinnerSelectText = (TextView) findViewById(R.id.tv_spinner_select);
        spinnerSelectText.setOnClickListener(this);

        currentSelectTypeText = (TextView) findViewById(R.id.tv_current_select_type);
        currentSelectTypeText.setOnClickListener(this);

        layoutSelect1 = (LinearLayout) findViewById(R.id.layout_select_1);

        selectedTable1Text = (TextView) findViewById(R.id.tv_selected_table_1);

        selectedTableDate1Text = (TextView) findViewById(R.id.tv_selected_table_date_1);
        isPromptlyText = (TextView) findViewById(R.id.tv_is_promptly);
        // The date picker allows dates from now up to ten years ahead. Its handler stores the
        // chosen string straight into bookDay and shows it, so the next submit uses the new value.
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                bookDay = time;
                selectedTableDate1Text.setText(bookDay);
            }
        }, AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm"), AbDateUtil.getCurrentDateByOffset("yyyy-MM-dd HH:mm", Calendar.YEAR, 10));
        timeSelector.setMode(TimeSelector.MODE.YMD);// 只显示年月日，
        timeSelector.setIsLoop(true);// 是否循环滚动
        timeSelector.setTitle("选择日期");

        selectTable1Button = (Button) findViewById(R.id.btn_select_table_1);
        selectTable1Button.setOnClickListener(this);

        selectTableNoButton = (Button) findViewById(R.id.btn_select_table_no);
        selectTableNoButton.setOnClickListener(this);

        //酒数量
        wineNumText = (TextView) this.findViewById(R.id.tv_wine_num);
        //酒金额
        wineAmountText = (TextView) this.findViewById(R.id.tv_wine_amount);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);

        recyclerView = (RecyclerView) this.findViewById(R.id.rv_list);
        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipeLayout);
        // Pull-to-refresh is disabled. The network callbacks still call setRefreshing(false) on
        // this layout.
        swipeRefresh.setEnabled(false); //把默认的刷新停用掉

        //创建默认的线性LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The adapter is given goodsList itself. Every handler therefore edits that list in place
        // and then calls notifyDataSetChanged, rather than handing the adapter a new list.
        cartAdapter = new BusiShoppingCartAdapter(activity, goodsList);
        //改变动画效果
        cartAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(cartAdapter);
        // The observer must be registered before the first notifyDataSetChanged for the totals to
        // follow item changes. It is unregistered in onDestroy.
        cartAdapter.registerAdapterDataObserver(dataObserver);
        // The footer is appended after the data items, so adapter positions 0..n-1 still match
        // goodsList indexes in the item handler.
        addCartFooter();
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(context, R.color.dividerColor)));
        // The outer scrollable layout asks the RecyclerView whether it can still scroll in the
        // given direction. This lets the two layouts decide between them which one consumes a
        // vertical drag.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return recyclerView.canScrollVertically(direction);
            }
        });

        //购物车条目的加减、选择和删除
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {//recycleView的点击监听
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    FrtGoodsInfo frtGoodsInfo = (FrtGoodsInfo) adapter.getData().get(position);
                    view.getTag();
                    switch (view.getId()) {
                        case R.id.ibtn_subtract:
                        case R.id.package_ibtn_subtract:
                            // The count never drops below 1. For example, num 3 at sellPrice
                            // "12.5" becomes num 2 with totalAmount 25.0 and is marked chosen. At
                            // num 1 nothing changes, but the item is still written back to cartMap
                            // under its type and id concatenated, for example type 1 and id 23
                            // give the key "123".
                            int stockCount = goodsList.get(position).getNum();

                            double totalAmount = 0;
                            // A null sellPrice counts as price 0. A price string that does not
                            // parse throws, and the catch at the end of this method ignores the
                            // click.
                            if (goodsList.get(position).getSellPrice() != null) {
                                totalAmount = Double.parseDouble(goodsList.get(position).getSellPrice());
                            }
                            if (stockCount > 1) {
                                stockCount--;
                                goodsList.get(position).setNum(stockCount);
                                goodsList.get(position).setTotalAmount(totalAmount * stockCount);
                                goodsList.get(position).setChoosed(true);
                            }
                            BusiFuncWineActivity.cartMap.put(frtGoodsInfo.getType() + "" + frtGoodsInfo.getId(), goodsList.get(position));
                            BusiFuncWineActivity.AddFrtGoodsInfo(context, BusiShoppingCartActivity.this.user);
                            cartAdapter.notifyDataSetChanged();
                            break;
                        // There is no upper limit. For example, num 2 at sellPrice "10" becomes
                        // num 3 with totalAmount 30.0, and the item is marked chosen. The adapter
                        // is notified before cartMap is updated, which does not affect the totals
                        // because the observer reads only goodsList.
                        case R.id.ibtn_add:
                        case R.id.package_ibtn_add:
                            int sStock = goodsList.get(position).getNum();
                            double sTotalAmount = 0;
                            if (goodsList.get(position).getSellPrice() != null) {
                                sTotalAmount = Double.parseDouble(goodsList.get(position).getSellPrice());
                            }
                            sStock++;
                            goodsList.get(position).setNum(sStock);
                            goodsList.get(position).setTotalAmount(sTotalAmount * sStock);
                            goodsList.get(position).setChoosed(true);
                            cartAdapter.notifyDataSetChanged();
                            BusiFuncWineActivity.cartMap.put(frtGoodsInfo.getType() + "" + frtGoodsInfo.getId(), frtGoodsInfo);
                            BusiFuncWineActivity.AddFrtGoodsInfo(context, BusiShoppingCartActivity.this.user);
                            break;
                        // Flips the chosen flag and recomputes totalAmount as price times num, so
                        // the observer's sum over chosen items uses a fresh line total. For
                        // example, num 4 at "5" stores 20.0.
                        case R.id.ck_item_chose:

                            int stock = goodsList.get(position).getNum();

                            double Amount = 0;
                            if (goodsList.get(position).getSellPrice() != null) {
                                Amount = Double.parseDouble(goodsList.get(position).getSellPrice());
                            }

                            if (!goodsList.get(position).isChoosed()) {
                                goodsList.get(position).setChoosed(true);
                            } else {
                                goodsList.get(position).setChoosed(false);
                            }
                            goodsList.get(position).setNum(stock);
                            goodsList.get(position).setTotalAmount(Amount * stock);
                            cartAdapter.notifyDataSetChanged();

                            break;
                        // Same toggle as for goods rows, applied to a package row's tick box.
                        case R.id.package_ck_item_chose:

                            int stock1 = goodsList.get(position).getNum();

                            double price = 0;
                            if (goodsList.get(position).getSellPrice() != null) {
                                price = Double.parseDouble(goodsList.get(position).getSellPrice());
                            }

                            if (!goodsList.get(position).isChoosed()) {
                                goodsList.get(position).setChoosed(true);
                            } else {
                                goodsList.get(position).setChoosed(false);
                            }
                            goodsList.get(position).setNum(stock1);
                            goodsList.get(position).setTotalAmount(price * stock1);
                            cartAdapter.notifyDataSetChanged();

                            break;
                        // Removal waits for confirmation in a dialog. The position captured here
                        // is the one clicked, and it is read again when Confirm is pressed.
                        case R.id.btn_delete:
                        case R.id.package_btn_delete:
                            new SweetAlertDialog(BusiShoppingCartActivity.this.context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("您确定要将这些商品从购物车中移除吗？")
                                    .setConfirmText("确定")
                                    .setCancelText("取消")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            FrtGoodsInfo frtGoodsInfo = goodsList.get(position);
                                            // The key has the same type-plus-id form used when
                                            // items are put into cartMap.
                                            BusiFuncWineActivity.cartMap.remove("" + frtGoodsInfo.getType() + "" + frtGoodsInfo.getId());
                                            // The item is removed from the shared map and from
                                            // goodsList before removeCartGoods notifies the
                                            // adapter, so the observer totals are computed after
                                            // the list shrinks.
                                            goodsList.remove(position);
                                            // removeCartGoods ends with notifyDataSetChanged, so
                                            // the row disappears and the observer recomputes
                                            // totals from the shortened list.
                                            removeCartGoods("" + frtGoodsInfo.getType() + "" + frtGoodsInfo.getId());
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setCancelClickListener(null)
                                    .show();

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Settles which table is current and refreshes the table and date labels. It runs from
     * onCreate and again after a table picker returns. When both tableId and tableName are
     * non-empty, it builds a TableModel and stores it with BusiFuncWineActivity.AddTable.
     * Otherwise it copies the fields from the table stored there.
     */
    private void initTableInfo() {

        try {

            if (tableId != null && tableName != null && tableId.length() > 0 && tableName.length() > 0) {
                // The two trailing empty strings fill the last two TableModel constructor
                // arguments.
                table = new TableModel(tableId, tableName, tableType, minChange, bookDay, bookStatus, spinnerTableType, "", "");
                BusiFuncWineActivity.AddTable(table);
            } else {
                table = BusiFuncWineActivity.GetTable();
                if (table != null) {
                    tableId = table.getTableId();
                    tableName = table.getTableName();
                    tableType = table.getTableType();
                    bookDay = table.getBookDay();
                    bookStatus = table.getTableStatus();
                    minChange = table.getMinChange();
                    spinnerTableType = table.getSpinnerTableType();
                }
            }

        } catch (Exception e) {
            tableId = "";
            tableName = "";
            tableType = "";

            bookDay = "";
            bookStatus = "";

            cartList = null;
            table = BusiFuncWineActivity.GetTable();
        }

        // Both branches hide layoutSelect1 and show spinnerSelectedLayout. They differ only in
        // whether the selected-table label is visible and filled in.
        if (AbStrUtil.isEmpty(tableId)) {

            layoutSelect1.setVisibility(View.GONE);
            spinnerSelectedLayout.setVisibility(View.VISIBLE);

            selectedTable1Text.setVisibility(View.INVISIBLE);

        } else {
            layoutSelect1.setVisibility(View.GONE);
            spinnerSelectedLayout.setVisibility(View.VISIBLE);

            selectedTable1Text.setVisibility(View.VISIBLE);

            // The label reads type, then "-", then name. For example, type "A" and name "08" show
            // "A-08". With no type, only the name is shown.
            if (table.getTableType() == null) {
                selectedTable1Text.setText(table.getTableName());
            } else {
                selectedTable1Text.setText(table.getTableType() + "-" + table.getTableName());
            }

            // A missing booking day defaults to today in yyyy-MM-dd form. The default is written
            // to bookDay but not back into table.
            if ("".equals(table.getBookDay()) || table.getBookDay() == null) {
                String bookDate = DateUtil.format(new Date(), "yyyy-MM-dd");
                selectedTableDate1Text.setText(bookDate);
                bookDay = bookDate;
            } else {

                selectedTableDate1Text.setText(table.getBookDay());
            }

        }

        // For a booking ("1"), an existing bookDay is shown in gray, and otherwise a prompt is
        // shown in the primary colour. For send-to-table ("2"), the date label shows the
        // immediate-service text in yellow. Any other value leaves the label as set above.
        if (spinnerTableType != null && spinnerTableType.length() > 0 && spinnerTableType.equals("1")) {
            currentSelectTypeText.setText("预订桌台");
            if (bookDay != null && bookDay.length() > 0) {
                selectedTableDate1Text.setTextColor(activity.getResources().getColor(R.color.gray));
                selectedTableDate1Text.setText(bookDay);
            } else {
                selectedTableDate1Text.setTextColor(activity.getResources().getColor(R.color.busiColorPrimary));
                selectedTableDate1Text.setText("预定桌台下单");
            }
        } else if (spinnerTableType != null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")) {
            currentSelectTypeText.setText("送至桌台");
            selectedTableDate1Text.setText("即时出品");
            selectedTableDate1Text.setTextColor(activity.getResources().getColor(R.color.yellow));
        }

        // The shop name comes from shared preferences under "bs_current_shop", with an empty
        // default.
        shopNameText.setText(AbSharedUtil.getString(context, "bs_current_shop", ""));

        // The edit button is shown only while the cart has items. It is re-evaluated each time
        // this method runs, including after a table picker returns.
        if (goodsList != null && goodsList.size() > 0) {
            cartEditButton.setVisibility(View.VISIBLE);
        } else {
            cartEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the logged-in user each time the screen comes to the front. This runs after
     * onCreate, so user is set before any button can be pressed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        user = app.getLoginUser();
    }

    /**
     * Toggled by the edit button. Each toggle sets the same editShow flag on every item in
     * goodsList.
     */
    private boolean editMode = false;

    /**
     * Holds every item in the cart. It is edited in place by all handlers and read by the observer
     * and by both request builders.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<>();

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefresh;

    private ImageButton backButton;

    private Button selectTableButton;

    private CheckBox chooseAllCheck;

    private TextView shopNameText;

    private Button cartEditButton;

    private Button submitButton;

    /**
     * Replaced in onCreate by the intent extra. Its values are copied into goodsList.
     */
    private HashMap<Object, FrtGoodsInfo> cartList = new HashMap<>();

    private BusiShoppingCartAdapter cartAdapter;

    public String tableId = "";

    public String tableName = "";

    public String tableType = "";

    public String bookDay = "";

    /**
     * Boxed so that it can stay null when onCreate fails before reading it. A picker result sets
     * it to 0 when the extra is missing.
     */
    private Double minChange;

    private String spinnerTableType = "1";  // 1.预定桌台 2.送至桌台

    /**
     * Kept in step with spinnerTableType by the popup: "0" is set together with booking ("1"), and
     * "1" together with send-to-table ("2").
     */
    private String bookStatus = "0";

    /**
     * The current table, assigned only in initTableInfo. It may be null when neither the intent
     * nor BusiFuncWineActivity supplies one.
     */
    TableModel table = null;

    private TextView buyTableText;
    private TextView wineNumText;
    private TextView wineAmountText;

    private TextView spinnerSelectText, currentSelectTypeText, selectedTable1Text, selectedTableDate1Text, isPromptlyText;

    private TimeSelector timeSelector;

    private LinearLayout spinnerSelectedLayout;

    private Button selectTable1Button;

    private Button selectTableNoButton;

    private LinearLayout layoutSelect1;

    /**
     * The arrival-time dialog and its views are rebuilt each time setExpectedDate runs. The ok
     * button reads messageEdit when it is pressed.
     */
    View expectedTimeView;
    AlertDialog expectedDialog;
    EditText messageEdit;

    private ScrollableLayout scrollableLayout;

    /**
     * Set once in onCreate from BusiFuncWineActivity.
     */
    public Map<Object, FrtPackageInfo> mapFrtPackageInfo = null;

    /**
     * Created in onCreate and shared by submitCartHint and submitBookOrder.
     */
    private SweetAlertDialog progressDialog;

    /**
     * Only onChanged does any work. Every handler in this class calls notifyDataSetChanged, which
     * reaches onChanged. The range callbacks below just defer to the base class.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // The first pass counts only chosen items and sums their stored totalAmount, with null
            // counted as 0. For example, chosen A with num 2 and total 30.0, plus unchosen B with
            // num 1, shows 2 and 30 (formatted by ToolsUtil.doubleTrans2).
            double totleAmount = 0l;
            int totleNum = 0;
            //计算商品数量信息
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).isChoosed()) {
                    totleNum += goodsList.get(i).getNum();
                    totleAmount += goodsList.get(i).getTotalAmount() == null ? 0 : goodsList.get(i).getTotalAmount();
                }
            }
            wineNumText.setText(totleNum + "");
            wineAmountText.setText(ToolsUtil.doubleTrans2(totleAmount));

            // The select-all box is checked only when no item is unchosen. An empty list therefore
            // leaves it checked.
            boolean alreadyAllChose = true;
            for (int i = 0; i < goodsList.size(); i++) {
                if (!goodsList.get(i).isChoosed()) {
                    alreadyAllChose = false;
                    break;
                }
            }
            if (alreadyAllChose) {
                chooseAllCheck.setChecked(true);
            } else {
                chooseAllCheck.setChecked(false);
            }


            //初始化商品数量信息
            int totalCount = 0;
            double totalMount = 0;
            for (int i = 0; i < goodsList.size(); i++) {

                int stockCount = goodsList.get(i).getNum();
                totalCount = totalCount + goodsList.get(i).getNum();
                double totalAmount = 0;
                if (goodsList.get(i).getSellPrice() != null) {
                    totalAmount = Double.parseDouble(goodsList.get(i).getSellPrice());
                }

                totalMount = totalMount + totalAmount * stockCount;
            }
            BusiFuncWineActivity.instance.selectNum = totalCount;
            BusiFuncWineActivity.instance.totalAmount = totalMount;
            BusiFuncWineActivity.instance.tvWineNum.setText(totalCount + "");
            BusiFuncWineActivity.instance.tvWineAmount.setText(ToolsUtil.doubleTrans2(totalMount));
        }

        // This range callback and the ones below only call the base class, so they do not update
        // the totals.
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

    /**
     * A null or empty key, or an empty cartMap, removes the cartMap entry of every chosen item
     * while leaving goodsList as it is. Any other key removes just that entry. Both paths notify
     * the adapter, which refreshes the totals. After an order succeeds, this is called with null.
     */
    private void removeCartGoods(String key) {
        if (key == null || "".equals(key) || BusiFuncWineActivity.cartMap.size() == 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).isChoosed()) {
                    FrtGoodsInfo frtGoodsInfo = goodsList.get(i);
                    BusiFuncWineActivity.cartMap.remove("" + frtGoodsInfo.getType() + "" + frtGoodsInfo.getId());
                }
            }
        } else {
            BusiFuncWineActivity.cartMap.remove(key);
            Log.e("for ket", "" + BusiFuncWineActivity.cartMap.size());
        }
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * The footer is inflated with the list's parent for layout parameters but is not attached,
     * because addFooterView attaches it to the adapter.
     */
    private void addCartFooter() {
        View footer = activity.getLayoutInflater().inflate(R.layout.busi_shopping_cart_footer, (ViewGroup) recyclerView.getParent(), false);
        cartAdapter.addFooterView(footer);
    }

    /**
     * Detaches the observer so the adapter no longer drives this activity's views or
     * BusiFuncWineActivity's totals after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cartAdapter.unregisterAdapterDataObserver(dataObserver);
    }

    /**
     * Builds the arrival-time dialog from the eight radio buttons in rbIds. The first button is
     * checked by default. Each choice turns a button label into "<bookDay> <label>:00" in
     * arrivalTime. Pressing ok stores the remark and starts submitCartHint, so this dialog is the
     * only route from the submit button to the network.
     */
    public void setExpectedDate() {

        expectedTimeView = getLayoutInflater().inflate(R.layout.expected_time, null);
        messageEdit = (EditText) expectedTimeView.findViewById(R.id.et_message);
        expectedTimeView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                expectedDialog.dismiss();
            }
        });
        expectedTimeView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is captured before submitCartHint, which sends it in the request.
                remarks = messageEdit.getText().toString();
                submitCartHint();
                expectedDialog.dismiss();
            }
        });

        // Fills timeRadios in rbIds order. That order matters, because the index decides which day
        // the time falls on.
        for (int i = 0; i < rbIds.length; i++) {
            timeRadios[i] = (RadioButton) expectedTimeView.findViewById(rbIds[i]);
        }

        for (int i = 0; i < timeRadios.length; i++) {
            // The handler keeps the buttons exclusive itself: it unchecks every other button and
            // rebuilds arrivalTime from the one that was clicked.
            timeRadios[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < timeRadios.length; j++) {
                        if (v.getId() == timeRadios[j].getId()) {
                            arrivalTime = timeRadios[j].getText().toString();
                            // Buttons at index 5 to 7 fall on the day after bookDay. bookDay is
                            // parsed as yyyy-MM-dd and 86,400,000 ms (24*60*60*1000) is added. For
                            // example, bookDay D and a label T give "<D+1> T:00". If parsing
                            // fails, arrivalTime is left as the bare label.
                            if (j > 4) {
                                SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    long exactDate = dff.parse(bookDay).getTime() + 24 * 60 * 60 * 1000;
                                    String bookDate = dff.format(exactDate);
                                    arrivalTime = bookDate + " " + arrivalTime + ":00";
                                } catch (Exception e) {
                                }
                            } else {
                                arrivalTime = bookDay + " " + arrivalTime + ":00";
                            }
                        } else {
                            timeRadios[j].setChecked(false);
                        }
                    }
                }
            });
        }
        // The default choice is index 0 on bookDay itself. The parse-and-format round trip writes
        // the date back in yyyy-MM-dd form, and a parse failure leaves just the label.
        int rbIndex = 0;
        timeRadios[rbIndex].setChecked(true);
        arrivalTime = timeRadios[rbIndex].getText().toString();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String bookDate = df.format(df.parse(bookDay).getTime());
            arrivalTime = bookDate + " " + arrivalTime + ":00";
        } catch (Exception e) {
        }
        Log.e("expecteddate", arrivalTime);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(expectedTimeView);
        expectedDialog = builder.create();
        expectedDialog.show();
    }

    /**
     * Dispatches every click registered in initViews. The table pickers all use request code 3,
     * which onActivityResult handles.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                BusiShoppingCartActivity.this.finish();
                break;
            case R.id.tv_spinner_select:
                showTableTypePopup();
                break;
            case R.id.tv_current_select_type:
                showTableTypePopup();
                break;
            case R.id.tv_selected_table_date_1:
                timeSelector.show();
                break;
            // This picker receives the full table state, sourceFrom "Cart" and the current table
            // type.
            case R.id.btn_select_table_1:
                Intent intent1 = new Intent(activity, BsSelectTableActivity.class);
                intent1.putExtra("tableId", tableId);
                intent1.putExtra("tableName", tableName);
                intent1.putExtra("tableType", tableType);
                intent1.putExtra("bookDay", bookDay);
                intent1.putExtra("minChange", minChange);
                intent1.putExtra("bookStatus", bookStatus);
                intent1.putExtra("sourceFrom", "Cart");
                intent1.putExtra("spinnerTableType", spinnerTableType);
                startActivityForResult(intent1, 3);
                break;
            // Same as the picker above, but without spinnerTableType.
            case R.id.btn_select_table_no:
                Intent intent2 = new Intent(activity, BsSelectTableActivity.class);
                intent2.putExtra("tableId", tableId);
                intent2.putExtra("tableName", tableName);
                intent2.putExtra("tableType", tableType);
                intent2.putExtra("bookDay", bookDay);
                intent2.putExtra("minChange", minChange);
                intent2.putExtra("bookStatus", bookStatus);
                intent2.putExtra("sourceFrom", "Cart");
                startActivityForResult(intent2, 3);
                break;
            // The list-style picker receives only the id, name and booking day.
            case R.id.tv_selected_table:
                Intent intent = new Intent(activity, BusiSelectTableListActivity.class);
                intent.putExtra("tableId", tableId);
                intent.putExtra("tableName", tableName);
                intent.putExtra("bookDay", bookDay);
                startActivityForResult(intent, 3);
                break;
            case R.id.btn_select_table:
                Intent intent3 = new Intent(activity, BusiSelectTableListActivity.class);
                intent3.putExtra("tableId", tableId);
                intent3.putExtra("tableName", tableName);
                intent3.putExtra("bookDay", bookDay);
                startActivityForResult(intent3, 3);
                break;
            // Checks in a fixed order: a table must be chosen, then a booking day, then at least
            // one chosen item. Only then does the arrival-time dialog open. Each failed check
            // shows a warning and stops. With nothing chosen, the dialog offers to go back to
            // BusiFuncWineActivity and close this screen.
            case R.id.btn_submit:
                if (AbStrUtil.isEmpty(tableId)) {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("您还没有选择桌台。")
                            .show();
                    return;
                } else {
                    if (AbStrUtil.isEmpty(bookDay)) {
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("您还没有选择日期。")
                                .show();
                        return;
                    } else {
                        boolean checkAtLeastOneItem = false;
                        for (int i = 0; i < goodsList.size(); i++) {
                            if (goodsList.get(i).isChoosed()) {
                                checkAtLeastOneItem = true;
                                break;
                            }
                        }
                        if (checkAtLeastOneItem) {
                            //选择预计达到时间
                            setExpectedDate();

                        } else {
                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("您的购物车还没有任何商品。")
                                    .setConfirmText("马上购物")
                                    .setCancelText("残忍拒绝")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            Intent intent = new Intent(context, BusiFuncWineActivity.class);
                                            intent.putExtra("tableId", tableId);
                                            intent.putExtra("tableName", tableName);
                                            intent.putExtra("bookDay", bookDay);
                                            startActivity(intent);
                                            BusiShoppingCartActivity.this.finish();
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setCancelClickListener(null)
                                    .show();
                        }
                    }
                }
                break;
            // By the time onClick runs, the checkbox already holds its new state, so that state is
            // copied to every item. Line totals are recomputed as price times num, and the
            // observer then re-checks the box against the items.
            case R.id.ck_choose:
                for (int i = 0; i < goodsList.size(); i++) {
                    if (chooseAllCheck.isChecked()) {
                        goodsList.get(i).setChoosed(true);
                    } else {
                        goodsList.get(i).setChoosed(false);
                    }
                    int stockCount = goodsList.get(i).getNum();
                    double totalAmount = goodsList.get(i).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(i).getSellPrice());
                    goodsList.get(i).setNum(stockCount);
                    goodsList.get(i).setTotalAmount(totalAmount * stockCount);
                }
                cartAdapter.notifyDataSetChanged();
                break;
            // Switches between edit and normal mode by flipping editShow on every item and
            // relabelling the button.
            case R.id.btn_cart_edit:
                if (editMode == false) {
                    editMode = true;
                    cartEditButton.setText("完成");

                    for (FrtGoodsInfo entity : goodsList) {
                        entity.setEditShow(true);
                    }
                    cartAdapter.notifyDataSetChanged();
                } else {
                    editMode = false;
                    cartEditButton.setText("编辑");

                    for (FrtGoodsInfo entity : goodsList) {
                        entity.setEditShow(false);
                    }
                    cartAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * 弹出桌台类型选择
     */
    private void showTableTypePopup() {
        // 加载popupWindow的布局文件
        final View contentView = LayoutInflater.from(this).inflate(R.layout.busi_select_table_type_popupwindow, null);
        // The popup has a fixed size of 320 by 250 px and takes focus, so a touch outside it
        // closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView, 320, 250, true);

        int xoffInPixel = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;

        // The popup is anchored below the table-type label, offset 10 px right and 10 px down.
        popupWindow.showAsDropDown(spinnerSelectText, 10, 10);

        //预定桌台
        contentView.findViewById(R.id.btn_book_table).setOnClickListener(
                new View.OnClickListener() {
                    // Choosing booking sets type "1" and status "0". If bookDay is empty, the date
                    // label shows the prompt when no table is chosen, and otherwise shows today,
                    // which is also stored in bookDay. A non-empty bookDay is shown as it is.
                    @Override
                    public void onClick(View v) {
                        currentSelectTypeText.setText("预订桌台");
                        spinnerTableType = "1";
                        bookStatus = "0";

                        if ("".equals(bookDay) || bookDay == null) {
                            if (AbStrUtil.isEmpty(tableId)) {
                                selectedTableDate1Text.setText("预定桌台下单");
                            } else {
                                String bookDate = DateUtil.format(new Date(), "yyyy-MM-dd");
                                selectedTableDate1Text.setText(bookDate);
                                bookDay = bookDate;
                            }
                        } else {
                            selectedTableDate1Text.setText(bookDay);
                        }

                        selectedTableDate1Text.setTextColor(activity.getResources().getColor(R.color.busiColorPrimary));
                        popupWindow.dismiss();

                    }
                });

        //送至桌台
        contentView.findViewById(R.id.btn_send_table).setOnClickListener(
                new View.OnClickListener() {
                    // Send-to-table changes nothing until the user confirms the notice. Only then
                    // are type "2" and status "1" set and the label switched to immediate service.
                    // The popup closes at once either way.
                    @Override
                    public void onClick(View v) {
                        new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("立即出品，无最低消费，请选择已在服务中的桌台。")
                                .setConfirmText("确定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        currentSelectTypeText.setText("送至桌台");
                                        spinnerTableType = "2";
                                        bookStatus = "1";

                                        selectedTableDate1Text.setText("即时出品");
                                        selectedTableDate1Text.setTextColor(activity.getResources().getColor(R.color.yellow));
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setCancelText("取消")
                                .show();
                        popupWindow.dismiss();

                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both table pickers return with request code 3; bookStatus and spinnerTableType are
            // kept, then the table display is rebuilt.
            case 3:
                if (resultCode == RESULT_OK && data != null) {

                    // The picker's result replaces the table fields before initTableInfo rebuilds
                    // the display. A result without bookDay sets it to null, which initTableInfo
                    // then replaces with today's date.
                    tableId = data.getStringExtra("tableId");
                    tableName = data.getStringExtra("tableName");
                    buyTableText.setText(tableName == null ? "" : tableName);
                    tableType = data.getStringExtra("tableType");
                    minChange = data.getDoubleExtra("minChange", 0);
                    bookDay = data.getStringExtra("bookDay");

                    initTableInfo();
                }
                break;
            default:
                break;
        }

    }

    /**
     * When the priced total is below the minimum, a dialog shows the shortfall. For example, total
     * 180 and minimum 200 show 20. "Add more" returns to BusiFuncWineActivity and closes this
     * screen, while the other button submits anyway. A total equal to or above the minimum submits
     * directly.
     */
    private void checkMinimumConsumption(double totalAmount, final double minimumAmount) {
        if (totalAmount < minimumAmount) {
            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("您还差" + ToolsUtil.doubleTrans2(minimumAmount - totalAmount) + "元就可以参加理助返现券活动，您不再去添加点么！")
                    .setConfirmText("再去添加")
                    .setCancelText("提交确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            Intent intent = new Intent(context, BusiFuncWineActivity.class);
                            intent.putExtra("tableId", tableId);
                            intent.putExtra("tableName", tableName);
                            intent.putExtra("bookDay", bookDay);
                            intent.putExtra("tableType", tableType);
                            startActivity(intent);
                            BusiShoppingCartActivity.this.finish();
                            sDialog.dismiss();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            submitBookOrder();
                            sweetAlertDialog.dismiss();
                        }
                    })
                    .show();
        } else {
            submitBookOrder();
        }
    }

    /**
     * Filled in by setExpectedDate and sent by both requests.
     */
    private String arrivalTime = "";

    /**
     * Taken from the remark box in the arrival-time dialog when ok is pressed.
     */
    private String remarks = "";

    /**
     * Asks the server to price the chosen items. The request carries the shop id from shared
     * preferences (default 0), the numeric tableId, bookDay, type, arrival time, remark and a JSON
     * array of chosen goods. MsgEncodeUtil encodes the whole request and sends it as the "data"
     * form field of a POST. tableId must be a numeric string, because Integer.parseInt runs before
     * the request is sent.
     */
    private void submitCartHint() {
        progressDialog.show();
        final MBusiCartHintReq req = new MBusiCartHintReq();

        req.setBusiId(AbSharedUtil.getInt(activity, "bs_current_shop_id", 0));
        req.setTableId(Integer.parseInt(tableId));
        req.setBookDay(bookDay);
        if (spinnerTableType == null) {
            req.setType("1");
        }
        req.setType(spinnerTableType);
        req.setArrivalTime(arrivalTime);
        req.setRemarks(remarks);

        List<FrtGoodsCartHint> goodses = new ArrayList<>();
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).isChoosed()) {

                FrtGoodsCartHint goodsCartHint = new FrtGoodsCartHint();
                goodsCartHint.setGid(goodsList.get(i).getId());
                goodsCartHint.setNum(goodsList.get(i).getNum());

                // An item of type 0 is sent as "2", and any other type is sent as "1".
                if (goodsList.get(i).getType() == 0) {
                    goodsCartHint.setType("2");
                } else {
                    goodsCartHint.setType("1");
                }

                goodses.add(goodsCartHint);
            }
        }
        req.setBookGoods(JSONArray.toJSONString(goodses));

        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    // A network failure stops the refresh indicator, shows a connection error and
                    // closes the progress dialog.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swipeRefresh.setRefreshing(false);

                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("数据加载失败，请确保连接网络。")
                                .show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        handleCartHintResponse(s, id);
                    }

                    // Empty replies and decode failures show a generic error. A reply that fails
                    // the token check is left to UserTokenCheck. A non-zero retCode shows the
                    // server's message. On success, the progress dialog is closed before
                    // checkMinimumConsumption runs, which may call submitBookOrder and show the
                    // same dialog again.
                    public void handleCartHintResponse(String s, int i) {

                        if (AbStrUtil.isEmpty(s)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();

                            progressDialog.dismiss();
                        } else {
                            try {
                                MBusiCartHintRes res = MsgEncodeUtil.msgObjDecode(s, MBusiCartHintRes.class);
                                // When the token check fails the spinner is closed and this
                                // returns, leaving the rest to UserTokenCheck.
                                if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                    progressDialog.dismiss();
                                    return;
                                }

                                if (res.getRetCode() != 0) {
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("温馨提示")
                                            .setContentText(res.getRetMsg())
                                            .show();
                                } else {

                                    double totalAmount = res.getSellPrice();
                                    double minimumAmount = res.getMinimumConsumption();

                                    progressDialog.dismiss();
                                    checkMinimumConsumption(totalAmount, minimumAmount);
                                    swipeRefresh.setRefreshing(false);
                                    return;
                                }
                            } catch (Exception e) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                            }
                            progressDialog.dismiss();
                        }
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Places the order using the same fields and goods list as the cart-hint request, plus the
     * user's token. user therefore has to be set by onResume before this runs.
     */
    private void submitBookOrder() {
        progressDialog.show();

        final MBusiBookOrderReq req = new MBusiBookOrderReq();
        req.setToken(user.getToken());
        req.setBusiId(AbSharedUtil.getInt(activity, "bs_current_shop_id", 0));
        req.setTableId(Integer.parseInt(tableId));
        req.setBookDay(bookDay);
        if (spinnerTableType == null) {
            req.setType("1");
        }
        req.setType(spinnerTableType);
        Log.e("spinnerTableTypedoSubmitBookOrder", req.toString());
        req.setArrivalTime(arrivalTime);
        req.setRemarks(remarks);

        List<FrtGoodsCartHint> goodses = new ArrayList<>();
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
                goodses.add(goodsCartHint);
            }
        }
        Log.e("booksGoods=", JSONArray.toJSONString(goodses));
        req.setBookGoods(JSONArray.toJSONString(goodses));

        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swipeRefresh.setRefreshing(false);

                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("数据加载失败，请确保连接网络。")
                                .show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        handleBookOrderResponse(s, id);
                    }

                    public void handleBookOrderResponse(String s, int i) {

                        if (AbStrUtil.isEmpty(s)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                            progressDialog.dismiss();
                        } else {
                            try {
                                MBusiBookOrderRes res = MsgEncodeUtil.msgObjDecode(s, MBusiBookOrderRes.class);
                                if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                    progressDialog.dismiss();
                                    return;
                                }

                                if (res.getRetCode() != 0) {
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("温馨提示")
                                            .setContentText(res.getRetMsg())
                                            .show();
                                } else {
                                    // On success the table type goes back to booking, both here
                                    // and in BusiFuncWineActivity. The chosen items are removed
                                    // from cartMap, and the stored table and that screen's cart
                                    // are cleared. The booking details screen then opens with the
                                    // returned orderId, and this screen finishes.
                                    spinnerTableType = "1";
                                    if (BusiFuncWineActivity.instance != null) {
                                        BusiFuncWineActivity.instance.spinnerTableType = "1";
                                    }
                                    removeCartGoods(null);
                                    BusiFuncWineActivity.removeLocationTable();
                                    BusiFuncWineActivity.instance.removeUpdateCartGoods(null);
                                    Integer orderId = res.getOrderId();
                                    Intent intent = new Intent(activity, BusiMyBookingDetailsActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    startActivity(intent);
                                    BusiShoppingCartActivity.this.finish();
                                }
                            } catch (Exception e) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("温馨提示")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .show();
                            }
                            progressDialog.dismiss();
                        }
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * The eight arrival-time buttons in display order. Indexes 0 to 4 fall on bookDay and 5 to 7
     * on the following day, and timeRadios is sized to match this array.
     */
    int[] rbIds = {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5, R.id.rb_6, R.id.rb_7, R.id.rb_8};
    RadioButton[] timeRadios = new RadioButton[rbIds.length];
    int selectedTimeIndex = 0;
}
