/*
 * Lets the user pick up to three services from a two-level catalogue shown as a four-column grid,
 * then returns the chosen ids and names to the caller. The catalogue from ServiceMgr is flattened
 * into one list: each top-level service becomes a type-1 row followed by its children as type-2
 * rows, and only type-2 rows react to taps. Ids passed in the serviceIds extra are preselected.
 * selectedCount is kept in step with accepted taps so the limit can be enforced and the counter
 * label refreshed. The OK button packs the selected rows into a result Intent.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectService2Activity extends AbBaseActivity  implements View.OnClickListener {
    private Activity  activity;

    private RecyclerView listView;
    private ImageButton backButton;
    private Button okButton;
    private TextView selectedCountText;

    private SelectService2QuickAdapter adapter;
    private List<SelectServiceItem> items;
    private int maxSelect = 3;
    /**
     * Counts selected child rows. getServiceData resets it from the preselected ids, and each
     * accepted tap changes it by exactly one.
     */
    private int selectedCount = 0;

    /**
     * Comma-separated ids from the launching Intent, for example "3,7". When null or empty,
     * nothing is preselected.
     */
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

        // This must run after selectedCountText is found, because getServiceData ends by writing
        // the count into it.
        items = getServiceData();
        adapter = new SelectService2QuickAdapter(this, items);
        GridLayoutManager manager = new GridLayoutManager(this, 4);

        listView.setLayoutManager(manager);
        // Each row supplies its own span. Against four columns, a span of 4 fills a whole row and
        // a span of 1 takes a quarter of it.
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
                SelectServiceItem item = items.get(position);
                if(item.getItemType() == 2) {
                    boolean isSelect = !item.isSelected();
                    // The limit is checked only when selecting; deselecting is always allowed.
                    // Example: with 3 selected, tapping a fourth shows the warning and leaves it
                    // unselected, while tapping a selected one drops the count to 2.
                    if(isSelect && selectedCount >= maxSelect) {
                        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("最多只能选择" + maxSelect + "项")
                                .show();
                        return;
                    }
                    if(isSelect) {
                        selectedCount ++;
                    } else {
                        selectedCount --;
                    }
                    updateSelectedCount();

                    item.setSelected(isSelect);
                    // The grid is redrawn 300 ms after the tap, not immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SelectService2Activity.this.adapter.notifyDataSetChanged();
                        }
                    },300);
                }
            }
        });

        // Appends a blank 80dp footer in the background colour below the last row.
        View footerView = new View(activity);
        footerView.setBackgroundResource(R.color.colorBg);
        footerView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)AbViewUtil.dip2px(activity, 80f)));
        adapter.addFooterView(footerView);
    }

    public List<SelectServiceItem> getServiceData(){
        // Example: "3,7" becomes the set {3, 7}, which is then matched against child ids only.
        Set<Integer> hashSet = new HashSet<>();
        if(!AbStrUtil.isEmpty(serviceIds)) {
            String[] ids = serviceIds.split(",");
            for (String id : ids) {
                hashSet.add(MyStrUtil.toInteger(id));
            }
        }

        // The count is rebuilt from scratch so it matches the preselected rows found below.
        selectedCount = 0;
        List<AllService> list = ServiceMgr.getInstance().getServiceList(activity);
        List<SelectServiceItem> items = new ArrayList<>();
        // Header rows are never preselected or counted, so selectedCount covers children alone.
        for (AllService item : list) {
            items.add(new SelectServiceItem(1, 4, item.getId(), item.getServiceName(), item.getPid()));
            List<AllService> sonItems = item.getSon();

            if(sonItems != null) {
                for (AllService sonItem : sonItems) {
                    SelectServiceItem serviceItem = new SelectServiceItem(2, 1, sonItem.getId(), sonItem.getServiceName(), sonItem.getPid());
                    items.add(serviceItem);
                    if(hashSet.contains(serviceItem.getId())) {
                        serviceItem.setSelected(true);
                        selectedCount ++;
                    }
                }
            }
        }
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

    private void updateSelectedCount() {
        selectedCountText.setText("已选 " + selectedCount + " 项");
    }

    /**
     * 选择完成，返回
     */
    public void goSelectReturn() {
        // Each selected id is prefixed with a comma and each name with a space. Example: ids 5 and
        // 9 give ",5,9", later trimmed to "5,9"; the names keep their leading space.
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
