/*
 * Renders a mixed grid of day headers and hour cells for picking a date and time.
 * BaseMultiItemQuickAdapter picks layout 1 or 2 from each TimeItemBean's item type.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.TimeItemBean;

import java.util.List;

public class SelectDateTime2Adapter extends BaseMultiItemQuickAdapter<TimeItemBean, BaseViewHolder>{

    public SelectDateTime2Adapter(Context context, List alls) {
        super(alls);
        addItemType(1, R.layout.select_data_time2_item);
        addItemType(2, R.layout.select_data_time2_item2);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeItemBean item) {
        // Type 1 is an hour cell. Type 2 is a day header showing the week and day strings from the
        // item's day bean. Other types get no binding.
        switch (helper.getItemViewType()){
            case 1:
                helper.setText(R.id.tv_time, item.getHourStr());
                // Selection wins over status: a selected cell is drawn selected whatever its
                // status. Otherwise status 1 is drawn disabled, status 2 occupied, and any other
                // value in the normal style with green text. Every branch sets both background and
                // color, so recycled cells keep no old style.
                if(item.getSelected() == 1){
                    helper.setBackgroundRes(R.id.tv_time, R.drawable.time2_item_selected);
                    helper.setTextColor(R.id.tv_time, mContext.getResources().getColor(R.color.white));
                }else{
                    if(item.getStatus() == 1){
                        helper.setBackgroundRes(R.id.tv_time, R.drawable.time2_item_disable);
                        helper.setTextColor(R.id.tv_time, mContext.getResources().getColor(R.color.white));
                    }else if(item.getStatus() == 2){
                        helper.setBackgroundRes(R.id.tv_time, R.drawable.time2_item_occupied);
                        helper.setTextColor(R.id.tv_time, mContext.getResources().getColor(R.color.white));
                    }else{
                        helper.setBackgroundRes(R.id.tv_time, R.drawable.time2_item_normal);
                        helper.setTextColor(R.id.tv_time, mContext.getResources().getColor(R.color.select_date_time_green));
                    }
                }
                break;
            case 2:
                helper.setText(R.id.tv_week, item.getDayItemBean().getWeekStr());
                helper.setText(R.id.tv_day, item.getDayItemBean().getDayStr());
                break;
        }

    }

}
