/*
 * Binds each stored-wine item to a row with its name, description, quantity, and a validity text
 * derived by comparing its expiry date with the current date.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtStorageWineItem;
import com.selrano.paizhuli.util.MyDateUtil;

import java.util.List;

import org.feezu.liuli.timeselector.Utils.DateUtil;

public class BusiStorageWineDetailsItemAdapter extends BaseQuickAdapter<FrtStorageWineItem, BaseViewHolder> {

    private Context context;

    public BusiStorageWineDetailsItemAdapter(Context context, List<FrtStorageWineItem> data) {
        super(R.layout.busi_storage_wine_item, data);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, FrtStorageWineItem item) {

        // A null description is shown as an empty string rather than passed to the view.
        helper.setText(R.id.tv_item_goods_name, item.getName())
                .setText(R.id.tv_item_goods_unit, item.getDescribe() == null ? "" : item.getDescribe());
        // The quantity is prefixed with x; for example, 3 shows as x3.
        helper.setText(R.id.tv_item_goods_num, "x" + item.getNum());
        int result = 0;


        // A null expiry date is forced to 2 so it takes the permanently-valid branch below.
        if (item.getExpiryDate() == null) {
            result = 2;
        } else {
            // Both dates are compared with the yyyy-MM-dd pattern, and the returned code selects
            // the text.
            result = MyDateUtil.compare_date(MyDateUtil.formatDateTime(item.getExpiryDate()), MyDateUtil.getDateTime(), "yyyy-MM-dd");
        }

        // Codes above 1 show permanently valid, 1 shows the expiry day, -1 shows expired, and
        // anything else, such as 0, shows valid for the day.
        if (result > 1) {
            helper.setText(R.id.tv_item_goods_effective_date, "永久有效");
        } else if (result == 1) {
            helper.setText(R.id.tv_item_goods_effective_date, "" + DateUtil.format(item.getExpiryDate(), "yyyy-MM-dd"));
        } else if (result == -1) {
            helper.setText(R.id.tv_item_goods_effective_date, "已过期");
        } else {
            helper.setText(R.id.tv_item_goods_effective_date, "当天有效");
        }
    }
}
