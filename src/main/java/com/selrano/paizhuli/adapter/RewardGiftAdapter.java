/*
 * Binds each gift in a list to one reward row, showing only its price as formatted by
 * ToolsUtil.doubleTrans, with a yuan sign before it and 元 after it.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtGift;
import com.selrano.paizhuli.util.ToolsUtil;

import java.util.List;

public class RewardGiftAdapter extends BaseQuickAdapter<FrtGift, BaseViewHolder> {

    public RewardGiftAdapter(Context context, List<FrtGift> alls) {
        super(R.layout.reward_tip_item, alls);
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtGift item) {
        String priceStr = ToolsUtil.doubleTrans(item.getGiftPrice());
        helper.setText(R.id.tv_gift_price, "¥"+priceStr+"元");

    }

}
