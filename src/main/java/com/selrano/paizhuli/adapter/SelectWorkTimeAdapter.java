/*
 * Shows one grid cell per hour for picking work time periods. Each cell is colored by its
 * selection and status, using the time_item drawables and the Context kept from the constructor.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.TimeItemBean;

import java.util.List;

public class SelectWorkTimeAdapter extends BaseQuickAdapter<TimeItemBean, BaseViewHolder> {

    private Context context;

    public SelectWorkTimeAdapter(Context context, List<TimeItemBean> data) {
        super(R.layout.select_time_period_item, data);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, TimeItemBean item) {
        helper.setText(R.id.tv_time, item.getHourStr());
        // A selected cell (selected == 1) is always drawn selected, regardless of status.
        // Otherwise status 1 is drawn disabled, status 2 occupied, and any other value normal with
        // green text. Each branch sets both background and text color, so a recycled cell carries
        // nothing over from its last item.
        if(item.getSelected() == 1){
            helper.setBackgroundRes(R.id.tv_time, R.drawable.time_item_selected);
            helper.setTextColor(R.id.tv_time, context.getResources().getColor(R.color.white));
        }else{
            if(item.getStatus() == 1){
                helper.setBackgroundRes(R.id.tv_time, R.drawable.time_item_disable);
                helper.setTextColor(R.id.tv_time, context.getResources().getColor(R.color.white));
            }else if(item.getStatus() == 2){
                helper.setBackgroundRes(R.id.tv_time, R.drawable.time_item_occupied);
                helper.setTextColor(R.id.tv_time, context.getResources().getColor(R.color.white));
            }else{
                helper.setBackgroundRes(R.id.tv_time, R.drawable.time_item_normal);
                helper.setTextColor(R.id.tv_time, context.getResources().getColor(R.color.select_date_time_green));
            }
        }

    }

}
