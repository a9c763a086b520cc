/*
 * Shows one day's hourly time slots in a four-column grid for SelectDateTimeActivity, which owns
 * the slot lists and the required slot length. The day is passed in as JSON in the arguments.
 * Tapping a slot selects sTime consecutive free slots from that point and clears the day's earlier
 * selection through the activity. refreshData redraws from the activity and, except in "H" mode,
 * shows a day panel with free or busy status and price. changeSTime and setUnselected let the
 * activity re-apply or forget the saved start slot.
 */
package com.selrano.paizhuli.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseFragment;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.SelectDateTimeActivity;
import com.selrano.paizhuli.adapter.SelectWorkTimeAdapter;
import com.selrano.paizhuli.model.DayItemBean;
import com.selrano.paizhuli.model.TimeItemBean;
import com.selrano.paizhuli.util.ToolsUtil;

import java.util.List;

public class SelectDataTimeFragment extends AbBaseFragment {
    private Context context;
    private SelectDateTimeActivity activity;
    private DayItemBean dayItem;
    private RecyclerView timeRecyclerView;
    private LinearLayout dayPanel;
    private TextView statusText;
    private TextView moneyText;
    private SelectWorkTimeAdapter adapter;

    private int selectedIndex = -1;

    public static SelectDataTimeFragment newInstance(DayItemBean dayItem){
        SelectDataTimeFragment fragment = new SelectDataTimeFragment();
        Bundle bundle = new Bundle();
        // Stored as a JSON string; onCreate parses it back, so the fragment works on its own copy
        // of the bean.
        bundle.putString("dayItem", JSON.toJSONString(dayItem));
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument dayItem stays null, and onResume and refreshData dereference it.
        if (getArguments() != null && getArguments().containsKey("dayItem")) {
            dayItem = JSON.parseObject(getArguments().getString("dayItem"), DayItemBean.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_time_recycler_view, container, false);
        context = getContext();
        activity = (SelectDateTimeActivity)getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears this day's selection on every resume, so no slots are shown as picked when the
        // page is shown again.
        activity.cleanSelected(dayItem.getIndex());
        refreshData();
    }

    private void initViews(View view){
        dayPanel = (LinearLayout) view.findViewById(R.id.ll_select_day_panel);
        statusText = (TextView)view.findViewById(R.id.tv_day_status);
        moneyText = (TextView)view.findViewById(R.id.tv_money);

        timeRecyclerView = (RecyclerView) view.findViewById(R.id.rv_grid_time);
        timeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SelectWorkTimeAdapter(context, null);
        GridLayoutManager layoutManager = new GridLayoutManager(context,4);
        // Replaces the linear manager set above; positions 0–23 fill six rows of four.
        timeRecyclerView.setLayoutManager(layoutManager);
        timeRecyclerView.setAdapter(adapter);
        timeRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectTimeSlot(position);
            }
        });
    }

    private void selectTimeSlot(int position){
        // A start of -1, set by setUnselected and passed by changeSTime, falls outside this range
        // and does nothing.
        if (position >=0 && position <= 23) {
            int sTime = activity.getSTime();
            // For example, with sTime 3, position 22 gives 25 > 24 and shows the toast, while
            // position 21 fits and covers 21, 22 and 23.
            if (position + sTime >24) {
                AbToastUtil.showToast(context, "没有连续的" + sTime + "小时时间。");
            } else {
                List<TimeItemBean> timeItems = activity.getTimeItemList(dayItem.getIndex());
                // Taps on a slot whose status is not 0 are ignored with no message.
                if (timeItems.get(position).getStatus() == 0) {
                    boolean isFreeTime = true;
                    for (int i = 0; i < sTime; i++){
                        // The size check stops the run from reading past a list shorter than the
                        // 24 slots assumed above.
                        if (position + i >= timeItems.size() || timeItems.get(position + i).getStatus() != 0) {
                            isFreeTime = false;
                            break;
                        }
                    }
                    if (isFreeTime) {
                        // 取消已选的
                        activity.cleanSelected(dayItem.getIndex());
                        for (int i = 0; i < sTime; i++){
                            timeItems.get(position + i).setSelected(1);
                        }
                        // Saved so that changeSTime can re-apply the selection from the same start
                        // when the length changes.
                        selectedIndex = position;
                        adapter.notifyDataSetChanged();
                    } else {
                        AbToastUtil.showToast(context,"没有连续的" + sTime + "小时时间。");
                    }
                }
            }
        }
    }

    public void refreshData() {
        adapter.setNewData(activity.getTimeItemList(dayItem.getIndex()));
        adapter.notifyDataSetChanged();
        if("H".equals(activity.getSelectType())){
            dayPanel.setVisibility(View.GONE);
        } else {
            dayPanel.setVisibility(View.VISIBLE);
            // In "one" mode a day counts as free only if every slot has status 0.
            if ("one".equals(activity.getSourceFrom())) {
                boolean isFreeDay = true;
                List<TimeItemBean> items = activity.getTimeItemList(dayItem.getIndex());
                for (TimeItemBean item : items) {
                    if (item.getStatus() != 0) {
                        isFreeDay = false;
                        break;
                    }
                }
                if (isFreeDay) {
                    statusText.setText("这天有空，可以约我哦！");
                    statusText.setTextColor(getResources().getColor(R.color.select_date_time_green));
                } else {
                    statusText.setText("这天没空，改天约我哦！");
                    statusText.setTextColor(getResources().getColor(R.color.select_date_time_red));
                }
                if (activity.assistantPrice != null) {
                    moneyText.setText("¥ " + ToolsUtil.doubleTrans2(activity.assistantPrice.getDayPrice()) + "元");
                }
            } else {
                statusText.setText("");
            }
        }
    }

    public void changeSTime(){
        // Re-runs the selection from the saved start with the activity's current length; if the
        // new length doesn't fit, the toast shows and the old marks stay.
        selectTimeSlot(selectedIndex);
    }

    public void setUnselected(){
        selectedIndex = -1;
    }
}
