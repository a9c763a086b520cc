/*
 * Binds each stored-wine record to one list row showing the shop name, the record id, and the
 * creation date split into a day part and a time-of-day part. The record's status code picks which
 * of two status labels is visible and what text and background color it gets. Only the
 * member-confirmed status uses the save label; every other case, unknown codes included, uses the
 * unsave label and hides the save one. The Context kept from the constructor is used only to
 * resolve color resources.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtStorageWine;
import com.selrano.paizhuli.util.MyDateUtil;

import java.util.List;

public class BusiStorageWineItemAdapter extends BaseQuickAdapter<FrtStorageWine, BaseViewHolder> {

    /**
     * Held for the adapter's lifetime so convert can call getResources() when coloring the status
     * label.
     */
    private Context context;

    public BusiStorageWineItemAdapter(Context context,
                                      List<FrtStorageWine> data) {
        // Every row inflates the same item layout, and the list passed in becomes the adapter's
        // data.
        super(R.layout.busi_storage_wine_list_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtStorageWine item) {
        // The numeric id is turned into text by appending an empty string. createDate is formatted
        // twice: a record created at 21:05 shows its day as yyyy-MM-dd in one view and "21:05" in
        // the other.
        helper.setText(R.id.tv_shop_name, item.getBusiName())
                .setText(R.id.tv_storage_serial_number, item.getId() + "")
                .setText(R.id.tv_book_date, MyDateUtil.getStrDate(item.getCreateDate(), "yyyy-MM-dd"))
                .setText(R.id.tv_book_time, MyDateUtil.getStrDate(item.getCreateDate(), "HH:mm"));

        // Status codes are compared as strings, so the equals calls are null-safe; a null or unlisted
        // code falls to the final branch.
        if (MyConstant.STORAGE_STATUS.STATUS_SAVE.equals(item.getStatus())) {
            // Each branch sets the visibility of both labels, not only the one it uses, because a
            // row view is reused for other records and would otherwise keep the previous record's
            // label.
            helper.setVisible(R.id.tv_storage_status_unsave, true)
                    .setBackgroundColor(R.id.tv_storage_status_unsave, context.getResources().getColor(R.color.yellow))
                    .setText(R.id.tv_storage_status_unsave, "吧生待确认")
                    .setVisible(R.id.tv_storage_status_save, false);
        } else if (MyConstant.STORAGE_STATUS.STATUS_CONFIRM.equals(item.getStatus())) {
            // The only branch that shows the save label and hides the unsave label, with a green
            // background.
            helper.setVisible(R.id.tv_storage_status_unsave, false)
                    .setVisible(R.id.tv_storage_status_save, true)
                    .setBackgroundColor(R.id.tv_storage_status_save, context.getResources().getColor(R.color.green))
                    .setText(R.id.tv_storage_status_save, "会员已确认");
        } else if (MyConstant.STORAGE_STATUS.STATUS_BAR_CONFIRM.equals(item.getStatus())) {
            // Bar-confirmed records also get green, but on the unsave label, so they stay visually
            // distinct from member-confirmed ones.
            helper.setVisible(R.id.tv_storage_status_unsave, true)
                    .setBackgroundColor(R.id.tv_storage_status_unsave, context.getResources().getColor(R.color.green))
                    .setText(R.id.tv_storage_status_unsave, "已存")
                    .setVisible(R.id.tv_storage_status_save, false);
        } else if (MyConstant.STORAGE_STATUS.STATUS_FETCH.equals(item.getStatus())) {
            helper.setVisible(R.id.tv_storage_status_unsave, true)
                    .setBackgroundColor(R.id.tv_storage_status_unsave, context.getResources().getColor(R.color.busiColorPrimaryDark))
                    .setText(R.id.tv_storage_status_unsave, "申请取酒")
                    .setVisible(R.id.tv_storage_status_save, false);
        } else if (MyConstant.STORAGE_STATUS.STATUS_BAR_READY.equals(item.getStatus())) {
            helper.setVisible(R.id.tv_storage_status_unsave, true)
                    .setBackgroundColor(R.id.tv_storage_status_unsave, context.getResources().getColor(R.color.focused_color_bg))
                    .setText(R.id.tv_storage_status_unsave, "吧台已备")
                    .setVisible(R.id.tv_storage_status_save, false);
        } else if (MyConstant.STORAGE_STATUS.STATUS_BAR_OUT.equals(item.getStatus())) {
            helper.setVisible(R.id.tv_storage_status_unsave, true)
                    .setBackgroundColor(R.id.tv_storage_status_unsave, context.getResources().getColor(R.color.bill_complete_title))
                    .setText(R.id.tv_storage_status_unsave, "出品中")
                    .setVisible(R.id.tv_storage_status_save, false);
        } else if (MyConstant.STORAGE_STATUS.STATUS_CANCEL.equals(item.getStatus())) {
            // Cancelled records are shown grey. The final fallback branch below sets no background
            // color, so the label keeps whatever color its view already had.
            helper.setVisible(R.id.tv_storage_status_unsave, true)
                    .setBackgroundColor(R.id.tv_storage_status_unsave, context.getResources().getColor(R.color.gray))
                    .setText(R.id.tv_storage_status_unsave, "已上齐")
                    .setVisible(R.id.tv_storage_status_save, false);
        } else {
            // The "其它" text is shown on the unsave label and the save label is hidden.
            helper.setVisible(R.id.tv_storage_status_unsave, true)
                    .setText(R.id.tv_storage_status_unsave, "其它")
                    .setVisible(R.id.tv_storage_status_save, false);
        }

    }

}
