/*
 * Binds each refund record to a row showing its refund id, refund time, table, original order id
 * and refunded amount. Each value is rendered through Html.fromHtml, so the label keeps the
 * layout's colour while the value is black, or orange for the amount.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.OrderRefundList;

import java.text.SimpleDateFormat;
import java.util.List;

public class BusiMyBooking_BackAdapter extends BaseQuickAdapter<OrderRefundList, BaseViewHolder> {

    SimpleDateFormat dateFormat = null;
    private Activity activity;

    public BusiMyBooking_BackAdapter(Activity activity, List<OrderRefundList> data) {
        super(R.layout.busi_booking_back_item, data);
        this.activity = activity;
    }


    @Override
    protected void convert(BaseViewHolder holder, OrderRefundList item) {

        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        holder.setText(R.id.tv_book_serial_num_title, Html.fromHtml("退货流水号:  <font color= 'black'>" + item.getId() + "</font>"));

        // The refund time is shown as the record's own string, without any date formatting.
        holder.setText(R.id.tv_book_serial_number, item.getRefundTime());

        // Table type and table name are joined with a dash inside the black span; for example,
        // type "A" and name "3" show as A-3.
        holder.setText(R.id.tv_shop_name, Html.fromHtml("桌台:  <font color= 'black'>" + item.getTableTypeName() + "-" + item.getTableName() + "</font>"))
                .setText(R.id.tv_book_date, Html.fromHtml("订单号:  <font color= 'black'>" + item.getOrderId() + "</font>"));

        holder.setText(R.id.tv_book_table_type, Html.fromHtml("退款金额:  <font color= '#fcbe5f'>" + item.getRefundMoney() + "</font>"));
    }

}
