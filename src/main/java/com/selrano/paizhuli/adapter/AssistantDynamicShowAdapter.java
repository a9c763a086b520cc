/*
 * Lists an assistant's posts (AssistantDynamic) together with the profile they belong to. convert
 * shows or hides the play button by showType and sets the post text, the reward count and the
 * profile's follow count. It then loads the post image through Picasso.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.AssistantDynamic;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class AssistantDynamicShowAdapter extends BaseQuickAdapter<AssistantDynamic, BaseViewHolder> {

    private Activity activity;
    /**
     * The one profile is shared by all rows, so every row shows the same attention count.
     */
    private AssistantProfile profile;


    public AssistantDynamicShowAdapter(Activity mActivity, AssistantProfile assistantProfile, List<AssistantDynamic> list) {
        super(R.layout.assistant_dynamic_show_item, list);
        activity = mActivity;
        profile = assistantProfile;

    }

    @Override
    protected void convert(BaseViewHolder helper, AssistantDynamic item) {

        // showType "1" hides the play button and registers no click. Any other value, including
        // null, shows the button and routes its taps to the item-child click listener.
        if ("1".equals(item.getShowType())) {
            helper.setVisible(R.id.ibtn_play, false);
        } else {
            helper.setVisible(R.id.ibtn_play, true);
            helper.addOnClickListener(R.id.ibtn_play);
        }
        // The reward button is made clickable on every row, and the "" + prefix turns the numeric
        // counts into text.
        helper.setText(R.id.tv_assis_sign, item.getContent())
                .setText(R.id.tv_reward, "" + item.getRewardTimes())
                .setText(R.id.tv_focused, "" + profile.getAttentionTimes())
                .addOnClickListener(R.id.btn_reward);

        ImageView assis_cover = helper.getView(R.id.iv_show_img);
        // Separate drawables mark loading and failure, unlike the avatar adapters, which use one
        // image for both.
        PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getImage())).placeholder(R.mipmap.default_picture).error(R.mipmap.default_picture_failed).into(assis_cover);

    }


}
