/*
 * Binds each FrtAssistantComment to a review row through BaseQuickAdapter. convert fills in the
 * reviewer nickname, the formatted creation date, the comment text and the star rating, then loads
 * the reviewer's avatar via PicassoUtil.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtAssistantComment;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class AppraiseAdapter extends BaseQuickAdapter<FrtAssistantComment, BaseViewHolder> {

    /**
     * The context passed in is used only to obtain the Picasso instance for avatars.
     */
    private Context context;
    public AppraiseAdapter(Context context, List<FrtAssistantComment> list) {
        super(R.layout.assistant_info_personal_appraise_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtAssistantComment item) {

        // The score is cut to its integer part by intValue before rating, so a score of 4.5 shows
        // as 4 stars.
        helper.setText(R.id.tv_appraise_member_name, item.getMemberNickName())
                .setText(R.id.tv_appraise_date, MyDateUtil.formatDateTime(item.getCreateDate()))
                .setText(R.id.tv_appraise_comments, item.getComment()).setRating(R.id.ratingBar, item.getScore().intValue());


        ImageView assis_cover = helper.getView(R.id.iv_avatar);
        // The default avatar serves both as the placeholder and as the error image, so a recycled
        // row does not keep the previous reviewer's picture.
        PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(item.getAvatar())).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(assis_cover);

    }
}
