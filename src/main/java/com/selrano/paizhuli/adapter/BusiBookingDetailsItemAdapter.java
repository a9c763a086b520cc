/*
 * Binds booking items to rows that show either a single goods entry or a package with its
 * contained goods. convert picks the branch by item type: type "1" fills the goods section, and
 * any other type fills the package section and inflates one sub-view per contained goods item. For
 * single goods, the status decides whether a back-money link shows; tapping it serializes that row
 * with Gson and opens BusiBackMoneyParticulars. Both branches format prices and unit names the
 * same way and load cover images through Picasso.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiBackMoneyParticulars;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtBusiOrderItem;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.google.gson.Gson;

import java.util.List;

public class BusiBookingDetailsItemAdapter extends BaseQuickAdapter<FrtBusiOrderItem,BaseViewHolder> {

    /**
     * Used for Picasso loads and to start the back-money screen.
     */
    private Context context;
    /**
     * Built once from the context and reused to inflate package sub-item views.
     */
    private LayoutInflater inflater;
    private View[] itemViews = null;
    /**
     * Holds the index of the last sub-view added, which is also written into that view's id.
     */
    private int currentIndex = 0;

    /**
     * Shared across all rows and overwritten by each row with status "9" or "10". The click
     * handler uses the row it was bound with, not this field.
     */
    private FrtBusiOrderItem backMoneyItem = null;


    public BusiBookingDetailsItemAdapter(Context mActivity, List<FrtBusiOrderItem> dataList) {
        super(R.layout.busi_booking_details_item,dataList);
        this.context = mActivity;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtBusiOrderItem item) {

        // Type "1" is a single goods item; every other type is treated as a package.
        if("1".equals(item.getType())){

            // Status "9" keeps the back-money link hidden, "10" shows it, and any other status
            // hides it.
            if (item.getStatus().equals("9")) {
                backMoneyItem = item;
                helper.setVisible(R.id.ll_back_money,false);
            }else if(item.getStatus().equals("10")) {
                backMoneyItem = item;
                // Final copy of the row so the anonymous click listener can reach the entry it was
                // bound with.
                final FrtBusiOrderItem rowItem = item;
                helper.setVisible(R.id.ll_back_money,true);
                helper.getView(R.id.ll_back_money).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rowItem != null){
                            // The whole row goes to the details screen as JSON under the extra key
                            // "json".
                            String result = new Gson().toJson(rowItem);
                            Intent intent = new Intent(context,BusiBackMoneyParticulars.class);
                            intent.putExtra("json",result);
                            context.startActivity(intent);
                        }
                    }
                });
            }
          else {
                helper.setVisible(R.id.ll_back_money,false);
            }

            // Both sections are set on every bind, so a recycled row shows only the section for
            // its current item.
            helper.setVisible(R.id.layout_item_goods_info,true);
            helper.setVisible(R.id.layout_item_package_info,false);
            helper.setText(R.id.tv_item_goods_name,item.getGoodsInfo().getName());
            // The unit string is parsed as an index into ARRAY_UNIT, with null read as index 0;
            // e.g. unit "2" shows ARRAY_UNIT[2]. The sell price arrives as a string and is parsed
            // to a double before formatting.
            helper.setText(R.id.tv_item_goods_num,"x"+item.getNum())
                    .setText(R.id.tv_item_goods_unit, MyConstant.ARRAY_UNIT[Integer.parseInt(item.getGoodsInfo().getUnit() == null ? "0" : item.getGoodsInfo().getUnit())])
                    .setText(R.id.tv_item_goods_price,"¥"+ ToolsUtil.doubleTrans2(Double.parseDouble(item.getGoodsInfo().getSellPrice())));

            ImageView ivItemGoodsCover = helper.getView(R.id.iv_item_goods_cover);
            PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(item.getGoodsInfo().getCover()))
                    .placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture_failed).into(ivItemGoodsCover);
        }else{
            helper.setVisible(R.id.layout_item_goods_info,false);
            helper.setVisible(R.id.layout_item_package_info,true);
            //套餐
            helper.setText(R.id.tv_item_package_goods_name,item.getPackageInfo().getName());
            helper.setText(R.id.tv_item_package_goods_num,"x"+item.getNum())
                    .setText(R.id.tv_item_package_goods_unit,MyConstant.ARRAY_UNIT[Integer.parseInt(item.getGoodsInfo().getUnit() == null ? "0" : item.getGoodsInfo().getUnit())])
                    .setText(R.id.tv_item_package_goods_price,"¥"+ToolsUtil.doubleTrans2(item.getPackageInfo().getSellPrice()));
            ImageView ivItemPackageGoodsCover = helper.getView(R.id.iv_item_package_goods_cover);

            // Earlier sub-item views are removed before this layout is filled on every
            // bind.
            LinearLayout layoutP = helper.getView(R.id.layout);
            layoutP.removeAllViews();
            List<FrtGoodsInfo> goodsInfos = item.getPackageInfo().getGoodsInfos();
            // With no contained goods the container stays empty.
            if (goodsInfos != null && goodsInfos.size() > 0){
                for (int i = 0; i < goodsInfos.size(); i++) {
                    FrtGoodsInfo goodsInfo = goodsInfos.get(i);
                    itemViews = new View[goodsInfos.size()];
                    itemViews[i] = inflater.inflate(R.layout.busi_select_package_item_sub, null);
                    TextView tv_p_name = (TextView) itemViews[i].findViewById(R.id.tv_package_name);
                    tv_p_name.setText(goodsInfo.getName());
                    TextView tv_p_desc = (TextView) itemViews[i].findViewById(R.id.tv_package_desc);
                    tv_p_desc.setText(goodsInfo.getDescribe());
                    TextView tv_p_num = (TextView) itemViews[i].findViewById(R.id.tv_package_num);
                    // Quantity followed by the unit name, with the same null-to-index-0 rule as
                    // the goods row.
                    tv_p_num.setText(goodsInfo.getNum()+"" + MyConstant.ARRAY_UNIT[Integer.parseInt(goodsInfo.getUnit() == null ? "0" : goodsInfo.getUnit())]);
                    TextView tv_p_price = (TextView) itemViews[i].findViewById(R.id.tv_package_price);
                    tv_p_price.setText("¥" + ToolsUtil.doubleTrans2(Double.parseDouble(goodsInfo.getSellPrice())));
                    currentIndex = i;
                    // Each sub-view gets its position in the package as its id, so the third
                    // contained item has id 2.
                    itemViews[i].setId(currentIndex);
                    layoutP.addView(itemViews[i]);
                }
            }

            // A null package cover becomes an empty string before the image URL is built.
            PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(item.getPackageInfo().getCover() == null ? "" : item.getPackageInfo().getCover()))
                    .placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture_failed).into(ivItemPackageGoodsCover);
        }

    }

}
