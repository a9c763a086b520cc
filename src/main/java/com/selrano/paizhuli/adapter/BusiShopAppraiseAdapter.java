/*
 * Binds each comment to a row with the commenter's nickname, formatted creation time, comment
 * text, star rating, and an avatar loaded through Picasso with the default avatar as placeholder.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtComment;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class BusiShopAppraiseAdapter extends BaseQuickAdapter<FrtComment, BaseViewHolder> {

    private Context context;

    public BusiShopAppraiseAdapter(Context context, List<FrtComment> data) {
        super(R.layout.assistant_info_personal_appraise_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, FrtComment item) {
        // The score is converted with intValue for the rating bar, so any fractional part is
        // dropped; for example, a score of 4.5 shows as 4.
        holder.setText(R.id.tv_appraise_member_name, item.getCommentNickname())
                .setText(R.id.tv_appraise_date, MyDateUtil.formatDateTime(item.getCreateDate()))
                .setText(R.id.tv_appraise_comments, item.getComment())
                .setRating(R.id.ratingBar, item.getScore().intValue());
        // A null avatar path becomes an empty string before the URL is built; the default avatar
        // is shown while loading and again if loading fails.
        ImageView iv_avatar = holder.getView(R.id.iv_avatar);
        //头像
        PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(item.getCommentAvatar() == null ? "" : item.getCommentAvatar()))
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar).into(iv_avatar);
    }
}
