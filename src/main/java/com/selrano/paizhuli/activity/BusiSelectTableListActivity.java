/*
 * Lets the user pick one table for a booking day and hands the choice back to the calling screen
 * as an activity result. onCreate reads the current table, day, status, category and business type
 * from the intent and builds a four-column grid. It then posts one of two requests, and the
 * returned tables are grouped by table type into header and table items that replace the adapter
 * data. A tap on a table stores its id, name, minimum charge, type name and remarks in fields, and
 * the OK button returns them only when the id differs from the one passed in. Any load failure
 * turns the progress dialog into an error dialog whose confirm button closes the screen.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.util.AbViewUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiSelectTableQuickAdapter;
import com.selrano.paizhuli.global.BusiTableMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtTableInfo;
import com.selrano.paizhuli.model.SelectTableItem;
import com.selrano.paizhuli.net.msg.GetBookTableListReq;
import com.selrano.paizhuli.net.msg.GetHtBookTableListReq;
import com.selrano.paizhuli.net.msg.GetHtBookTableListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class BusiSelectTableListActivity extends AbBaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private Button okButton;
    private RecyclerView recyclerView;
    private BusiSelectTableQuickAdapter adapter;
    /**
     * Backing list for the adapter. The load callbacks replace it with the newly built list and
     * pass that same list to setNewData, so positions from the click handler and the span lookup
     * index the list the adapter shows.
     */
    private List<SelectTableItem> itemList = new ArrayList<SelectTableItem>();
    /**
     * Rebuilt from scratch by each list build and keyed by item id. Header items and table items
     * share this one map.
     */
    private HashMap<Integer, SelectTableItem> itemMap = new HashMap<>();
    private TextView titleView;

    private TextView selectedTableView;
    /**
     * minCharge, tableType and remarks are set only by a tap on a table cell, and all three travel
     * back in the result intent.
     */
    private Double minCharge;
    private String tableType;
    private String tableId;
    /**
     * Holds the table id passed in and never changes; goSelectReturn compares it with tableId to
     * decide whether to set a result.
     */
    private String originalTableId;
    private String remarks;
    private int page = 1;

    /**
     * Name of the chosen table; an empty value blocks the OK button. It starts from the intent
     * extra, so a preselected table can be confirmed without a tap.
     */
    private String tableName = "";
    private String bookDay = "";
    /**
     * Booking status sent with both requests; it defaults to "0" when the intent carries no value.
     */
    private String tableStatus = "0";

    /**
     * Catering type, sent only by the dish request and returned as the tableCategory extra; it
     * defaults to "1".
     */
    private String category = "";

    /**
     * Chooses which request onCreate sends; it defaults to "dishes" when the intent has no value.
     */
    private String busiType = "";
    private Context context;
    private Activity activity;
    private MyApplication app;
    /**
     * One dialog serves each load. It is shown as a progress dialog, then either dismissed on
     * success or switched in place to an error dialog.
     */
    private SweetAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busi_select_table_list);
        app = (MyApplication) this.getApplicationContext();
        activity = this;
        context = this;
        // The incoming id is kept twice: tableId follows the user's taps, while originalTableId
        // stays fixed for the comparison in goSelectReturn.
        tableId = getIntent().getStringExtra("tableId") == null ? "" : getIntent().getStringExtra("tableId");
        originalTableId = getIntent().getStringExtra("tableId") == null ? "" : getIntent().getStringExtra("tableId");
        tableName = getIntent().getStringExtra("tableName") == null ? "" : getIntent().getStringExtra("tableName");
        // With no day given, today's date in yyyy-MM-dd form is used.
        bookDay = getIntent().getStringExtra("bookDay") == null ? AbDateUtil.getCurrentDate("yyyy-MM-dd") : getIntent().getStringExtra("bookDay");
        tableStatus = getIntent().getStringExtra("tableStatus") == null ? "0" : getIntent().getStringExtra("tableStatus");

        category = getIntent().getStringExtra("mCurrentCategory") == null ? "1" : getIntent().getStringExtra("mCurrentCategory");

        busiType = getIntent().getStringExtra("busiType") == null ? "dishes" : getIntent().getStringExtra("busiType");

        // Views must exist before loading starts, because building the list updates
        // selectedTableView.
        initViews();

        // Any busiType other than "bar" or "dishes" loads nothing and leaves the grid empty.
        if("bar".equals(busiType)){//酒水
            loadBarTables();
        }else if("dishes".equals(busiType)){//菜品
            loadDishTables();
        }
    }


    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText("选择桌台");
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        selectedTableView = (TextView) findViewById(R.id.tv_selected_table);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        adapter = new BusiSelectTableQuickAdapter(activity, itemList);
        // Four columns: an item whose getSpanSize is 4 takes a whole row, and one whose size is 1
        // takes a quarter of a row.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);

        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Reads the field itemList, so it stays in step only while the adapter shows that
                // same list.
                return itemList.get(position).getSpanSize();
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                SelectTableItem item = itemList.get(position);
                // A tap on a cell that is already selected changes nothing, so a choice can be
                // switched to another table but not cleared.
                boolean updateChecked = !item.isSelected();

                // only table cells (type 2) can be selected, one at a time
                if (item.getItemType() == 2 && updateChecked) {
                    // Marks every table cell whose id matches the tapped one and clears all other
                    // items, headers included. For example, tapping table 12 while table 7 is
                    // selected clears 7, sets 12, and makes tableId "12" with name, minimum
                    // charge, type name and remarks taken from 12's table info.
                    for (int i = 0; i < itemList.size(); i++) {
                        if (itemList.get(i).getItemType() == 2 &&
                                itemList.get(i).getId() == item.getId()) {
                            itemList.get(i).setSelected(true);
                            tableId = "" + item.getId();
                            tableName = itemList.get(i).getTableInfo().getName();
                            minCharge = itemList.get(i).getTableInfo().getMinCharge();
                            tableType = itemList.get(i).getTableInfo().getTableType().getName();
                            remarks = itemList.get(i).getTableInfo().getRemarks();

                        } else {
                            itemList.get(i).setSelected(false);
                        }
                    }

                }
                // Recomputes tableName from the flags just set before the label below is redrawn.
                refreshSelection();
                updateSelectedText();

                // The grid is redrawn 300 ms later through a Handler created on the main thread;
                // until then the change lives only in the items' flags.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BusiSelectTableListActivity.this.adapter.notifyDataSetChanged();
                    }
                }, 300);
            }
        });

        // Adds a blank 80 dp footer in the background colour, so there is empty space after the
        // last row of tables.
        View footView = new View(activity);
        footView.setBackgroundResource(R.color.colorBg);
        int footHegiht = (int) AbViewUtil.dip2px(activity, 80.0F);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, footHegiht);
        footView.setLayoutParams(params);
        adapter.addFooterView(footView);
    }

    /**
     * Turns the table list from a response into grid items. The tables are grouped by type id into
     * one header per type followed by its tables, and any item whose id equals the current tableId
     * is preselected.
     */
    public List<SelectTableItem> loadFromNetTableData(List<FrtTableInfo> tablesRefreshed) {

        itemMap = new HashMap<>();

        // Holds at most one value, the current tableId as an integer; it stays empty when tableId
        // is empty.
        HashSet intSet = new HashSet<Integer>();
        if (!AbStrUtil.isEmpty(tableId)) {
            intSet.add(MyStrUtil.toInteger(tableId));
        }

        List<SelectTableItem> dataList = new ArrayList<SelectTableItem>();

        List<FrtTableInfo> tables = tablesRefreshed;
        Map<Integer, List<FrtTableInfo>> classifyTemp = new HashMap<>();
        // Each table's fields are copied into a new FrtTableInfo, which is appended to the list
        // kept for its type id.
        for (FrtTableInfo tableInfo : tables) {

            List<FrtTableInfo> tmpList = classifyTemp.get(tableInfo.getTableType().getId());
            if (tmpList == null) {
                tmpList = new ArrayList<FrtTableInfo>();
            }

            FrtTableInfo tInfo = new FrtTableInfo();
            tInfo.setId(tableInfo.getId());
            tInfo.setBusiId(tableInfo.getBusiId());
            tInfo.setBusiName(tableInfo.getBusiName());
            tInfo.setName(tableInfo.getName());
            tInfo.setDescribe(tableInfo.getDescribe());
            tInfo.setSeatNum(tableInfo.getSeatNum());
            tInfo.setMinCharge(tableInfo.getMinCharge());
            tInfo.setCover(tableInfo.getCover());
            tInfo.setStatus(tableInfo.getStatus());
            tInfo.setRemarks(tableInfo.getRemarks());
            tInfo.setBookStatus(tableInfo.getBookStatus());
            tInfo.setBookDay(tableInfo.getBookDay());
            tInfo.setTableType(tableInfo.getTableType());

            tmpList.add(tInfo);
            classifyTemp.put(tableInfo.getTableType().getId(), tmpList);
        }

        // For each type that has tables, the loop adds one header item first: type 1, second
        // argument 4, id equal to the type id, text equal to the type name, and the first table as
        // its info. One type-2 item per table follows, with second argument 1. HashMap iteration
        // leaves the groups in no fixed order, and the sort below settles that order.
        for (Map.Entry<Integer, List<FrtTableInfo>> entry : classifyTemp.entrySet()) {
            if (entry.getValue().size() > 0) {
                SelectTableItem item = new SelectTableItem(1, 4, entry.getKey(), entry.getValue().get(0).getTableType().getName(), entry.getValue().get(0), entry.getKey());
                itemMap.put(item.getId(), item);

                dataList.add(item);
                // Preselection matches on item id alone, and it applies to header items as well as
                // table items.
                if (intSet.contains(item.getId())) {
                    item.setSelected(true);
                }
            }
            if (entry.getValue().size() > 0) {
                for (FrtTableInfo tableInfo : entry.getValue()) {
                    SelectTableItem item = new SelectTableItem(2, 1, tableInfo.getId(),
                            tableInfo.getName(), tableInfo, entry.getKey());
                    itemMap.put(item.getId(), item);
                    dataList.add(item);
                    if (intSet.contains(item.getId())) {
                        item.setSelected(true);
                    }
                }
            }
        }
        // Sorts by getpId in descending order; if the pId values are 2 and 5, items with 5 come
        // first. Items with equal pId keep the order in which they were added, because
        // Collections.sort is stable.
        Collections.sort(dataList, new Comparator<SelectTableItem>() {
            @Override
            public int compare(SelectTableItem pre, SelectTableItem sub) {
                return compareItems(pre, sub);
            }

            public int compareItems(SelectTableItem obj1, SelectTableItem obj2) {
                return obj2.getpId().compareTo(obj1.getpId());
            }
        });

        // refreshSelection reads the field itemList, which at this point still holds the
        // previously shown list, since the caller assigns the returned list only afterwards. On
        // the first load that list is empty, so tableName keeps the value from the intent.
        refreshSelection();
        updateSelectedText();
        return dataList;
    }

    /**
     * Builds the same grouped item list from the tables held by BusiTableMgr instead of from a
     * response. Unlike loadFromNetTableData, it sorts each type's tables by id in ascending order
     * and leaves the final list unsorted, so the groups follow HashMap iteration order.
     */
    public List<SelectTableItem> getServiceData() {
        itemMap = new HashMap<>();

        HashSet intSet = new HashSet<Integer>();
        if (!AbStrUtil.isEmpty(tableId)) {
            intSet.add(MyStrUtil.toInteger(tableId));
        }
        List<SelectTableItem> dataList = new ArrayList<SelectTableItem>();

        List<FrtTableInfo> tables = BusiTableMgr.getInstance().getTableList(activity);
        Map<Integer, List<FrtTableInfo>> classifyTemp = new HashMap<>();
        for (FrtTableInfo tableInfo : tables) {
            List<FrtTableInfo> tmpList = classifyTemp.get(tableInfo.getTableType().getId());
            if (tmpList == null) {
                tmpList = new ArrayList<FrtTableInfo>();
            }

            FrtTableInfo tInfo = new FrtTableInfo();
            tInfo.setId(tableInfo.getId());
            tInfo.setBusiId(tableInfo.getBusiId());
            tInfo.setBusiName(tableInfo.getBusiName());
            tInfo.setName(tableInfo.getName());
            tInfo.setDescribe(tableInfo.getDescribe());
            tInfo.setSeatNum(tableInfo.getSeatNum());
            tInfo.setMinCharge(tableInfo.getMinCharge());
            tInfo.setCover(tableInfo.getCover());
            tInfo.setStatus(tableInfo.getStatus());
            tInfo.setRemarks(tableInfo.getRemarks());
            tInfo.setBookStatus(tableInfo.getBookStatus());
            tInfo.setBookDay(tableInfo.getBookDay());
            tInfo.setTableType(tableInfo.getTableType());

            tmpList.add(tInfo);
            // The list is re-sorted after every append, so it is in ascending id order once the
            // last table of its type has been added.
            Collections.sort(tmpList, new Comparator<FrtTableInfo>() {
                @Override
                public int compare(FrtTableInfo pre, FrtTableInfo sub) {
                    return compareItems(pre, sub);
                }

                public int compareItems(FrtTableInfo obj1, FrtTableInfo obj2) {
                    return obj1.getId().compareTo(obj2.getId());
                }
            });
            classifyTemp.put(tableInfo.getTableType().getId(), tmpList);
        }
        for (Map.Entry<Integer, List<FrtTableInfo>> entry : classifyTemp.entrySet()) {
            if (entry.getValue().size() > 0) {
                SelectTableItem item = new SelectTableItem(1, 4, entry.getKey(), entry.getValue().get(0).getTableType().getName(), entry.getValue().get(0), entry.getKey());
                itemMap.put(item.getId(), item);

                dataList.add(item);
                if (intSet.contains(item.getId())) {
                    item.setSelected(true);
                }
            }
            if (entry.getValue().size() > 0) {
                for (FrtTableInfo tableInfo : entry.getValue()) {
                    SelectTableItem item = new SelectTableItem(2, 1, tableInfo.getId(), tableInfo.getName(), tableInfo, entry.getKey());
                    itemMap.put(item.getId(), item);

                    dataList.add(item);
                    if (intSet.contains(item.getId())) {
                        item.setSelected(true);
                    }
                }
            }
        }
        refreshSelection();
        updateSelectedText();
        return dataList;
    }


    /**
     * Sets tableName from the last selected item in itemList, or keeps the current value when
     * nothing is selected. The else branch only clears items that are already unselected. Returns
     * the resulting name.
     */
    private String refreshSelection() {
        for (SelectTableItem item : itemList) {
            if (item.isSelected()) {
                tableName = item.getTableInfo().getName();
            } else {
                item.setSelected(false);
            }
        }
        return tableName;
    }

    /**
     * A null or empty name shows the prompt; any other name shows the "selected" wording around
     * it.
     */
    private void updateSelectedText() {
        if (tableName == null || "".equals(tableName)) {
            selectedTableView.setText("请选择桌台");
        } else {
            selectedTableView.setText("已选 " + tableName + " 台");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_ok:
                // The check goes by name, so a table passed in through the intent can be confirmed
                // without a tap.
                if (tableName == null || "".equals(tableName)) {
                    AbToastUtil.showToast(context, "请选择桌台");
                } else {
                    goSelectReturn();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets RESULT_OK with the table details only when the id has changed. Confirming the same
     * table finishes without setting a result, and in that case the caller receives Android's
     * default Activity.RESULT_CANCELED. The minimum charge goes out under the key "minChange".
     */
    public void goSelectReturn() {
        if (!originalTableId.equals(tableId)) {
            Intent intent = new Intent();
            intent.putExtra("tableId", tableId);
            intent.putExtra("tableName", tableName);
            intent.putExtra("bookDay", bookDay);
            intent.putExtra("minChange", minCharge);
            intent.putExtra("tableType", tableType);
            intent.putExtra("tableRemark", remarks);
            intent.putExtra("tableCategory", category);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    /**
     * 酒水数据加载
     */
    private void loadBarTables(){
        // The dialog cannot be cancelled, so the screen stays behind it until the load succeeds or
        // the user confirms an error.
        loadingDialog = new SweetAlertDialog(BusiSelectTableListActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // The bar request carries no catering type. The shop id comes from the shared preference
        // "bs_current_shop_id" and is 0 when that preference is absent.
        GetBookTableListReq req = new GetBookTableListReq();
        req.setBusiId(AbSharedUtil.getInt(context, "bs_current_shop_id", 0));
        req.setBookStatus(tableStatus);
        req.setBookDay(bookDay);

        //获取桌台信息
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))//请求参数
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure reuses the same dialog as an error dialog, and its
                        // confirm button closes the screen.
                        loadingDialog.setTitleText("提示").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        activity.finish();
                                    }
                                }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty response body is handled exactly like a network failure.
                        if (AbStrUtil.isEmpty(response)) {
                            loadingDialog.setTitleText("提示").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            return;
                        }

                        try {
                            // The reply is decoded as GetHtBookTableListRes, the same type the
                            // dish load uses. A nonzero retCode shows the server's retMsg instead
                            // of the list.
                            GetHtBookTableListRes res = MsgEncodeUtil.msgObjDecode(response, GetHtBookTableListRes.class);
                            if (res.getRetCode() != 0) {
                                loadingDialog.setTitleText("数据加载失败").setContentText(res.getRetMsg()).setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                activity.finish();
                                            }
                                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                return;
                            }

                            List<FrtTableInfo> tablesRefreshed = res.getList();

                            // Assigned to the field before setNewData, so the click handler and
                            // the span lookup index the new items.
                            itemList = loadFromNetTableData(tablesRefreshed);

                            adapter.setNewData(itemList);
                            adapter.notifyDataSetChanged();
                            loadingDialog.dismiss();

                        } catch (Exception e) {
                            // Any exception from decoding or from building the list ends in the
                            // same error dialog as the other failure paths.
                            loadingDialog.setTitleText("异常").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            return;
                        }
                    }
                });
    }




    /**
     * 菜品数据加载
     */
    private void loadDishTables(){
        // Follows the same flow as loadBarTables, but sends GetHtBookTableListReq, which also
        // carries the catering type.
        loadingDialog = new SweetAlertDialog(BusiSelectTableListActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        GetHtBookTableListReq req = new GetHtBookTableListReq();
        req.setBusiId(AbSharedUtil.getInt(context, "bs_current_shop_id", 0));
        req.setBookStatus(tableStatus);
        req.setBookDay(bookDay);
        // The category from the intent, "1" by default, limits the request to one catering type.
        req.setCateringType(category);

        //获取桌台信息
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))//请求参数
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure turns the progress dialog into an error dialog whose
                        // confirm button closes the screen.
                        loadingDialog.setTitleText("提示").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        activity.finish();
                                    }
                                }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty response body is treated like a network failure.
                        if (AbStrUtil.isEmpty(response)) {
                            loadingDialog.setTitleText("提示").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            return;
                        }

                        try {
                            GetHtBookTableListRes res = MsgEncodeUtil.msgObjDecode(response, GetHtBookTableListRes.class);
                            if (res.getRetCode() != 0) {
                                // A nonzero retCode shows the server's message and leaves the grid
                                // as it was.
                                loadingDialog.setTitleText("数据加载失败").setContentText(res.getRetMsg()).setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                activity.finish();
                                            }
                                        }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                return;
                            }

                            List<FrtTableInfo> tablesRefreshed = res.getList();

                            // The field is replaced before setNewData, so later taps index the new
                            // list.
                            itemList = loadFromNetTableData(tablesRefreshed);

                            adapter.setNewData(itemList);
                            adapter.notifyDataSetChanged();
                            loadingDialog.dismiss();

                        } catch (Exception e) {
                            // Decode errors and exceptions thrown while building the list both end
                            // here, in the same error dialog.
                            loadingDialog.setTitleText("异常").setContentText("数据加载失败，请稍后再试。").setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            activity.finish();
                                        }
                                    }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            return;
                        }
                    }
                });
    }

}
