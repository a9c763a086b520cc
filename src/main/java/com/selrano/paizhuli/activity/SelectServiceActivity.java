/*
 * Shows the user a four-column grid of services and hands the chosen one back to the activity that
 * started it. The service tree from ServiceMgr is flattened into one list of items: each group
 * becomes a full-width header cell (type 1) and each of its children a single cell (type 2). That
 * same list drives the grid's span sizes and the tap handler, both indexed by adapter position. A
 * tap returns the item's id, name and parent id as an OK result after a short delay. The back
 * button closes the screen without setting a result.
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
import android.widget.ImageButton;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbViewUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.SelectServiceQuickAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.SelectServiceItem;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceActivity extends AbBaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private RecyclerView recyclerView;

    private Activity activity;
    private MyApplication app;
    private SelectServiceQuickAdapter serviceAdapter;
    /**
     * Shared by the adapter, the span lookup and the click listener, so its order must match the
     * adapter's data positions.
     */
    private List<SelectServiceItem> serviceItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        // Assumes the manifest declares MyApplication as the application class; otherwise this
        // cast throws.
        app = (MyApplication) getApplicationContext();
        activity = this;
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        serviceItems = getServiceData();
        serviceAdapter = new SelectServiceQuickAdapter(this, serviceItems);
        // Each item's span decides its width in this four-column grid: a header with span 4 fills
        // a row, and children with span 1 sit four to a row.
        GridLayoutManager mManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mManager);
        serviceAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return serviceItems.get(i).getSpanSize();
            }
        });
        recyclerView.setAdapter(serviceAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(final BaseQuickAdapter adapter, View view, int position) {
                // Header rows are clickable too, so a group itself can be returned, not only one
                // of its children.
                final Integer serviceId = serviceItems.get(position).getId();
                final String serviceName = serviceItems.get(position).getName();
                final Integer pid = serviceItems.get(position).getpId();
                goSelectReturn(serviceId, serviceName, pid);
            }
        });
        // A blank 80dp footer in the background colour, appended after all the data rows.
        View footerView = new View(activity);
        footerView.setBackgroundResource(R.color.colorBg);
        footerView.setLayoutParams(new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT,
                (int) AbViewUtil.dip2px(activity, 80.0F))
        );
        serviceAdapter.addFooterView(footerView);
    }

    /**
     * A group with two children yields [header(4), child(1), child(1)], then the next group
     * follows. A group whose child list is null adds its header only.
     */
    public List<SelectServiceItem> getServiceData() {
        List<SelectServiceItem> pathServiceTypeItems = new ArrayList<SelectServiceItem>();
        List<AllService> topicItems = ServiceMgr.getInstance().getServiceList(activity);
        for (AllService topicItem : topicItems) {
            // Item type 1 is a group header spanning the whole row of 4
            pathServiceTypeItems.add(new SelectServiceItem(1, 4,
                    topicItem.getId().intValue(), topicItem.getServiceName(), topicItem.getPid().intValue()));
            List<AllService> topics = topicItem.getSon();
            if (topics != null) {
                for (AllService topic : topics) {
                    pathServiceTypeItems.add(new SelectServiceItem(2, 1,
                            topic.getId().intValue(), topic.getServiceName(), topic.getPid().intValue()));
                }
            }
        }
        return pathServiceTypeItems;
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled. Finishing without setResult leaves the caller with
        // RESULT_CANCELED.
        switch (view.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
        }
    }

    /**
     * Waits 300 ms on the current thread's looper before setting the result and finishing. The
     * caller reads the extras "serviceId", "serviceName" and "servicePid".
     */
    public void goSelectReturn(final Integer serviceId, final String serviceName, final Integer pid) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("serviceId", serviceId);
                intent.putExtra("serviceName", serviceName);
                intent.putExtra("servicePid", pid);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, 300L);
    }

}
