/*
 * Uses the same two row types and layouts as SelectService2QuickAdapter but binds only the icon
 * and name, with no selection styling. Type 1 rows get their icon from MyConstant.serviceImgMap by
 * item id; type 2 rows get only the name.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.SelectServiceItem;

import java.util.List;

public class SelectServiceQuickAdapter extends BaseMultiItemQuickAdapter<SelectServiceItem, BaseViewHolder> {



    public SelectServiceQuickAdapter(Context context, List alls) {
        super(alls);
        addItemType(1, R.layout.select_service_item1);
        addItemType(2, R.layout.select_service_item2);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectServiceItem item) {
        // Item types other than 1 and 2 get no binding.
        switch (helper.getItemViewType()){
            case 1:
                helper.setImageResource(R.id.iv_service_img, MyConstant.serviceImgMap.get(item.getId()));
                helper.setText(R.id.tv_service_name, item.getName());
                break;
            case 2:
                helper.setText(R.id.tv_service_name, item.getName());
                break;
        }

    }

}
