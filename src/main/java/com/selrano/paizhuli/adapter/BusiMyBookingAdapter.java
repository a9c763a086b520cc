/*
 * Binds each booking order to one list row: creation time and id, shop name, the table the order
 * is for, the kind of booking, and a coloured status badge. For every bound row, convert first
 * chooses between a direct-to-table order (no table booking id) and a table booking. Within each
 * of those it chooses between catering businesses and others, then maps the status code to a label
 * and colour. The Activity supplies the colour resources, and the date formatter is built on first
 * use and then shared by all rows.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtBusiOrder;
import com.selrano.paizhuli.util.MyDateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class BusiMyBookingAdapter extends BaseQuickAdapter<FrtBusiOrder, BaseViewHolder> {

    private Activity activity;
    /**
     * Indexed by the order's catering type parsed as an int: 1 lunch, 2 dinner, 3 tea, 0 blank. A
     * catering type that is not a decimal number from 0 to 3 throws while binding.
     */
    private String[] mealTypeNames = {"", "中餐", "晚餐", "品茶"}; // 0-无,1-中，2-晚，3-茶

    /**
     * Created lazily in convert and reused for every later row, so the pattern is built once per
     * adapter.
     */
    SimpleDateFormat dateFormat = null;

    public BusiMyBookingAdapter(Activity activity, List<FrtBusiOrder> data) {
        super(R.layout.busi_booking_item, data);
        this.activity = activity;
    }


    @Override
    protected void convert(BaseViewHolder holder, FrtBusiOrder item) {

        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        // The serial-number view carries the creation time formatted to the second; the id goes
        // into the title view beside it.
        holder.setText(R.id.tv_book_serial_number, dateFormat.format(item.getCreateDate()) + "");

        holder.setText(R.id.tv_book_serial_num_title, "预定流水号:" + item.getId());
        // A null table booking id marks an order sent straight to a table, labelled as delivered
        // to the table. Otherwise the row describes a reserved table and its booking date.
        if (item.getTableBookId() == null) {
            // The constant is turned into a string with + "" because the business type is compared
            // as a String through equals.
            if (item.getBusinessInfo().getBusiType().equals(MyConstant.BUSI_TYPE.BUSI_CATERING + "")) {
                holder.setText(R.id.tv_shop_name, item.getBusinessInfo().getName());
            } else {
                holder.setText(R.id.tv_shop_name, item.getBusinessInfo().getName());
            }

            if (item.getBusinessInfo().getBusiType().equals(MyConstant.BUSI_TYPE.BUSI_CATERING + "")) {
                // The table type name ends with a dash so that, with the table name in the next
                // view, it reads as type-name. Catering orders are marked as adding dishes; other
                // businesses are marked as served at once.
                holder.setText(R.id.tv_book_table_type,  "送至桌台:" + item.getTableType().getName() + "-")
                        .setText(R.id.tv_book_table_no, item.getTableInfo().getName())
                        .setText(R.id.tv_book_table_date_category, "添菜");

            } else {
                holder.setText(R.id.tv_book_table_type, "送至桌台:" + item.getTableType().getName() + "-")
                        .setText(R.id.tv_book_table_no, item.getTableInfo().getName())
                        .setText(R.id.tv_book_table_date_category, "即时出品");
            }
        } else {
            if (item.getBusinessInfo().getBusiType().equals(MyConstant.BUSI_TYPE.BUSI_CATERING + "")) {
                holder.setText(R.id.tv_shop_name, item.getBusinessInfo().getName());
            } else {
                holder.setText(R.id.tv_shop_name, item.getBusinessInfo().getName());
            }

            if (item.getBusinessInfo().getBusiType().equals(MyConstant.BUSI_TYPE.BUSI_CATERING + "")) {
                // Catering bookings show the booked day plus the meal label. For example, catering
                // type "2" selects index 2 and prints the day followed by the dinner label inside
                // parentheses. Other businesses show only the day.
                holder.setText(R.id.tv_book_table_type,"预定桌台:" + item.getTableType().getName() + "-")
                        .setText(R.id.tv_book_table_no, item.getTableInfo().getName())
                        .setText(R.id.tv_book_table_date_category, "(" + MyDateUtil.getStrDate(item.getBookDay(), "yyyy-MM-dd") + " " + mealTypeNames[Integer.parseInt(item.getCateringType())] + ")");
            } else {
                holder.setText(R.id.tv_book_table_type, "预定桌台:" + item.getTableType().getName() + "-")
                        .setText(R.id.tv_book_table_no, item.getTableInfo().getName())
                        .setText(R.id.tv_book_table_date_category, "(" + MyDateUtil.getStrDate(item.getBookDay(), "yyyy-MM-dd") + ")");
            }
        }

        // The separate booking-date view is hidden for every row; the booking day, when there is
        // one, appears within the table line instead.
        holder.setVisible(R.id.tv_book_date, false);


        Log.e("Status", item.getId() + "-" + item.getStatus());


        // Status codes map to label and colour: 1 awaiting payment, 2 paid, 3 in progress, 4
        // completed, 5 all served, 8 cancelled, 9 refunded. Comparing with the literal first means
        // a null status falls through to the unknown case without throwing.
        if ("1".equals(item.getStatus())) {
            holder
                    .setText(R.id.tv_book_status, "待付款")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.busiColorPrimaryDark));
        } else if ("2".equals(item.getStatus())) {
            holder
                    .setText(R.id.tv_book_status, "已付款")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_2));
        } else if ("3".equals(item.getStatus())) {
            holder
                    .setText(R.id.tv_book_status, "进行中")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_3));
        } else if ("4".equals(item.getStatus())) {
            holder
                    .setText(R.id.tv_book_status, "已完成")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_4));
        } else if ("5".equals(item.getStatus())) {
            holder
                    .setText(R.id.tv_book_status, "已上齐")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_5));
        } else if ("8".equals(item.getStatus())) {
            holder
                    .setText(R.id.tv_book_status, "已取消")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_8));
        } else if ("9".equals(item.getStatus())) {
            holder
                    .setText(R.id.tv_book_status, "已退款")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_9));
        } else if ("11".equals(item.getStatus())) {
            // Code 11 reuses the in-progress label and colour of code 3.
            holder
                    .setText(R.id.tv_book_status, "进行中")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_3));
        } else if ("99".equals(item.getStatus())) {
            // Code 99 reuses the completed label and colour of code 4.
            holder
                    .setText(R.id.tv_book_status, "已完成")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.order_status_4));
        } else {
            // Any other code, including null, gets a grey unknown-status badge.
            holder
                    .setText(R.id.tv_book_status, "未知状态")
                    .setBackgroundColor(R.id.tv_book_status, activity.getResources().getColor(R.color.gray));
        }
    }
}
