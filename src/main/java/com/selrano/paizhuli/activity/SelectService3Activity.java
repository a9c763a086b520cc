/*
 * Lets the user pick up to three services from a two-level catalogue in a four-column grid, where
 * both top-level rows and their children can be selected. A top-level row and its own children
 * exclude each other: selecting one clears the other side. itemMap links each row id to its row so
 * a child can find its parent. Unlike a running counter, selectedCount is recomputed by scanning
 * every row through countSelected after each change. Preselected ids come from the serviceIds
 * extra, and the OK button returns the selected ids and names in the same comma- and space-joined
 * format.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbViewUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.SelectService2QuickAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.SelectServiceItem;
import com.selrano.paizhuli.util.MyStrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectService3Activity extends AbBaseActivity  implements View.OnClickListener {
    private Activity  activity;

    private RecyclerView listView;
    private ImageButton backButton;
    private Button okButton;
    private TextView selectedCountText;

    private SelectService2QuickAdapter adapter;
    private List<SelectServiceItem> items = new ArrayList<>();
    /**
     * Holds every row by id, headers and children alike; a child reaches its parent through
     * getpId().
     */
    private HashMap<Integer, SelectServiceItem>  itemMap = new HashMap<>();

    private int maxSelect = 3;
    /**
     * This is only ever assigned through getServiceData's reset and countSelected, never
     * incremented directly.
     */
    private int selectedCount = 0;

    private String serviceIds;
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_service2);

        app = (MyApplication) getApplicationContext();
        this.activity = this;

        Intent intent = getIntent();
        serviceIds = intent.getStringExtra("serviceIds");

        // 初始化UI
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews(){
        backButton = findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        selectedCountText = findViewById(R.id.tv_num);


        listView = findViewById(R.id.rv_list);

        items = getServiceData();
        adapter = new SelectService2QuickAdapter(this, items);
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        listView.setLayoutManager(manager);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return items.get(i).getSpanSize();
            }
        });
        listView.setAdapter(adapter);

        listView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The new state is worked out before branching, because both branches only act
                // when the row is being turned on.
                SelectServiceItem item = items.get(position);
                boolean isSelect = !item.isSelected();

                if(item.getItemType() == 2) {
                    if(isSelect) {
                        // 选中子项时取消其父项
                        SelectServiceItem serviceItem = itemMap.get(item.getpId());
                        // The lookup is null when the child's pId is not a row id in this
                        // catalogue; in that case nothing is cleared.
                        if(serviceItem != null) {
                            serviceItem.setSelected(false);
                        }
                        countSelected();
                        // Counting happens after the parent is cleared, so freeing a slot by
                        // dropping the parent can let this child in.
                        if(selectedCount >= maxSelect) {
                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("温馨提示")
                                    .setContentText("最多只能选择" + maxSelect + "项")
                                    .show();
                            return;
                        }
                    }

                } else {
                    if(isSelect) {
                        // 选中父项时取消其所有子项
                        for (SelectServiceItem serviceItem : items) {
                            if(serviceItem.getpId() == item.getId()) {
                                serviceItem.setSelected(false);
                            }
                        }
                        countSelected();
                        if(selectedCount >= maxSelect) {
                            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("温馨提示")
                                .setContentText("最多只能选择" + maxSelect + "项")
                                .show();
                            return;
                        }
                    }
                }

                // Deselecting skips both limit checks and always succeeds.
                item.setSelected(isSelect);
                // A recount is needed because the clearing above may have dropped more than one
                // row.
                countSelected();
                updateSelectedCount();
                // The grid is redrawn 300 ms after the tap, not immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SelectService3Activity.this.adapter.notifyDataSetChanged();
                    }
                },300);
            }
        });

        // Appends a blank 80dp footer in the background colour below the last row.
        View footerView = new View(activity);
        footerView.setBackgroundResource(R.color.colorBg);
        footerView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)AbViewUtil.dip2px(activity, 80f)));
        adapter.addFooterView(footerView);
    }

    public List<SelectServiceItem> getServiceData(){
        // The map is rebuilt on each call so it matches only the rows created below.
        itemMap = new HashMap<>();

        Set<Integer> hashSet = new HashSet<>();
        if(!AbStrUtil.isEmpty(serviceIds)) {
            String[] ids = serviceIds.split(",");
            for (String id : ids) {
                hashSet.add(MyStrUtil.toInteger(id));
            }
        }

        selectedCount = 0;
        List<AllService> list = ServiceMgr.getInstance().getServiceList(activity);
        List<SelectServiceItem> items = new ArrayList<>();
        for (AllService item : list) {
            SelectServiceItem level0Item = new SelectServiceItem(1, 4, item.getId(), item.getServiceName(), item.getPid());
            itemMap.put(level0Item.getId(), level0Item);
            items.add(level0Item);
            // Header rows can be preselected here too, because they are selectable in this picker.
            if(hashSet.contains(level0Item.getId())) {
                level0Item.setSelected(true);
            }

            List<AllService> sonItems = item.getSon();

            if(sonItems != null) {
                for (AllService sonItem : sonItems) {
                    SelectServiceItem serviceItem = new SelectServiceItem(2, 1, sonItem.getId(), sonItem.getServiceName(), sonItem.getPid());
                    itemMap.put(serviceItem.getId(), serviceItem);
                    items.add(serviceItem);
                    if(hashSet.contains(serviceItem.getId())) {
                        serviceItem.setSelected(true);
                    }
                }
            }
        }

        // 计数基于新建的列表
        this.items = items;
        // countSelected scans this.items, which is why the new list is assigned just before;
        // initViews then stores the same list again.
        countSelected();
        updateSelectedCount();
        return items;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_ok:
                goSelectReturn();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the result in selectedCount as well as returning it, so the label can be updated
     * afterwards.
     */
    private int countSelected() {
        int count = 0;
        for (SelectServiceItem item : items) {
            if(item.isSelected()){
                count ++;
            }
        }
        selectedCount = count;
        return selectedCount;
    }

    private void updateSelectedCount() {
        selectedCountText.setText("已选 " + selectedCount + " 项");
    }

    /**
     * 选择完成，返回
     */
    public void goSelectReturn() {
        // Headers and children are included alike when selected. Example: header 2 and child 15
        // give "2,15" after trimming.
        String ids="", names="";
        for (SelectServiceItem item : items) {
            if(item.isSelected()){
                ids += "," + item.getId() ;
                names += " " + item.getName();
            }
        }
        // With nothing selected, no result is set, so the caller gets Android's default
        // RESULT_CANCELED with no data.
        if(ids.length() > 1) {
            ids = ids.substring(1);
            Intent backIntent = new Intent();
            // 通过Intent存储需要返回的数据
            backIntent.putExtra("serviceIds", ids);
            backIntent.putExtra("serviceNames", names);
            // 设置返回码和返回携带的数据
            setResult(Activity.RESULT_OK, backIntent);
        }
        finish();
    }
}
