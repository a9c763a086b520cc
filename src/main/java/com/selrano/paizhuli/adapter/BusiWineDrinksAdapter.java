/*
 * Binds a goods entry to a selectable list row showing its name, description, price, current
 * quantity and cover image. The quantity decides whether the subtract button is active. Both
 * quantity buttons carry the goods id as a tag, so a child click handler on the adapter can tell
 * which goods was tapped. The cover loads asynchronously through PicassoUtil, with placeholder and
 * failure images.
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

public class BusiWineDrinksAdapter extends BaseQuickAdapter<FrtGoodsInfo, BaseViewHolder> {
    private Activity activity;
    private MyApplication myApplication;
    public BusiWineDrinksAdapter(Activity mActivity, List<FrtGoodsInfo> data) {
        super(R.layout.busi_select_goods_item, data);
        activity = mActivity;
        myApplication = (MyApplication)mActivity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtGoodsInfo item) {
        helper.setText(R.id.tv_goods_name, item.getName())
                .setText(R.id.tv_goods_describe, item.getDescribe())
                .setText(R.id.tv_price, "¥" + item.getSellPrice());
        // A null quantity is displayed as "1".
        helper.setText(R.id.tv_current_num, item.getNum()==null? 1+"" : item.getNum() + "");

        // Subtract is registered for clicks only when quantity is above 1. For example, num 3 gets
        // the normal icon and a click listener, while num 1 or null gets the disabled icon and no
        // listener.
        if (item.getNum() != null) {
            if (item.getNum().intValue() > 1) {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub);
                helper.addOnClickListener(R.id.ibtn_subtract);
            } else {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub_disable);
            }
        } else {
            helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub_disable);
        }
        // Add and the cart area are always clickable, whatever the quantity.
        helper.addOnClickListener(R.id.ibtn_add)
                .addOnClickListener(R.id.layout_cart);
        // Tags hold the goods id, so click handling does not depend on the row position.
        helper.setTag(R.id.ibtn_subtract, item.getId());
        helper.setTag(R.id.ibtn_add, item.getId());
        ImageView imageView = (ImageView) helper.getView(R.id.iv_image);
        // A null cover is replaced by an empty string before the URL is built. The placeholder
        // shows while loading, and the failure image shows if the load fails.
        PicassoUtil
                .getPicasso(mContext)
                .load(PicassoUtil.getImageUrl(item.getCover() == null ? ""
                        : item.getCover()))
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture_failed).into(imageView);
    }
}
