/*
 * Shows a two-level list in which package rows (type 1) and their contained goods rows (type 2)
 * each get their own layout. Items must be BusiWinePackageItem for type 1 and
 * BusiWinePackageSubItem for type 2, because convert casts by view type. Package rows show name,
 * description, price and cover, and expose the cart and package-info areas as child clicks.
 * Contained rows show the line total for their quantity.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.BusiWinePackageItem;
import com.selrano.paizhuli.model.BusiWinePackageSubItem;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class BusiWinePackageQuickAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * View type for package rows; it must match the item type reported by BusiWinePackageItem for
     * the cast in convert to hold.
     */
    public static final int TYPE_LEVEL_1 = 1;
    /**
     * View type for the rows of goods contained in a package.
     */
    public static final int TYPE_LEVEL_2 = 2;

    public BusiWinePackageQuickAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        // Each view type is mapped to its layout here; a type without a mapping has no layout to
        // inflate.
        addItemType(TYPE_LEVEL_1, R.layout.busi_select_wine_package_item);
        addItemType(TYPE_LEVEL_2, R.layout.busi_select_package_item_sub);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_1:
                BusiWinePackageItem busiWinePackageItem = (BusiWinePackageItem) item;
                helper.setText(R.id.tv_goods_name, busiWinePackageItem.getName())
                        .setText(R.id.tv_goods_describe, busiWinePackageItem.getDescribe())
                        .setText(R.id.tv_price, "¥" + busiWinePackageItem.getSellPrice())
                ;
                // Cart and package-info taps go to the adapter's child click listener.
                helper.addOnClickListener(R.id.layout_cart).addOnClickListener(R.id.ll_package_info);
                ImageView imageViewParent = (ImageView) helper.getView(R.id.iv_image);
                // A null cover becomes an empty string before the URL is built, with placeholder
                // and failure images around the asynchronous load.
                PicassoUtil
                        .getPicasso(mContext)
                        .load(PicassoUtil.getImageUrl(busiWinePackageItem.getCover() == null ? ""
                                : busiWinePackageItem.getCover()))
                        .placeholder(R.mipmap.default_picture)
                        .error(R.mipmap.default_picture_failed).into(imageViewParent);
                break;
            case TYPE_LEVEL_2:
                BusiWinePackageSubItem busiWinePackageSubItem = (BusiWinePackageSubItem) item;
                // The price shown is quantity times unit price, then formatted by
                // ToolsUtil.doubleTrans2. For example, num 2 and sellPrice "12.5" give 25.0 before
                // formatting. sellPrice must parse as a number.
                helper.setText(R.id.tv_package_name, busiWinePackageSubItem.getName())
                        .setText(R.id.tv_package_desc, busiWinePackageSubItem.getDescribe())
                        .setText(R.id.tv_package_num, busiWinePackageSubItem.getNum() + "")
                        .setText(R.id.tv_package_price, "¥"+ToolsUtil.doubleTrans2(Double.valueOf(busiWinePackageSubItem.getNum()*(Double.parseDouble(busiWinePackageSubItem.getSellPrice())))))
                ;
                break;
            // Any other view type is left unbound.
            default:
                break;
        }
    }
}
