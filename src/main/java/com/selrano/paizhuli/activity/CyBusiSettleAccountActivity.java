/*
 * Shows the cart for the current shop and user, lets the user change quantities, select or delete
 * goods, and then books a table with the selected goods. onCreate loads the stored cart into the
 * static cartGoods map and copies its items into goodsList, newest first by add time. It then
 * takes the table from the Intent, or from the table kept by CyBusiOrderDishesActivity when none
 * is passed. Quantity changes and deletions are written to CyBusiOrderDishesActivity.cartMap and
 * passed to AddFrtGoodsInfo. An AdapterDataObserver recomputes the selected count, the total and
 * the select-all box after each notifyDataSetChanged. Submitting either collects customer details
 * first or books at once, and on success clears the cart and table and opens the booking details.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.CyBusiShoppingCartAdapter;
import com.selrano.paizhuli.adapter.NullStringToEmptyAdapterFactory;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtGoodsCartHint;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.FrtPackageInfo;
import com.selrano.paizhuli.model.TableModel;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MBusiBookOrderRes;
import com.selrano.paizhuli.net.msg.MHtBusiBookOrderReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

/**
 * onCreate stores each new instance in the static instance field. Header and footer clicks go
 * through onClick, and list row clicks go through the item touch listener set in initViews.
 */
public class CyBusiSettleAccountActivity extends AbBaseActivity implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private ImageButton backImageButton;//返回
    private MyApplication myApplication;
    /**
     * Static and set from MyApplication in onCreate; null means nobody is logged in. In that case
     * getFrtGoodsInfo leaves cartGoods as it is, and the change-table button opens LoginActivity
     * instead.
     */
    static private User currentUser = null;
    private TextView topTitle;
    private ScrollableLayout scrollableLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CyBusiShoppingCartAdapter mAdapter;
    private CheckBox ck_choose;// 全选
    private TextView tv_shop_name;
    private TextView tv_wine_num;
    private TextView tv_wine_amount;
    private Button btn_submit;
    private Button btn_cart_edit;
    private Button btn_modify_table;
    private TextView tv_add_dishes_selected_table;
    private TextView tv_add_dishes_date;
    private TextView tv_add_dishes_category;
    /**
     * Holds the most recently created instance; onCreate assigns it and nothing here clears it.
     */
    static public CyBusiSettleAccountActivity instance = null;
    /**
     * The adapter is built on this very list, so changing an item and calling notifyDataSetChanged
     * updates the rows. Adapter positions index straight into it.
     */
    private List<FrtGoodsInfo> goodsList = new ArrayList<FrtGoodsInfo>();
    /**
     * Filled from the Intent, from the stored TableModel or from the table picker result.
     * submitBooking parses it as an int.
     */
    public String tableId = "";
    public String tableName = "";
    public String tableType = "";
    public String bookDay = "";
    /**
     * Static; getFrtGoodsInfo falls back to the preferences of CyBusiInfoActivity.mContext when
     * this is still null.
     */
    static public SharedPreferences sharedPreferences;
    /**
     * Static cart cache. getFrtGoodsInfo replaces it with the stored data, or empties it when the
     * current user has nothing stored for the current shop.
     */
    static private HashMap<Object, FrtGoodsInfo> cartGoods = new HashMap<Object, FrtGoodsInfo>();
    private SweetAlertDialog loadingDialog;
    /**
     * Minimum charge for the table, 0 when the extra is missing.
     */
    private Double minChange;
    /**
     * "1" makes submit open CyBookingExpectedTimeDialog for customer details; any other value
     * books directly with blank customer fields. A successful booking sets it back to "1".
     */
    private String spinnerTableType = "1";
    private String bookStatus = "0";
    /**
     * onCreate builds it with NullStringToEmptyAdapterFactory; getFrtGoodsInfo falls back to a
     * plain Gson when it is null.
     */
    static Gson gson;
    /**
     * These five fields come from the request-5 dialog result, or are set to blanks and a derived
     * arrival time in onClick, just before submitBooking reads them.
     */
    private String customerName;
    private String customerMobile;
    private String customerSex;
    private String arrivalTime;
    private String bookMessage;
    /**
     * A numeric string used both as an index into categoryNames and as the catering type sent with
     * the booking.
     */
    private String categoryType = "";
    private String tableRemark = "";
    /**
     * Taken from CyBusiOrderDishesActivity in onCreate; nothing else in this class reads it.
     */
    public Map<Object, FrtPackageInfo> mapFrtPackageInfo = null;
    private TableModel tableModel = null;
    /**
     * Toggled by btn_cart_edit. When true, every item has editShow set, which the adapter uses for
     * its rows.
     */
    private boolean editMode = false;
    /**
     * Indexed by Integer.parseInt(categoryType), so only "0" to "3" are valid; a null categoryType
     * is read as "0". For example, "2" gives the third name.
     */
    String []categoryNames = {"全部","中餐","晚餐","品茶"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));//状态栏的颜色
        }
        setContentView(R.layout.cy_busi_settle_accounts_activity);
        // 获取包房信息
        mapFrtPackageInfo = CyBusiOrderDishesActivity.getMapFrtPackageInfo();
        // context and instance must be set before getFrtGoodsInfo runs, because it reads the
        // current shop id through context.
        context = this;
        activity = this;
        instance = this;
        myApplication = (MyApplication) this.getApplication();
        currentUser = myApplication.getLoginUser();
        gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<Object>()).create();
        sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(context);
        // The dialog cannot be cancelled. submitBooking shows it, and each response path dismisses
        // it.
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);


        // The extra replaces the default "1" only when it is present and non-empty.
        if (getIntent().getStringExtra("spinnerTableType") != null
                && !getIntent().getStringExtra("spinnerTableType").equals("")
                && getIntent().getStringExtra("spinnerTableType").length() > 0) {
            spinnerTableType = getIntent().getStringExtra("spinnerTableType");
        }

        // Any exception while loading the cart or reading extras is only printed. initViews and
        // loadTableInfo still run with whatever was set so far.
        try {
            /**************购物车**************/
            //获取购物车数据
            getFrtGoodsInfo();

            // Each cached item is reset to non-edit and unselected, so the cart opens with nothing
            // selected.
            if (cartGoods != null && cartGoods.size() > 0) {
                Set<Object> keys = cartGoods.keySet();
                for (Object key : keys) {
                    FrtGoodsInfo goodsInfo = cartGoods.get(key);
                    goodsInfo.setEditShow(false);
                    goodsInfo.setChoosed(false);
                    goodsList.add(goodsInfo);
                }
            }

            //倒序排列
            Collections.sort(goodsList, new Comparator() {
                // Raw Comparator; each element is cast to FrtGoodsInfo before comparing.
                @Override
                public int compare(Object o1, Object o2) {
                    return compareGoods((FrtGoodsInfo) o1, (FrtGoodsInfo) o2);
                }

                // A larger add time sorts first: items with add times 100 and 200 come out as 200,
                // then 100. Equal times return 0, and Collections.sort keeps their order.
                public int compareGoods(FrtGoodsInfo o1, FrtGoodsInfo o2) {
                    return o1.getAddtime() > o2.getAddtime() ? -1 : o1.getAddtime() < o2.getAddtime() ? 1 : 0;
                }
            });


            /**************座位Table**************/
            tableId = getIntent().getStringExtra("tableId");
            // getStringExtra returns null for a missing extra. loadTableInfo treats a null id or
            // name as no table passed and reads the stored table instead.
            tableName = getIntent().getStringExtra("tableName");
            tableType = getIntent().getStringExtra("tableType");
            bookDay = getIntent().getStringExtra("bookDay");
            minChange = getIntent().getDoubleExtra("minChange", 0);
            bookStatus = getIntent().getStringExtra("bookStatus");
            categoryType = getIntent().getStringExtra("tableCategory");
            tableRemark = getIntent().getStringExtra("tableRemark");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initViews has to run first because loadTableInfo writes to the text views it finds.
        initViews();
        loadTableInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 从本地存储读取当前店铺、当前用户的购物车数据
     */
    public void getFrtGoodsInfo() {
        // Static fields may still be unset here, so it falls back to CyBusiInfoActivity.mContext
        // for the preferences.
        if (sharedPreferences == null) {
            sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
        }

        if (gson == null) {
            gson = new Gson();
        }
        if (currentUser != null) {
            // The key is "<shopId>-<userId>", with shop id 0 when none is stored. For example,
            // shop 12 and user 7 read the key "12-7".
            String shop_goods = sharedPreferences.getString(AbSharedUtil.getInt(context, "bs_current_shop_id", 0) + "-" + currentUser.getId(), "");
            if (shop_goods != null && shop_goods.length() > 0) {
                // A TypeToken keeps the generic map type, which a plain Class argument would lose
                // to erasure.
                java.lang.reflect.Type type = new TypeToken<HashMap<Object, FrtGoodsInfo>>() {
                }.getType();
                cartGoods = gson.fromJson(shop_goods, type);
            } else {
                // No stored data replaces the static map with an empty one, so items from another
                // shop or user are not kept.
                cartGoods = new HashMap<Object, FrtGoodsInfo>();
            }
        }
    }


    /**
     * Finds the views and wires the listeners. The adapter wraps goodsList itself, so later
     * changes to the list show up after a notify.
     */
    private void initViews() {
        backImageButton = (ImageButton) findViewById(R.id.ibtn_back);
        backImageButton.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_top_title);

        ck_choose = (CheckBox) findViewById(R.id.ck_choose);
        ck_choose.setOnClickListener(this);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        //编辑 购物车
        btn_cart_edit = (Button) findViewById(R.id.btn_cart_edit);
        btn_cart_edit.setOnClickListener(this);

        tv_add_dishes_selected_table = (TextView) findViewById(R.id.tv_add_dishes_selected_table);
        tv_add_dishes_date = (TextView) findViewById(R.id.tv_add_dishes_date);
        tv_add_dishes_category = (TextView) findViewById(R.id.tv_add_dishes_category);

        btn_modify_table = (Button) findViewById(R.id.btn_modify_table);
        btn_modify_table.setOnClickListener(this);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        //设置不可用
        swipeRefreshLayout.setEnabled(false);

        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Shares goodsList, so a row position and a list index refer to the same item.
        mAdapter = new CyBusiShoppingCartAdapter(activity, goodsList);
        //设置动画
        mAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(mAdapter);
        // Totals and the select-all box are refreshed only through this observer. onDestroy
        // unregisters it.
        mAdapter.registerAdapterDataObserver(adapterDataObserver);

        // Draws a divider of 5 between the rows in the dividerColor resource.
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(this, R.color.dividerColor)));

        // ScrollableLayout asks the RecyclerView whether it can still scroll in the given
        // direction, to coordinate with the list's own scrolling.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int i) {
                return recyclerView.canScrollVertically(i);
            }
        });

        // Clicks on the whole row are ignored. Child clicks are handled by view id, and normal
        // rows and package rows share each case.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    // Because the adapter wraps goodsList, item and goodsList.get(position) are
                    // the same object.
                    int num = 0;
                    FrtGoodsInfo item = (FrtGoodsInfo) adapter.getData().get(position);
                    switch (view.getId()) {
                        // Adds 1 and sets total to price times quantity; price "12.5" going from 2
                        // to 3 gives 37.5. The item becomes selected, is put in cartMap under type
                        // and id joined as strings (type 1, id 45 gives "145"), and
                        // AddFrtGoodsInfo is called.
                        case R.id.ibtn_add:
                        case R.id.package_ibtn_add:
                            num = goodsList.get(position).getNum();
                            // A null sell price counts as 0. A non-numeric one throws, and the
                            // catch below drops the click.
                            Double sellPrice = 0D;
                            if (goodsList.get(position).getSellPrice() != null) {
                                sellPrice = Double.parseDouble(goodsList.get(position).getSellPrice());
                            }
                            num += 1;
                            goodsList.get(position).setNum(num);
                            goodsList.get(position).setTotalAmount(sellPrice * num);
                            goodsList.get(position).setChoosed(true);
                            mAdapter.notifyDataSetChanged();
                            CyBusiOrderDishesActivity.cartMap.put("" + item.getType() + item.getId(),item);
                            CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, currentUser);
                            break;
                        // Subtracting stops at 1; at quantity 1 nothing changes, but the cartMap
                        // entry is still rewritten and AddFrtGoodsInfo still runs. Removing an
                        // item needs the delete button.
                        case R.id.ibtn_subtract:
                        case R.id.package_ibtn_subtract:
                            num = goodsList.get(position).getNum();
                            Double sellPrice1 = 0D;
                            if (goodsList.get(position).getSellPrice() != null) {
                                sellPrice1 = Double.parseDouble(goodsList.get(position).getSellPrice());
                            }
                            if (num > 1) {
                                num -= 1;
                                goodsList.get(position).setNum(num);
                                goodsList.get(position).setTotalAmount(sellPrice1 * num);
                                goodsList.get(position).setChoosed(true);
                            }
                            CyBusiOrderDishesActivity.cartMap.put("" + item.getType() + item.getId(),goodsList.get(position));
                            CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, currentUser);
                            mAdapter.notifyDataSetChanged();
                            break;
                        // Flips the selection and recomputes the total from the current price and
                        // quantity. cartMap is not touched, so the selection stays local to this
                        // screen.
                        case R.id.ck_item_chose:
                        case R.id.package_ck_item_chose:
                            num = goodsList.get(position).getNum();
                            Double sellPrice2 = 0D;
                            if (goodsList.get(position).getSellPrice() != null) {
                                sellPrice2 = Double.parseDouble(goodsList.get(position).getSellPrice());
                            }
                            if (!goodsList.get(position).isChoosed()) {
                                goodsList.get(position).setChoosed(true);
                            } else {
                                goodsList.get(position).setChoosed(false);
                            }
                            goodsList.get(position).setNum(num);
                            goodsList.get(position).setTotalAmount(sellPrice2 * num);
                            mAdapter.notifyDataSetChanged();
                            break;
                        // Asks for confirmation first. The confirm handler removes the cartMap
                        // entry by its type-and-id key, then removes the row at the captured
                        // position.
                        case R.id.btn_delete:
                        case R.id.package_btn_delete:
                            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("您确定要将这些商品从购物车中移除吗？")
                                    .setConfirmText("确定")
                                    .setCancelText("取消")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            FrtGoodsInfo deleteItem = goodsList.get(position);
                                            removeCartGoods("" + deleteItem.getType() + deleteItem.getId());
                                            goodsList.remove(position);
                                            mAdapter.notifyDataSetChanged();
                                            sDialog.dismiss();
                                        }
                                    })
                                    .setCancelClickListener(null)
                                    .show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        tv_wine_num = (TextView) findViewById(R.id.tv_wine_num);
        tv_wine_amount = (TextView) findViewById(R.id.tv_wine_amount);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    /**
     * Two sources: explicit Intent values are registered with CyBusiOrderDishesActivity.AddTable,
     * and otherwise the stored table fills the fields and labels. The top title is always set.
     */
    private void loadTableInfo() {
        topTitle.setText("购物车");
        try {
            // Both the id and the name must be non-empty for the Intent values to count as a
            // chosen table.
            if (tableId != null && tableName != null && tableId.length() > 0 && tableName.length() > 0) {
                tableModel = new TableModel(tableId, tableName, tableType, minChange, bookDay, bookStatus, spinnerTableType, categoryType,tableRemark);
                CyBusiOrderDishesActivity.AddTable(tableModel);
                // The label is "<tableType>-<tableName>".
                tv_add_dishes_selected_table.setText(tableType + "-" + tableName);
                tv_add_dishes_date.setText(bookDay);
                // A category that is not a number, or is outside 0 to 3, throws here and goes to
                // the catch below.
                Integer categoryIndex = Integer.parseInt(categoryType==null?"0":categoryType);
                tv_add_dishes_category.setText(categoryNames[categoryIndex]);
            }else{
                // The stored table may be null, which leaves the fields and labels unchanged.
                tableModel = CyBusiOrderDishesActivity.GetTable();
                if (tableModel != null){
                    tableId = tableModel.getTableId();
                    tableName = tableModel.getTableName();
                    tableType = tableModel.getTableType();
                    bookDay = tableModel.getBookDay();
                    bookStatus = tableModel.getTableStatus();
                    minChange = tableModel.getMinChange();
                    spinnerTableType = tableModel.getSpinnerTableType();
                    categoryType = tableModel.getCategoryType();
                    String selectTable = tableType + "-" + tableName;

                    tv_add_dishes_selected_table.setText(selectTable);
                    tv_add_dishes_date.setText(bookDay);
                    Integer categoryIndex = Integer.parseInt(categoryType==null?"0":categoryType);
                    tv_add_dishes_category.setText(categoryNames[categoryIndex]);
                }
            }

        } catch (Exception e) {
            // On any failure the table fields are cleared, spinnerTableType becomes "2" and
            // cartGoods is set to null. tableModel is then reread from storage without refreshing
            // the labels.
            tableId = "";
            tableName = "";
            tableType = "";
            bookDay = "";
            bookStatus = "";
            spinnerTableType = "2";
            cartGoods = null;
            tableModel = CyBusiOrderDishesActivity.GetTable();
        }
    }


    /**
     * A null key with a non-empty cartMap removes every selected item. Any other call removes the
     * single given key; a null key with an empty map reaches that branch as remove(null).
     * goodsList is not changed here; the single-delete caller removes the row itself.
     */
    public void removeCartGoods(String orderDishesIndex) {
        if (orderDishesIndex == null && CyBusiOrderDishesActivity.instance.cartMap.size() > 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).isChoosed()) {
                    FrtGoodsInfo item = goodsList.get(i);
                    CyBusiOrderDishesActivity.instance.cartMap.remove("" + item.getType() + item.getId());
                    // AddFrtGoodsInfo is called once for each removed item.
                    CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, currentUser);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            CyBusiOrderDishesActivity.instance.cartMap.remove(orderDishesIndex);
            Log.e("for ket", "" + CyBusiOrderDishesActivity.instance.cartMap.size());
            CyBusiOrderDishesActivity.AddFrtGoodsInfo(context, currentUser);
            mAdapter.notifyDataSetChanged();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        mAdapter.unregisterAdapterDataObserver(adapterDataObserver);
    }

    @Override
    public void onClick(View v) {
        //是否选中了商品,没有时提示去点单
        int dishesNum = 0;
        // dishesNum only ever becomes 1, as a flag that at least one item is selected.
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            // Checks run in order: table chosen, date chosen, then date not expired. A negative
            // MyDateUtil.compare_date against today, with pattern yyyy-MM-dd, counts as expired.
            // Last comes at least one selected item.
            case R.id.btn_submit:
                if (AbStrUtil.isEmpty(tableId)) {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("您还没有选择桌台。").show();
                } else if (AbStrUtil.isEmpty(bookDay)) {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("您还没有选择日期。").show();
                } else if (MyDateUtil.compare_date(bookDay, MyDateUtil.getStrDate(new Date()), "yyyy-MM-dd") < 0) {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("预订日期已失效，请重新选择。").show();
                } else {
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (goodsList.get(i).isChoosed()) {
                            dishesNum = 1;
                            break;
                        }
                    }
                    if (dishesNum == 0){
                        // With nothing selected, it offers to open CyBusiOrderDishesActivity with
                        // the table id, name and day, and closes this screen.
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("您的购物车还没有任何商品。")
                                .setConfirmText("马上购物")
                                .setCancelText("残忍拒绝")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        Intent intent = new Intent(context, CyBusiOrderDishesActivity.class);
                                        intent.putExtra("tableId",tableId);
                                        intent.putExtra("tableName",tableName);
                                        intent.putExtra("bookDay",bookDay);
                                        startActivity(intent);
                                        finish();
                                        sDialog.dismiss();
                                    }
                                })
                                .setCancelClickListener(null)
                                .show();

                    }
                    else if ("1".equals(spinnerTableType)) {
                        // Request code 5; onActivityResult takes the customer details and then
                        // calls submitBooking.
                        Intent intent = new Intent(activity, CyBookingExpectedTimeDialog.class);
                        intent.putExtra("mCurrentCategory",categoryType);
                        intent.putExtra("bookDay", bookDay);
                        startActivityForResult(intent, 5);
                    } else {
                        // Direct booking with blank customer fields. Category "1" gives bookDay +
                        // " 12:00:00", "2" gives bookDay + " 18:00:00", and anything else gives "
                        // 00:00:00".
                        customerName = "";
                        customerMobile = "";
                        customerSex = "";
                        if ("1".equals(categoryType)){
                            arrivalTime = bookDay + " 12:00:00";
                        }else if ("2".equals(categoryType)){
                            arrivalTime = bookDay + " 18:00:00";
                        }else {
                            arrivalTime = bookDay + " 00:00:00";
                        }
                        bookMessage = "";
                        submitBooking();
                    }
                }
                break;
            // Copies the checkbox state to every item and recomputes each total. The notify then
            // lets the observer update the count and amount.
            case R.id.ck_choose:
                if (goodsList != null && goodsList.size() > 0) {
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (ck_choose.isChecked()) {
                            goodsList.get(i).setChoosed(true);
                        } else {
                            goodsList.get(i).setChoosed(false);
                        }
                        int num = goodsList.get(i).getNum();
                        double sellPrice = goodsList.get(i).getSellPrice() == null ? 0 : Double.parseDouble(goodsList.get(i).getSellPrice());
                        goodsList.get(i).setNum(num);
                        goodsList.get(i).setTotalAmount(sellPrice * num);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Switches editMode and the button text, and sets editShow on every item to match.
            case R.id.btn_cart_edit:
                if (!editMode) {
                    editMode = true;
                    btn_cart_edit.setText("完成");
                    for (FrtGoodsInfo goodsInfo : goodsList) {
                        goodsInfo.setEditShow(true);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    editMode = false;
                    btn_cart_edit.setText("编辑");
                    for (FrtGoodsInfo goodsInfo : goodsList) {
                        goodsInfo.setEditShow(false);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Changing the table needs a logged-in user. The picker returns under request code 2.
            case R.id.btn_modify_table:
                if (currentUser == null) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivityForResult(new Intent(activity, CyCustomerSelectBookingTableListActivity.class), 2);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, or that come with null data, are ignored.
        switch (requestCode) {
            // The picker's values replace the table fields, while bookStatus keeps its earlier
            // value. loadTableInfo then finds an id and name and registers the table again.
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    tableId = data.getStringExtra("tableId");
                    tableName = data.getStringExtra("tableName");
                    tableType = data.getStringExtra("tableType");
                    minChange = data.getDoubleExtra("minChange", 0);
                    bookDay = data.getStringExtra("bookDay");
                    spinnerTableType = data.getStringExtra("spinnerTableType");
                    categoryType = data.getStringExtra("mCurrentCategory");
                    tableRemark = data.getStringExtra("tableRemark");
                    tableModel = new TableModel(tableId, tableName, tableType, minChange, bookDay, bookStatus, spinnerTableType, categoryType, tableRemark);
                    CyBusiOrderDishesActivity.AddTable(tableModel);
                    loadTableInfo();
                }
                break;
            // The dialog returns the name, phone, sex, arrival time and message, then the booking
            // is sent.
            case 5:
                if (resultCode == RESULT_OK && data != null) {
                    customerName = data.getStringExtra("mCustomerName");
                    customerMobile = data.getStringExtra("mCustomerMobile");
                    customerSex = data.getStringExtra("mCustomerSex");
                    arrivalTime = data.getStringExtra("expectedDate");
                    bookMessage = data.getStringExtra("mMessage");
                    submitBooking();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only onChanged does work, and every change in this class is reported with
     * notifyDataSetChanged. The other overrides only call super.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Sums quantity and total over the selected items, with a null total counting as 0.
            // For example, selected items 2 with 25.0 and 1 with 8.0 show 3 and
            // doubleTrans2(33.0).
            Double allPrice = 0D;
            int allNum = 0;
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).isChoosed()) {
                    allNum += goodsList.get(i).getNum();
                    allPrice += goodsList.get(i).getTotalAmount() == null ? 0 : goodsList.get(i).getTotalAmount();
                }
            }
            tv_wine_num.setText(allNum + "");
            tv_wine_amount.setText(ToolsUtil.doubleTrans2(allPrice));
            // The select-all box is checked only when every item is selected. An empty list finds
            // no unselected item, so the box ends up checked.
            boolean isChool = true;
            for (int i = 0; i < goodsList.size(); i++) {
                if (!goodsList.get(i).isChoosed()) {
                    isChool = false;
                    break;
                }
            }
            if (isChool) {
                ck_choose.setChecked(true);
            } else {
                ck_choose.setChecked(false);
            }
        }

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
     * Builds the booking request from the current user, shop, table, date, customer fields and
     * selected goods, then posts it.
     */
    private void submitBooking() {
        loadingDialog.show();
        final MHtBusiBookOrderReq req = new MHtBusiBookOrderReq();

        req.setToken(currentUser.getToken());

        // Shop id comes from the same preference key used for the cart, 0 when unset.
        req.setBusiId(AbSharedUtil.getInt(activity, "bs_current_shop_id", 0));
        // tableId must be a decimal integer string.
        req.setTableId(Integer.parseInt(tableId));
        req.setBookDay(bookDay);
        // A null type is sent as "2".
        if (spinnerTableType == null) {
            req.setType("2");
        }else {
            req.setType(spinnerTableType);
        }

        // Sex "1" adds a male honorific to the name, "2" a female one, and any other value sends
        // the name unchanged.
        if ("1".equals(customerSex)) {
            req.setAppellation(customerName + "先生");
        } else if ("2".equals(customerSex)) {
            req.setAppellation(customerName + "女士");
        } else {
            req.setAppellation(customerName);
        }
        req.setContactNumber(customerMobile);
        req.setArrivalTime(arrivalTime);
        req.setCateringType(categoryType);
        req.setRemarks(bookMessage);
        // Only selected items are sent. Item type 0 is sent as "2", and any other type as "1".
        List<FrtGoodsCartHint> booksGoods = new ArrayList<FrtGoodsCartHint>();
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).isChoosed()) {
                FrtGoodsCartHint goodsInfo = new FrtGoodsCartHint();
                goodsInfo.setGid(goodsList.get(i).getId());
                goodsInfo.setNum(goodsList.get(i).getNum());
                if (goodsList.get(i).getType() == 0) {
                    goodsInfo.setType("2");
                } else {
                    goodsInfo.setType("1");
                }
                booksGoods.add(goodsInfo);
            }
        }
        // The goods list is sent as a fastjson array string inside the request.
        Log.e("booksGoods=", JSONArray.toJSONString(booksGoods));
        req.setBookGoods(JSONArray.toJSONString(booksGoods));
        // Posts one form field, "data", holding the request encoded by MsgEncodeUtil, to
        // MyConstant.SERVER_URL.
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the refresh spinner is stopped, an error dialog is shown
                // and the loading dialog is dismissed.
                swipeRefreshLayout.setRefreshing(false);
                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("")
                        .setContentText("数据加载失败，请确保连接网络。")
                        .show();
                loadingDialog.dismiss();
            }

            public void handleResponse(String response, int id) {
                // An empty body is treated as a service error.
                if (AbStrUtil.isEmpty(response)) {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("服务请求异常，请确稍后再试。")
                            .show();
                    loadingDialog.dismiss();
                } else {
                    try {
                        // Decodes the response. If UserTokenCheck.check rejects the return code,
                        // it only dismisses the loading dialog and stops.
                        MBusiBookOrderRes res = MsgEncodeUtil.msgObjDecode(response, MBusiBookOrderRes.class);
                        if (!UserTokenCheck.check(activity, res.getRetCode())) {
                            loadingDialog.dismiss();
                            return;
                        }
                        // A non-zero return code shows the server's message and keeps the cart as
                        // it is.
                        if (res.getRetCode() != 0) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText(res.getRetMsg())
                                    .show();
                        } else {
                            // On success both screens reset their table type, selected goods leave
                            // cartMap, the stored table and cart in CyBusiOrderDishesActivity are
                            // cleared, and a CLEAR_TABLE event is posted. It then opens the
                            // booking details for the returned order id and finishes.
                            spinnerTableType = "1";
                            if (CyBusiOrderDishesActivity.instance != null) {
                                CyBusiOrderDishesActivity.instance.spinnerTableType = "2";
                            }
                            removeCartGoods(null);
                            CyBusiOrderDishesActivity.instance.removeLocationTable();
                            CyBusiOrderDishesActivity.instance.removeUpdateCartGoods(null);
                            EventBus.getDefault().post(new ChatMessageEvent("CLEAR_TABLE", ""));
                            Integer orderId = res.getOrderId();
                            Intent intent = new Intent(activity, BusiMyBookingDetailsActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("服务请求异常，请确稍后再试。")
                                .show();
                    }
                    // Reached after the success branch, the error-code branch and the catch alike,
                    // so the loading dialog never stays open on those paths.
                    loadingDialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
