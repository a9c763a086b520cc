/*
 * Binds each goods entry to a busi_dishes_item row, showing its name and loading its cover through
 * Picasso into the dish picture view.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class BusiDishesAdapter extends BaseQuickAdapter<FrtGoodsInfo,BaseViewHolder>{

    private Activity activity;

    private MyApplication app;

    public BusiDishesAdapter(Activity mActivity, List<FrtGoodsInfo> list){
        super(R.layout.busi_dishes_item,list);
        this.activity = mActivity;
        app = (MyApplication) this.activity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtGoodsInfo item) {

        // Only the name and cover are read from the entry; no price or quantity is shown in this
        // row.
        helper.setText(R.id.tv_dishes_name, item.getName());

        ImageView ivShow = helper.getView(R.id.iv_dishes_pic);
        // A null cover is passed as an empty string; the placeholder shows while loading and the
        // failure image if the load fails.
        PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getCover() == null ? "" : item.getCover()))
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture_failed).into(ivShow);
    }
}
