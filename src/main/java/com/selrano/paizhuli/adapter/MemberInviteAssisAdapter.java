/*
 * Turns each FrtInviteAssistant record into one personal_invitation_item row. It shows the
 * nickname, the mobile number with its middle digits masked, the invite date and a review-status
 * flag. It then loads the avatar through PicassoUtil, using default_avatar both while loading and
 * on failure.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtInviteAssistant;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class MemberInviteAssisAdapter extends BaseQuickAdapter<FrtInviteAssistant, BaseViewHolder> {

	private Context context;

	public MemberInviteAssisAdapter(Context mContext, List<FrtInviteAssistant> data) {
		super(R.layout.personal_invitation_item, data);
		this.context = mContext;
	}

	@Override
	protected void convert(BaseViewHolder helper, FrtInviteAssistant item) {
		helper.setText(R.id.tv_nick_name, item.getNickname());
		// A null mobile shows as empty. Otherwise each run of 11 digits keeps its first 3 and last
		// 4, so "13812345678" becomes "138****5678". A string with no run of 11 digits is shown
		// unchanged.
		helper.setText(R.id.tv_mobile, item.getMobile() == null ? "" : item.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
		helper.setText(R.id.tv_invite_date, MyDateUtil.getStrDate(item.getCreateDate(), "yyyy-MM-dd"));
		// Only the exact string "1" counts as approved. Any other value, including null, shows the
		// not-approved label and colours it red.
		if ("1".equals(item.getQualification())) {
			helper.setText(R.id.tv_qualification_flag, "审核通过").setVisible(R.id.tv_qualification_flag, true);
		} else {
			helper.setText(R.id.tv_qualification_flag, "审核未通过").setVisible(R.id.tv_qualification_flag, true)
					.setTextColor(R.id.tv_qualification_flag, context.getResources().getColor(R.color.red));
		}

		ImageView ivAvatar = helper.getView(R.id.iv_avatar);
		PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(item.getAvatar()))
				.placeholder(R.mipmap.default_avatar)
				.error(R.mipmap.default_avatar)
				.into(ivAvatar);

	}
}
