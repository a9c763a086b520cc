/*
 * Binds appointment requests to list rows. It splits the service start and end into date and time
 * text and shows a countdown built from the milliseconds left until the request deadline. Flag
 * type "B" gets the broadcast look: a fixed icon, a reply count, and plain title, address and
 * remarks. Every other flag gets the point-to-point look: an accept or refuse badge, a name,
 * prefixed address and remarks, and the avatar loaded from a URL.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.BroadcastAppointment;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.Date;
import java.util.List;

public class DemandBookingAdapter extends BaseQuickAdapter<BroadcastAppointment, BaseViewHolder> {

    private Activity activity;

    public DemandBookingAdapter(Activity mActivity, List<BroadcastAppointment> data) {
        super(R.layout.fragment_requirement_item, data);
        this.activity = mActivity;
    }

    @Override
    protected void convert(BaseViewHolder helper, final BroadcastAppointment item) {

        // Start and end are each formatted twice, as date and as HH:mm, and later joined with a
        // space, e.g. "2" + " " + "14:30" style pairs like "yyyy-MM-dd HH:mm".
        String strStartDate = MyDateUtil.getStrDate(item.getServiceStartDate(), "yyyy-MM-dd");
        String strStartTime = MyDateUtil.getStrDate(item.getServiceStartDate(), "HH:mm");
        String strEndDate = MyDateUtil.getStrDate(item.getServiceEndDate(), "yyyy-MM-dd");
        String strEndTime = MyDateUtil.getStrDate(item.getServiceEndDate(), "HH:mm");

        //查询出截止时间
        MyDateUtil.getStrDate(item.getReqEndDate(), "yyyy-MM-dd HH:mm:ss");
        MyDateUtil.formatDateTime(new Date());
        // Milliseconds left until the request deadline, negative once it has passed.
        long diff = item.getReqEndDate().getTime() - new Date().getTime();

        // The literal comes first, so a null flag type safely falls into the point-to-point
        // branch.
        if ("B".equals(item.getFlagType())) { //广播
            helper.setBackgroundRes(R.id.iv_avatar, R.drawable.circle_blue_bg)
                    .setImageResource(R.id.iv_avatar, R.mipmap.ic_tobroadcast);

            // Broadcast rows show the reply count and hide the accept/refuse badge.
            helper.setVisible(R.id.iv_one_one_result, false).setVisible(R.id.tv_broadcast_result, true);
            helper.setText(R.id.tv_assis_name, "广播需求")
                    .setText(R.id.tv_broadcast_result, item.getNum() + "") //回复人数
                    .setText(R.id.tv_count_down, MyDateUtil.showTheTimer(diff) + "")// 显示时间
                    .setText(R.id.tv_requirement_date_time, "开始时间：" + strStartDate + " " + strStartTime)
                    .setText(R.id.tv_requirement_end_date_time, "结束时间：" + strEndDate + " " + strEndTime)
                    .setText(R.id.tv_requirement_title, item.getTitle() == null ? "" : item.getTitle())
                    .setText(R.id.tv_requirement_addr, item.getAddress() == null ? "" : item.getAddress())
                    .setText(R.id.tv_requirement_explain, item.getRemarks() == null ? "" : item.getRemarks());

        } else { //点对点 指定和不指定
            ImageView iv_avatar = helper.getView(R.id.iv_avatar);

            // The badge is made visible first because the row may have been recycled from one
            // where it was hidden below.
            helper.setVisible(R.id.iv_one_one_result, true).setVisible(R.id.tv_broadcast_result, false);
            ImageView iv_one_one_result = helper.getView(R.id.iv_one_one_result);
            // Respond "1" shows the accepted image and "2" the refused image; any other value,
            // including null, hides the badge.
            String isAgree = item.getRespond();
            if ("1".equals(isAgree)) {
                iv_one_one_result.setImageResource(R.mipmap.ic_accepted);
            } else if ("2".equals(isAgree)) {
                iv_one_one_result.setImageResource(R.mipmap.ic_refused);
            } else {
                iv_one_one_result.setVisibility(View.GONE);
            }

            String nickname = "";
            // Flag "D" uses a fixed label; any other flag reads the assistant's nickname, so
            // getAssistant() must then be non-null.
            if ("D".equals(item.getFlagType())) {
                nickname = "延时订单申请";
            } else {
                nickname = item.getAssistant().getNickname();
            }

            // Unlike broadcast rows, the address and remarks keep their label prefix even when the
            // value is null, so a missing address still shows the prefix alone.
            helper.setText(R.id.tv_assis_name, nickname)
                    .setText(R.id.tv_count_down, MyDateUtil.showTheTimer(diff) + "")// 显示时间
                    .setText(R.id.tv_requirement_date_time, "开始时间：" + strStartDate + " " + strStartTime)
                    .setText(R.id.tv_requirement_end_date_time, "结束时间：" + strEndDate + " " + strEndTime)
                    .setText(R.id.tv_requirement_title, item.getTitle() == null ? "" : item.getTitle())
                    .setText(R.id.tv_requirement_addr, item.getAddress() == null ? "地点：" : "地点：" + item.getAddress())
                    .setText(R.id.tv_requirement_explain, item.getRemarks() == null ? "说明：" : "说明：" + item.getRemarks());

            // A null avatar becomes an empty string before the URL is built; both the placeholder
            // and the error image are the default avatar.
            PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getAvatar() == null ? "" : item.getAvatar()))
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .into(iv_avatar);
        }
    }
}
