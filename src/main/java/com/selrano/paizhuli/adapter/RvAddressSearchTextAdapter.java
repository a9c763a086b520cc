/*
 * Fills each address search result row with the entry's title and snippet text, using the
 * search_address_item layout.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.AddressSearchTextEntity;

import java.util.List;

public class RvAddressSearchTextAdapter extends BaseQuickAdapter<AddressSearchTextEntity, BaseViewHolder> {
    private Activity activity;

    public RvAddressSearchTextAdapter(Activity mActivity, List<AddressSearchTextEntity> data) {
        super(R.layout.search_address_item, data);
        activity = mActivity;
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressSearchTextEntity item) {
        // Both values are set straight from the entity on every bind, so a recycled row always
        // shows the current entry's text.
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_snippet, item.getSnippet());
    }


}
