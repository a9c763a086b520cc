/*
 * Binds each business to a busi_list_item row, showing its name, its address, a rating bar and a
 * cover image loaded through Picasso.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtBusinessInfo;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

/**
 * 商家列表内容Adapter
 */
public class BusiListAdapter extends BaseQuickAdapter<FrtBusinessInfo,BaseViewHolder> {

    private Activity activity;

    public BusiListAdapter(Activity activity, List<FrtBusinessInfo> list) {
        super(R.layout.busi_list_item, list);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtBusinessInfo item) {

        // A business with no level is shown with a rating of 5; otherwise its level is passed
        // straight to the rating bar.
        helper.setText(R.id.tv_busi_name, item.getName())
                .setText(R.id.tv_busi_address, item.getAddress())
                .setRating(R.id.ratingBar, item.getLevel() == null ? 5f : item.getLevel());

        ImageView ivShowImg = helper.getView(R.id.iv_show_img);
        // A null cover becomes an empty string before the URL is built; the default picture shows
        // while loading and the failed-picture image if the load fails.
        PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getCover() == null ? "" : item.getCover()))
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture_failed).into(ivShowImg);
    }


}
