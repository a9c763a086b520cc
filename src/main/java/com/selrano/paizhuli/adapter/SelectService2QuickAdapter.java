package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.SelectServiceItem;

import java.util.List;

/**
 * Lists services in two tiers with selection highlighting. Type 1 rows show an icon, looked up in
 * MyConstant.serviceImgMap by the item's id, plus the name; type 2 rows show the name only.
 */
public class SelectService2QuickAdapter extends BaseMultiItemQuickAdapter<SelectServiceItem, BaseViewHolder> {

    public SelectService2QuickAdapter(Context context, List alls) {
        super(alls);
        addItemType(1, R.layout.select_service_item1);
        addItemType(2, R.layout.select_service_item2);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectServiceItem item) {
        switch (helper.getItemViewType()){
            case 1:
                helper.setImageResource(R.id.iv_service_img, MyConstant.serviceImgMap.get(item.getId()));
                helper.setText(R.id.tv_service_name, item.getName());
                // The "all" label in the type 1 layout is hidden on every bind.
                helper.setVisible(R.id.tv_service_all, false);
                // Selected type 1 panels get the blue background and the others grey. Both
                // branches set a background, so a recycled row never keeps a previous row's
                // highlight.
                if(item.isSelected()){
                    helper.setBackgroundRes(R.id.ll_panel, R.drawable.item_touch_blue_bg);
                }else{
                    helper.setBackgroundRes(R.id.ll_panel, R.drawable.item_touch_grey_bg);
                }
                break;
            case 2:
                helper.setText(R.id.tv_service_name, item.getName());
                // Type 2 names switch between the blue and white backgrounds on the same selection
                // flag.
                if(item.isSelected()){
                    helper.setBackgroundRes(R.id.tv_service_name, R.drawable.item_touch_blue_bg);
                }else{
                    helper.setBackgroundRes(R.id.tv_service_name, R.drawable.item_touch_white_bg);
                }
                break;
        }

    }
}
