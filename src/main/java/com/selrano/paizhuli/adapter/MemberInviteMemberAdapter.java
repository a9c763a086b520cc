/*
 * Turns each FrtInviteMember record into one personal_invitation_item row, the same layout the
 * assistant invite list uses. It shows the nickname, the masked mobile number, the invite date
 * (date only) and the avatar, and it has no review-status flag.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtInviteMember;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class MemberInviteMemberAdapter extends BaseQuickAdapter<FrtInviteMember, BaseViewHolder> {

	private Context context;

	public MemberInviteMemberAdapter(Context mContext, List<FrtInviteMember> data) {
		super(R.layout.personal_invitation_item, data);
		this.context = mContext;
	}

	@Override
	protected void convert(BaseViewHolder helper, FrtInviteMember item) {
		helper.setText(R.id.tv_nick_name, item.getNickname());
		// Masks the 4 middle digits of each 11-digit run, so "13812345678" shows as "138****5678".
		// A null mobile shows as an empty string.
		helper.setText(R.id.tv_mobile, item.getMobile() == null ? "" : item.getMobile().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
		helper.setText(R.id.tv_invite_date, MyDateUtil.getStrDate(item.getCreateDate(), "yyyy-MM-dd"));

		ImageView ivAvatar = helper.getView(R.id.iv_avatar);
		// default_avatar stands in both while the image loads and when loading fails.
		PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(item.getAvatar()))
				.placeholder(R.mipmap.default_avatar)
				.error(R.mipmap.default_avatar)
				.into(ivAvatar);
	}
}
