/*
 * Binds an assistant's order list. convert first restores three text colors through
 * restoreLayoutTextColor, then maps the status code to a label and a pair of colors. It then fills
 * in the order number, creation time, price, service period, address and the booked assistant's
 * name, summary and avatar. restoreLayoutTextColor remembers each view's layout colors in a view
 * tag the first time it sees that view, so later binds can undo the cancelled-order recoloring.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtAssistantOrder;
import com.selrano.paizhuli.model.FrtOrderAssistant;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class AssistantOrderAdapter extends BaseQuickAdapter<FrtAssistantOrder, BaseViewHolder> {

    private Activity activity;


    public AssistantOrderAdapter(Activity activity, List<FrtAssistantOrder> list) {
        super(R.layout.assistant_order_item, list);
        this.activity = activity;
    }

    /**
     * The original ColorStateList is saved under a tag keyed by the view id and reapplied on every
     * call. This must run before the status switch, which may overwrite the color.
     */
    private void restoreLayoutTextColor(BaseViewHolder helper, int viewId) {
        TextView textView = helper.getView(viewId);
        // The first call for a view happens at the top of convert, before any status recoloring,
        // so the saved value is the layout's own color.
        if (textView.getTag(viewId) == null) {
            textView.setTag(viewId, textView.getTextColors());
        }
        textView.setTextColor((ColorStateList) textView.getTag(viewId));
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtAssistantOrder item) {
        restoreLayoutTextColor(helper, R.id.tv_order_no);
        restoreLayoutTextColor(helper, R.id.tv_order_price_value);
        restoreLayoutTextColor(helper, R.id.tv_assis_order_remark);

        // A null status is treated as "0" and ends in the default branch. For example, "3" parses
        // to 3 and selects the completed label and colors.
        switch (Integer.valueOf(Integer.parseInt(item.getStatus() == null ? "0" : item.getStatus()))) {
            case 1:
                helper.setText(R.id.tv_order_status, R.string.order_deal)
                        .setTextColor(R.id.tv_order_status, activity.getResources().getColor(R.color.bill_deal_title))
                        .setBackgroundColor(R.id.ll_layout_order_status_bg, activity.getResources().getColor(R.color.bill_deal_bg));
                break;
            case 2:
                helper.setText(R.id.tv_order_status, R.string.order_perform)
                        .setTextColor(R.id.tv_order_status, activity.getResources().getColor(R.color.bill_perform_title))
                        .setBackgroundColor(R.id.ll_layout_order_status_bg, activity.getResources().getColor(R.color.bill_perform_bg));
                break;
            case 3:
                helper.setText(R.id.tv_order_status, R.string.order_complete)
                        .setTextColor(R.id.tv_order_status, activity.getResources().getColor(R.color.bill_complete_title))
                        .setBackgroundColor(R.id.ll_layout_order_status_bg, activity.getResources().getColor(R.color.bill_complete_bg));
                break;
            // Status 4 takes literal ARGB colors rather than color resources.
            case 4:
                helper.setText(R.id.tv_order_status, R.string.order_un_perform)
                        .setTextColor(R.id.tv_order_status, Color.parseColor("#ffd379ff"))
                        .setBackgroundColor(R.id.ll_layout_order_status_bg, Color.parseColor("#fffff7db"));
                break;
            case 5:
                helper.setText(R.id.tv_order_status, R.string.order_cancel)
                        .setTextColor(R.id.tv_order_status, activity.getResources().getColor(R.color.bill_cancel_title))
                        .setBackgroundColor(R.id.ll_layout_order_status_bg, activity.getResources().getColor(R.color.bill_cancel_bg));
                // Only status 5 recolors these fields; every row first gets the layout colors
                // back, so a recycled row does not keep the grey after a cancelled order.
                helper.setTextColor(R.id.tv_order_no, activity.getResources().getColor(R.color.bill_cancel_title))
                        .setTextColor(R.id.tv_order_price_value, activity.getResources().getColor(R.color.bill_cancel_title))
                        .setTextColor(R.id.tv_assis_order_remark, activity.getResources().getColor(R.color.bill_cancel_title));
                break;
            // Codes outside 1–5, including 0 from a null status, get the no-status label with the
            // cancelled colors. The three other fields keep their restored layout colors.
            default:
                helper.setText(R.id.tv_order_status, R.string.order_no_status)
                        .setTextColor(R.id.tv_order_status, activity.getResources().getColor(R.color.bill_cancel_title))
                        .setBackgroundColor(R.id.ll_layout_order_status_bg, activity.getResources().getColor(R.color.bill_cancel_bg));
        }

        //订单号 订单生成时间
        helper.setText(R.id.tv_order_no, "" + item.getId())
                .setText(R.id.tv_order_date, MyDateUtil.getStrDate(item.getCreateDate(), "yyyy-MM-dd HH:mm:ss"))
                .setText(R.id.tv_order_price_value, "" + ToolsUtil.doubleTrans2(item.getOrderMoney() == null ? 0.0 : item.getOrderMoney().doubleValue()) + "元");
        //订单内容 startDate、endDate 地点 addr
        helper.setText(R.id.tv_requirement_date, MyDateUtil.getStrDate(item.getStartDate(), "yyyy-MM-dd HH:mm"))
                .setText(R.id.tv_requirement_end_date, MyDateUtil.getStrDate(item.getEndDate(), "yyyy-MM-dd HH:mm"))
                .setText(R.id.tv_assis_order_remark, item.getAddr() == null ? "" : item.getAddr().toString());
        //被点达人昵称
        FrtOrderAssistant assistant = item.getAssistant();
        // An order may lack an assistant. In that case the name is empty, the summary is "...",
        // and the avatar falls back to the default image.
        helper.setText(R.id.tv_assis_name, assistant != null ? assistant.getNickname() : "");
        //被点达人基本信息
        String assisInfo = "";
        if (assistant != null) {
            // The summary is built the same way as in AssistantAdapter. For example, age 30 and
            // working life 5 give "30岁/5年工作经验" once the leading slash is cut.
            int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
            if (age > 0) {
                assisInfo += "/" + age + "岁";
            }
            if (assistant.getHeight() != null && assistant.getHeight() > 0) {
                assisInfo += "/" + ToolsUtil.doubleTrans(assistant.getHeight()) + "厘米";
            }
            if (assistant.getWeight() != null && assistant.getWeight() > 0) {
                assisInfo += "/" + ToolsUtil.doubleTrans(assistant.getWeight()) + "公斤";
            }
            if (assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0) {
                assisInfo += "/" + assistant.getWorkingLife() + "年工作经验";
            }
        }
        // If no part qualified, including when there is no assistant, "..." is shown instead of an
        // empty line.
        if (assisInfo.length() == 0) {
            assisInfo = "...";
        } else {
            assisInfo = assisInfo.substring(1);
        }
        helper.setText(R.id.tv_assis_info, assisInfo);

        ImageView assis_cover = helper.getView(R.id.iv_avatar);
        // Without an assistant, the default image is set directly and replaces whatever picture
        // the recycled row held.
        if (assistant != null) {
            PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(assistant.getAvatar())).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(assis_cover);
        } else {
            assis_cover.setImageResource(R.mipmap.default_avatar);
        }

    }


}
