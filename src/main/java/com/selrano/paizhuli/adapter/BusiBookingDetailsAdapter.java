/*
 * Sets up a list of business orders on the busi_booking_item layout; convert binds nothing, so
 * each row shows the layout as inflated.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtBusiOrder;

import java.util.List;

public class BusiBookingDetailsAdapter extends BaseQuickAdapter<FrtBusiOrder,BaseViewHolder> {

    /**
     * The activity argument is not stored.
     */
    public BusiBookingDetailsAdapter(Activity mActivity, List<FrtBusiOrder> dataList) {
        super(R.layout.busi_booking_item,dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtBusiOrder item) {

    }

}
