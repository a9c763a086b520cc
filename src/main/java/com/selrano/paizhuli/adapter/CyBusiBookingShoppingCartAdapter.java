/*
 * Renders shopping cart rows where each entry is either a package or a single goods item,
 * switching between two sub-layouts inside the same row view. Package rows look up their contained
 * goods in the hosting CyBusiBookingSettleAccountActivity's mapFrtPackageInfo, keyed by the entry
 * id as text. One sub row per contained goods is then inflated into a container that is cleared on
 * each bind. Both kinds show a check box from isChoosed, a delete button only while isEditShow is
 * true, and a subtract button active only above quantity 1. The adapter must therefore be built
 * with that activity, whose map must hold every package id in the cart.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.CyBusiBookingSettleAccountActivity;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

/**
 * Title: 购物车列表显示
 */
public class CyBusiBookingShoppingCartAdapter extends BaseQuickAdapter<FrtGoodsInfo, BaseViewHolder> {
    /**
     * For package rows this must be a CyBusiBookingSettleAccountActivity, because convert casts it
     * to read the package map. It also supplies the layout inflater for sub rows.
     */
    private Activity activity;
    /**
     * Holds the sub-row views of the package most recently bound; every package bind overwrites
     * it.
     */
    private View[] subViews = null;
    /**
     * Index of the last sub row given an id; like subViews, it is shared by all binds.
     */
    private int currentIndex = 0;
    private MyApplication myApplication;
    public CyBusiBookingShoppingCartAdapter(Activity mActivity, List<FrtGoodsInfo> data) {
        super(R.layout.busi_shopping_cart_goods_item, data);
        activity = mActivity;
        myApplication = (MyApplication)mActivity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, final FrtGoodsInfo item) {
        // Type "0", parsed as an integer, marks a package; any other numeric type is a single
        // goods row. Both branches set the visibility of both sub-layouts because the row view is
        // reused for either kind.
        if(Integer.valueOf(item.getType()) == 0) {
            helper.setVisible(R.id.layout_cart_item, false);
            helper.setVisible(R.id.layout_item_package_info, true);
            // Unlike the goods list adapters, num is not null-checked here, so each cart entry
            // needs a quantity. The price text is the parsed double, so "30" shows as "¥30.0".
            helper.setText(R.id.package_tv_goods_name, item.getName())
                    .setText(R.id.package_tv_goods_describe, item.getDescribe())
                    .setText(R.id.package_tv_price, "¥" + Double.parseDouble(item.getSellPrice()))
                    .setText(R.id.package_tv_current_num, item.getNum() + "");
            // Subtract is clickable only above 1: num 2 gets the normal icon and a listener, while
            // num 1 gets the disabled icon.
            if (item.getNum().intValue() > 1) {
                helper.setImageResource(R.id.package_ibtn_subtract, R.mipmap.ic_busi_sub);
                helper.addOnClickListener(R.id.package_ibtn_subtract);
            } else {
                helper.setImageResource(R.id.package_ibtn_subtract, R.mipmap.ic_busi_sub_disable);
            }
            helper.addOnClickListener(R.id.package_ibtn_add)
                    .addOnClickListener(R.id.package_ck_item_chose);

            // 选择事件
            if(item.isChoosed()) {
                // The check box is set explicitly either way so a reused row does not keep another
                // entry's checked state.
                helper.setChecked(R.id.package_ck_item_chose, true);
            } else {
                helper.setChecked(R.id.package_ck_item_chose, false);
            }

            // The delete button appears and becomes clickable only while the entry is in edit
            // mode.
            if (item.isEditShow()) {
                helper.setVisible(R.id.package_btn_delete,true)
                        .addOnClickListener(R.id.package_btn_delete);
            } else {
                helper.setVisible(R.id.package_btn_delete,false);
            }
            // The key is the id as text, so entry id 12 is looked up under "12". The map must
            // contain that key, or getGoodsInfos is called on a missing entry.
            List<FrtGoodsInfo> frtGoodsInfoSubList = ((CyBusiBookingSettleAccountActivity)activity).mapFrtPackageInfo.get(item.getId() + "".trim()).getGoodsInfos();

            LinearLayout layout = (LinearLayout)helper.getView(R.id.layout);
            // Cleared first because a reused row view would otherwise still hold the sub rows of
            // the package it showed before.
            layout.removeAllViews();
            if (frtGoodsInfoSubList != null && frtGoodsInfoSubList.size()>0){
                // 将套餐子项显示到列表项
                for (int subIndex = 0; subIndex < frtGoodsInfoSubList.size(); subIndex++) {
                    FrtGoodsInfo subGoods = frtGoodsInfoSubList.get(subIndex);
                    subViews = new View[frtGoodsInfoSubList.size()];
                    // Each contained goods gets its own inflated sub row with name, description,
                    // count and its unit sell price formatted by ToolsUtil.doubleTrans2. The price
                    // is not multiplied by the count.
                    subViews[subIndex] = activity.getLayoutInflater().inflate(
                            R.layout.busi_select_package_item_sub, null);
                    ((TextView) subViews[subIndex].findViewById(R.id.tv_package_name)).setText(subGoods.getName());
                    ((TextView) subViews[subIndex].findViewById(R.id.tv_package_desc)).setText(subGoods.getDescribe());
                    ((TextView) subViews[subIndex].findViewById(R.id.tv_package_num)).setText(subGoods.getNum() + "");
                    ((TextView) subViews[subIndex].findViewById(R.id.tv_package_price)).setText("¥" + ToolsUtil.doubleTrans2(Double.valueOf(Double.parseDouble(subGoods.getSellPrice()))));
                    // 以序号作为子视图的 id
                    currentIndex = subIndex;
                    // Sub rows receive ids 0, 1, 2 and so on by their position within the package.
                    subViews[subIndex].setId(currentIndex);

                    // 增加视图
                    layout.addView(subViews[subIndex]);
                }
            }

            ImageView imageView = (ImageView) helper.getView(R.id.package_iv_image);
            PicassoUtil
                    .getPicasso(mContext)
                    .load(PicassoUtil.getImageUrl(item.getCover() == null ? ""
                            : item.getCover()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed).into(imageView);

        } else {
            // Single goods row: the package sub-layout is hidden, and the goods fields are filled
            // in the same way as in the package branch.
            helper.setVisible(R.id.layout_cart_item, true);
            helper.setVisible(R.id.layout_item_package_info, false);
            helper.setText(R.id.tv_goods_name, item.getName())
                    .setText(R.id.tv_goods_describe, item.getDescribe())
                    .setText(R.id.tv_price, "¥" + Double.parseDouble(item.getSellPrice()))
                    .setText(R.id.tv_current_num, item.getNum() + "");
            helper.setText(R.id.tv_current_num, item.getNum() + "");

            // Same rule as for packages: the subtract click is registered only for quantities
            // above 1.
            if (item.getNum().intValue() > 1) {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub);
                helper.addOnClickListener(R.id.ibtn_subtract);
            } else {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub_disable);
            }
            helper.addOnClickListener(R.id.ibtn_add)
                    .addOnClickListener(R.id.ck_item_chose);
            // Only single goods rows tag their quantity buttons with the goods id.
            helper.setTag(R.id.ibtn_subtract, item.getId());
            helper.setTag(R.id.ibtn_add, item.getId());
            ImageView imageView = (ImageView) helper.getView(R.id.iv_image);
            // 删除按钮
            if (item.isEditShow()) {
                // Delete is shown and clickable only in edit mode and is hidden otherwise, so
                // reused rows reset correctly.
                helper.setVisible(R.id.btn_delete,true)
                        .addOnClickListener(R.id.btn_delete);
            } else {
                helper.setVisible(R.id.btn_delete,false);
            }

            // Checked state mirrors isChoosed on every bind.
            if(item.isChoosed()){
                helper.setChecked(R.id.ck_item_chose, true);
            }else{
                helper.setChecked(R.id.ck_item_chose, false);
            }

            // A null cover becomes an empty string for the URL, with placeholder and failure
            // images around the load.
            PicassoUtil
                    .getPicasso(mContext)
                    .load(PicassoUtil.getImageUrl(item.getCover() == null ? ""
                            : item.getCover()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed).into(imageView);
        }
    }

    /**
     * Only passes the footer to the base adapter.
     */
    @Override
    public void addFooterView(View footer) {
        super.addFooterView(footer);
    }
}
