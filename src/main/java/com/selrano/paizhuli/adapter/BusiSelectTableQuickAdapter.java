/*
 * Binds a mixed list for choosing a table. Rows of view type 1 are headings naming a table type;
 * rows of type 2 are the tables themselves, drawn with a blue background when selected and white
 * otherwise. Each type is registered with its own layout in the constructor, and the library picks
 * the layout from each row's item type.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.SelectTableItem;

import java.util.List;

public class BusiSelectTableQuickAdapter extends BaseMultiItemQuickAdapter<SelectTableItem, BaseViewHolder> {

    public BusiSelectTableQuickAdapter(Context context, List data) {
        super(data);
        addItemType(1, R.layout.select_table_item1);
        addItemType(2, R.layout.select_table_item2);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectTableItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                // Heading rows reach the type name through the table they carry.
                helper.setText(R.id.tv_table_name, item.getTableInfo().getTableType().getName());
                break;
            case 2:
                helper.setText(R.id.tv_table_name, item.getTableInfo().getName());
                // Recycled cells may carry a blue background from an earlier item, so the
                // selection check below always sets one of the two backgrounds.
                helper.setBackgroundRes(R.id.tv_table_name, R.drawable.item_touch_white_bg);
                if (item.isSelected()) {
                    helper.setBackgroundRes(R.id.tv_table_name, R.drawable.item_touch_blue_bg);
                } else {
                    helper.setBackgroundRes(R.id.tv_table_name, R.drawable.item_touch_white_bg);
                }
                break;
        }
    }
}
