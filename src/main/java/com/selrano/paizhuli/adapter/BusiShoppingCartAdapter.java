/*
 * Binds each cart line to a row that holds two layouts, one for a package and one for a single
 * goods item, and shows only the one matching the item's type. Both branches fill name,
 * description, price and quantity, register the add, subtract, choose and delete buttons as child
 * clicks for the adapter's listener, and load a cover image. For a package, the row also reads the
 * package's contents from the package map of the hosting BusiShoppingCartActivity and inflates one
 * sub-row per contained goods item. The adapter therefore has to be created with that activity,
 * and the map has to hold every package id in the list.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiShoppingCartActivity;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class BusiShoppingCartAdapter extends BaseQuickAdapter<FrtGoodsInfo, BaseViewHolder> {

    private Activity activity;
    private MyApplication application;

    public BusiShoppingCartAdapter(Activity mActivity, List<FrtGoodsInfo> data) {
        super(R.layout.busi_shopping_cart_goods_item, data);
        this.activity = mActivity;
        application = (MyApplication) mActivity.getApplication();
    }

    /**
     * Hold the sub-row views built for the package currently being bound; they are overwritten on
     * each package row and read only within that loop.
     */
    private View[] subItemViews = null;
    private int subItemViewId = 0;

    @Override
    protected void convert(BaseViewHolder helper, FrtGoodsInfo item) {

        // Type 0 marks a package; any other type takes the single-goods layout. Both layouts live
        // in one row view, so each branch hides the other.
        if (Integer.valueOf(item.getType().intValue()) == 0) { // 用于套餐

            helper.setVisible(R.id.layout_cart_item, false);
            helper.setVisible(R.id.layout_item_package_info, true);
            // The price string is parsed and printed as a double, so "12" shows as ¥12.0; a price
            // that is not numeric throws here.
            helper.setText(R.id.package_tv_goods_name, item.getName())
                    .setText(R.id.package_tv_goods_describe, item.getDescribe())
                    .setText(R.id.package_tv_price, "¥" + Double.parseDouble(item.getSellPrice()))
                    .setText(R.id.package_tv_current_num, item.getNum() + "");

            // Subtract gets the active icon and a click registration only above a quantity of one;
            // at one or less, the disabled icon is shown and no listener is added in this call.
            if (item.getNum().intValue() > 1) {
                helper.setImageResource(R.id.package_ibtn_subtract, R.mipmap.ic_busi_sub);
                helper.addOnClickListener(R.id.package_ibtn_subtract);

            } else {
                helper.setImageResource(R.id.package_ibtn_subtract, R.mipmap.ic_busi_sub_disable);
            }

            helper.addOnClickListener(R.id.package_ibtn_add)
                    .addOnClickListener(R.id.package_ck_item_chose);

            // The checked state is set in both directions so a recycled row does not keep another
            // item's state.
            if (item.isChoosed()) {
                helper.setChecked(R.id.package_ck_item_chose, true);
            } else {
                helper.setChecked(R.id.package_ck_item_chose, false);
            }

            // The delete button is visible only in edit mode and is then registered for child
            // clicks.
            if (item.isEditShow()) {
                helper.setVisible(R.id.package_btn_delete, true)
                        .addOnClickListener(R.id.package_btn_delete);
            } else {
                helper.setVisible(R.id.package_btn_delete, false);

            }


            // The id becomes a map key by string concatenation; the trim applies to the empty
            // literal, not to the id. A package id missing from the map makes get return null, and
            // the call throws here.
            List<FrtGoodsInfo> goodsInfos = ((BusiShoppingCartActivity) activity).mapFrtPackageInfo.get(item.getId() + "".trim()).getGoodsInfos();

            LinearLayout layout = helper.getView(R.id.layout);
            // Sub-rows are rebuilt on each bind; without clearing first, a recycled row would
            // append the new contents after the old ones.
            layout.removeAllViews();

            if (goodsInfos != null && goodsInfos.size() > 0) {
                for (int i = 0; i < goodsInfos.size(); i++) {
                    FrtGoodsInfo subItem = goodsInfos.get(i);

                    subItemViews = new View[goodsInfos.size()];

                    // Inflated with a null parent, so the sub-row is attached only when it is
                    // added to the layout below.
                    subItemViews[i] = activity.getLayoutInflater().inflate(R.layout.busi_select_package_item_sub, null);
                    TextView tvPackageName = (TextView) subItemViews[i].findViewById(R.id.tv_package_name);
                    tvPackageName.setText(subItem.getName());

                    TextView tvPackageDesc = (TextView) subItemViews[i].findViewById(R.id.tv_package_desc);
                    tvPackageDesc.setText(subItem.getDescribe());

                    TextView tvPackageNum = (TextView) subItemViews[i].findViewById(R.id.tv_package_num);
                    tvPackageNum.setText(subItem.getNum() + "");

                    TextView tvPackagePrice = (TextView) subItemViews[i].findViewById(R.id.tv_package_price);
                    // Sub-item prices are formatted through ToolsUtil.doubleTrans2, while the
                    // package price above is printed as a plain double.
                    tvPackagePrice.setText("¥" + ToolsUtil.doubleTrans2(Double.parseDouble(subItem.getSellPrice())));

                    subItemViewId = i;

                    // Each sub-row's view id is its index within the package, starting at 0.
                    subItemViews[i].setId(subItemViewId);

                    layout.addView(subItemViews[i]);
                }
            }

            ImageView ivCover = helper.getView(R.id.package_iv_image);
            PicassoUtil.getPicasso(mContext)
                    .load(PicassoUtil.getImageUrl(item.getCover() == null ? "" : item.getCover()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed)
                    .into(ivCover);

        } else { // 非套餐用的

            Log.e("2tttttttttt", item.getName() + "--" + item.getType());

            // Single goods item: its layout is shown and the package layout hidden.
            helper.setVisible(R.id.layout_cart_item, true);
            helper.setVisible(R.id.layout_item_package_info, false);

            helper.setText(R.id.tv_goods_name, item.getName())
                    .setText(R.id.tv_goods_describe, item.getDescribe())
                    .setText(R.id.tv_price, "¥" + Double.parseDouble(item.getSellPrice()))
                    .setText(R.id.tv_current_num, item.getNum() + "");

            helper.setText(R.id.tv_current_num, item.getNum() + "");
            if (item.getNum().intValue() > 1) {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub);
                helper.addOnClickListener(R.id.ibtn_subtract);

            } else {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub_disable);
            }

            helper.addOnClickListener(R.id.ibtn_add)
                    .addOnClickListener(R.id.ck_item_chose);
            // The item id is stored as a tag on the add and subtract buttons, where a click
            // handler can read which goods item to change.
            helper.setTag(R.id.ibtn_subtract, item.getId())
                    .setTag(R.id.ibtn_add, item.getId());

            ImageView ivCover = helper.getView(R.id.iv_image);

            // As in the package branch, delete visibility and the checkbox are set in both
            // directions for recycled rows.
            if (item.isEditShow()) {
                helper.setVisible(R.id.btn_delete, true)
                        .addOnClickListener(R.id.btn_delete);
            } else {
                helper.setVisible(R.id.btn_delete, false);
            }

            if (item.isChoosed()) {
                helper.setChecked(R.id.ck_item_chose, true);
            } else {
                helper.setChecked(R.id.ck_item_chose, false);
            }

            PicassoUtil.getPicasso(mContext)
                    .load(PicassoUtil.getImageUrl(item.getCover() == null ? "" : item.getCover()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed)
                    .into(ivCover);
        }
    }

    /**
     * Delegates unchanged to the base implementation.
     */
    @Override
    public void addFooterView(View footer) {
        super.addFooterView(footer);
    }

}
