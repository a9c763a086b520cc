/*
 * Lists programme entries as numbered rows, each with an optional line of items that is shown only
 * when the items text is not empty.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtProgramme;

import java.util.List;

public class BusiProgrammeAdapter extends BaseQuickAdapter<FrtProgramme, BaseViewHolder> {

    private Activity activity;
    private MyApplication application;

    public BusiProgrammeAdapter(Activity mActivity, List<FrtProgramme> data) {
        super(R.layout.busi_programme_item, data);
        this.activity = mActivity;
        application = (MyApplication) mActivity.getApplication();
    }


    @Override
    protected void convert(BaseViewHolder helper, FrtProgramme item) {

        // The expression is evaluated left to right, so the position is incremented as a number
        // before any joining: position 0 yields "1、" followed by the name.
        helper.setText(R.id.tv_programme_name, helper.getAdapterPosition() + 1 + "、" + item.getName());

        // Only an exactly empty string hides the items line; a null value takes this branch and is
        // set as the text.
        if (!"".equals(item.getItems())) {
            helper.setText(R.id.tv_programme_items, item.getItems());
            helper.setVisible(R.id.tv_programme_items, true);
        } else {
            // Views are recycled, so the branch above makes this view visible again for a row
            // with items that reuses a hidden view.
            helper.setVisible(R.id.tv_programme_items, false);
        }

    }

}
