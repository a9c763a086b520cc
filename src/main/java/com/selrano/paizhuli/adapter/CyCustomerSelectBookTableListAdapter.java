/*
 * Binds booked-table orders to list rows, showing "tableType-tableName", the booking day as
 * yyyy-MM-dd, and a label chosen from the order's catering type code.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtBusiOrder;
import com.selrano.paizhuli.util.MyDateUtil;

import java.util.List;

public class CyCustomerSelectBookTableListAdapter extends BaseQuickAdapter<FrtBusiOrder, BaseViewHolder> {

    private Activity activity;
    private MyApplication app;

    public CyCustomerSelectBookTableListAdapter(Activity mActivity, List<FrtBusiOrder> data) {
        super(R.layout.cy_customer_select_book_table_list_item, data);
        this.activity = mActivity;
        this.app = (MyApplication) mActivity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtBusiOrder item) {
            // Both getTableType() and getTableInfo() must be non-null here, or the row fails to
            // bind.
            helper.setText(R.id.tv_booking_table_name,item.getTableType().getName()+"-"+item.getTableInfo().getName());
            helper.setText(R.id.tv_booking_table_date, MyDateUtil.getStrDate(item.getBookDay(), "yyyy-MM-dd"));
            String cateringtype = "";
            // cateringType is parsed as an integer, so null or non-numeric text throws
            // NumberFormatException. Codes 1, 2 and 3 get their own labels, and any other number
            // such as 0 or 7 falls to the default label.
            switch (Integer.valueOf(Integer.parseInt(item.getCateringType()))) {
                case 1: {
                    cateringtype = "中餐";
                    break;
                }
                case 2: {
                    cateringtype = "晚餐";
                    break;
                }
                case 3: {
                    cateringtype = "品茶";
                    break;
                }
                default: {
                    cateringtype = "所有";
                    break;
                }
            }
        helper.setText(R.id.tv_booking_dishes_category,cateringtype);
    }


}
