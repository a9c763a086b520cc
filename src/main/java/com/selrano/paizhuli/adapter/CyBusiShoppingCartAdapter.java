/*
 * Binds shopping-cart entries to list rows, with one of two layouts per entry: a package layout
 * when the entry's type is 0 and a single-goods layout otherwise. For packages, it reads the
 * contained goods from the hosting activity's mapFrtPackageInfo and inflates one sub-row for each.
 * Subtract, add, checkbox and delete taps are registered as child clicks, so the host changes num,
 * choosed or editShow on the entry and rebinds. The adapter only reflects that state. Package rows
 * assume the hosting activity is a CyBusiSettleAccountActivity.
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
import com.selrano.paizhuli.activity.CyBusiSettleAccountActivity;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class CyBusiShoppingCartAdapter extends BaseQuickAdapter<FrtGoodsInfo, BaseViewHolder> {

    private Activity activity;
    private MyApplication app;

    /**
     * Scratch values rewritten on every package bind; nothing else in this adapter reads them.
     */
    private View[] packageItemViews=null;
    private  int subViewId=0;

    public CyBusiShoppingCartAdapter(Activity mActivity, List<FrtGoodsInfo> data) {
        super(R.layout.busi_shopping_cart_goods_item, data);
        this.activity = mActivity;
        this.app = (MyApplication) mActivity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, final FrtGoodsInfo item) {
        // Type 0 selects the package layout and hides the single-goods one; every other type value
        // takes the else branch.
        if(Integer.valueOf(item.getType())==0){
            helper.setVisible(R.id.layout_cart_item,false);
            helper.setVisible(R.id.layout_item_package_info,true);
            helper.setText(R.id.package_tv_goods_name, item.getName())
                    .setText(R.id.package_tv_goods_describe, item.getDescribe())
                    .setText(R.id.package_tv_price, "¥" + Double.parseDouble(item.getSellPrice()))
                    .setText(R.id.package_tv_current_num, item.getNum() + "");
            // The subtract button gets its enabled icon and a click listener only when num is
            // above 1; at 1 it shows the disabled icon and no listener is added here.
            if (item.getNum() > 1) {
                helper.setImageResource(R.id.package_ibtn_subtract, R.mipmap.ic_busi_sub);
                helper.addOnClickListener(R.id.package_ibtn_subtract);
            } else {
                helper.setImageResource(R.id.package_ibtn_subtract, R.mipmap.ic_busi_sub_disable);
            }
            helper.addOnClickListener(R.id.package_ibtn_add)
                    .addOnClickListener(R.id.package_ck_item_chose);
            if (item.isChoosed()) {
                helper.setChecked(R.id.package_ck_item_chose, true);
            } else {
                helper.setChecked(R.id.package_ck_item_chose, false);
            }
            //判断是否是编辑状态
            if (item.isEditShow()) {
                helper.setVisible(R.id.package_btn_delete,true)
                        .addOnClickListener(R.id.package_btn_delete);
            } else {
                helper.setVisible(R.id.package_btn_delete,false);
            }
            CyBusiSettleAccountActivity cyBusiSettleAccountActivity = (CyBusiSettleAccountActivity) activity;
            // The key is the id turned into a string (the trim applies only to the empty literal);
            // the activity's map must hold an entry for it, otherwise get returns null and
            // getGoodsInfos throws.
            List<FrtGoodsInfo> goodsInfos=cyBusiSettleAccountActivity.mapFrtPackageInfo.get(item.getId()+"".trim()).getGoodsInfos();
            LinearLayout linearLayout= helper.getView(R.id.layout);
            // Holders are recycled, so sub-rows left from a previously bound package are cleared
            // before this package's goods are added.
            linearLayout.removeAllViews();
            if(goodsInfos!=null && goodsInfos.size()>0){
                for(int i=0;i<goodsInfos.size();i++){
                    FrtGoodsInfo goodsInfo=goodsInfos.get(i);
                    packageItemViews=  new View[goodsInfos.size()];
                    packageItemViews[i]= activity.getLayoutInflater().inflate(R.layout.busi_select_package_item_sub,null);
                    ((TextView)packageItemViews[i].findViewById(R.id.tv_package_name)).setText(goodsInfo.getName());
                    ((TextView)packageItemViews[i].findViewById(R.id.tv_package_desc)).setText(goodsInfo.getDescribe());
                    ((TextView)packageItemViews[i].findViewById(R.id.tv_package_num)).setText(goodsInfo.getNum()+"");
                    ((TextView)packageItemViews[i].findViewById(R.id.tv_package_price)).setText("¥"+ToolsUtil.doubleTrans2(Double.parseDouble(goodsInfo.getSellPrice())));
                    subViewId=i;
                    // Each sub-row's view id is its index within this package, so ids run 0..n-1
                    // and repeat across packages.
                    packageItemViews[i].setId(subViewId);
                    linearLayout.addView(packageItemViews[i]);
                }
            }

            ImageView iv_product = helper.getView(R.id.package_iv_image);
            // A null cover becomes an empty string before the URL is built; the placeholder shows
            // while loading and the failure image if the load fails.
            PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getCover() == null ? "" : item.getCover()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed)
                    .into(iv_product);
        }
        else{
            //设置商品数据
            helper.setVisible(R.id.layout_cart_item,true);
            helper.setVisible(R.id.layout_item_package_info,false);
            helper.setText(R.id.tv_goods_name, item.getName())
                    .setText(R.id.tv_goods_describe, item.getDescribe())
                    .setText(R.id.tv_price, "¥" + Double.parseDouble(item.getSellPrice()))
                    .setText(R.id.tv_current_num, item.getNum() + "");
            helper.setText(R.id.tv_current_num, item.getNum() + "");

            // Same rule as the package row: a quantity of 1 leaves subtract with the disabled icon
            // and no listener from this bind.
            if (item.getNum() > 1) {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub);
                helper.addOnClickListener(R.id.ibtn_subtract);
            } else {
                helper.setImageResource(R.id.ibtn_subtract, R.mipmap.ic_busi_sub_disable);
            }

            helper.addOnClickListener(R.id.ibtn_add).addOnClickListener(R.id.ck_item_chose);

            // Both quantity buttons carry the entry id as their tag, so a click handler can tell
            // which goods the tapped button belongs to.
            helper.setTag(R.id.ibtn_subtract, item.getId());
            helper.setTag(R.id.ibtn_add, item.getId());
            ImageView iv_product = helper.getView(R.id.iv_image);

            //判断是否是编辑状态
            if (item.isEditShow()) {
                helper.setVisible(R.id.btn_delete,true)
                        .addOnClickListener(R.id.btn_delete);
            } else {
                helper.setVisible(R.id.btn_delete,false);
            }


            if (item.isChoosed()) {
                helper.setChecked(R.id.ck_item_chose, true);
            } else {
                helper.setChecked(R.id.ck_item_chose, false);
            }

            PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getCover() == null ? "" : item.getCover()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed)
                    .into(iv_product);
        }

    }

    /**
     * Only delegates to the base adapter.
     */
    @Override
    public void addFooterView(View footer) {
        super.addFooterView(footer);
    }
}
