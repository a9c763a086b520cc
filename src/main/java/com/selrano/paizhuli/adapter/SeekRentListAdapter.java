/*
 * Binds each seek-rent post to a row: the assistant's nickname and a slash-joined profile line, an
 * HTML-styled text built from the post's address, time slot, title and remarks, and the post image
 * loaded by Picasso with a room placeholder. If the assistant is null, the name is blank and the
 * profile line shows "...".
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.text.Html;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.FrtAssistantSendRend;
import com.selrano.paizhuli.model.FrtOrderAssistant;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class SeekRentListAdapter extends BaseQuickAdapter<FrtAssistantSendRend, BaseViewHolder> {

    private Activity activity;

    public SeekRentListAdapter(Activity activity, List<FrtAssistantSendRend> rends) {
        super(R.layout.seek_rent_item, rends);
        this.activity = activity;

    }

    @Override
    protected void convert(BaseViewHolder helper, FrtAssistantSendRend item) {
        FrtOrderAssistant assistant = item.getAssistant();
        // Positive values are appended with a leading slash that is cut off below. For example,
        // age 30 and 5 years give "/30岁/5年工作经验", then "30岁/5年工作经验".
        String info = "";
        if(assistant != null){
            int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
            if(age > 0){
                info += "/"+age+"岁";
            }

            if(assistant.getHeight() != null && assistant.getHeight() > 0){
                info += "/"+ToolsUtil.doubleTrans(assistant.getHeight())+"厘米";
            }

            if(assistant.getWeight() != null && assistant.getWeight() > 0){
                info += "/"+ToolsUtil.doubleTrans(assistant.getWeight())+"公斤";
            }

            if(assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0){
                info += "/"+assistant.getWorkingLife()+"年工作经验";
            }
        }
        info = info.length() == 0 ? "..." :info.substring(1);

        // Date type codes "1" to "4" map to morning, noon, afternoon and evening labels. Any other
        // code, including null, leaves the time slot empty.
        String timeStr = "";
        if("1".equals(item.getDateType())){
            timeStr = "上午";
        }else if("2".equals(item.getDateType())){
            timeStr = "中午";
        }else if("3".equals(item.getDateType())){
            timeStr = "下午";
        }else if("4".equals(item.getDateType())){
            timeStr = "晚上";
        }

        // Address, time slot and title are wrapped in colored font tags, and the first two lines
        // end with a break tag. The remarks are appended as the last part, and Html.fromHtml turns
        // the whole markup into styled text.
        String innerHtml1 = "我在<font color='#ff0066'>" + item.getAddr() + "</font>附近，我<font color='#00c0ff'>" + timeStr + "</font>有空<br>";
        String innerHtml2 = "我擅长<font color='#3ace85'>" + item.getTitle() + "</font><br>";
        String innerHtml3 = item.getRemarks();
        String htValue = innerHtml1 + innerHtml2 + innerHtml3;

        helper.setText(R.id.tv_assis_name, assistant!= null ? assistant.getNickname() : "")
                .setText(R.id.tv_assis_info, info)
                .setText(R.id.tv_current_task, Html.fromHtml(htValue));

        ImageView imageView = helper.getView(R.id.iv_show_img);
        PicassoUtil.getPicasso(mContext)
                .load(PicassoUtil.getImageUrl(item.getImage()))
                .placeholder(R.mipmap.room_default_bg)
                .error(R.mipmap.room_default_bg)
                .into(imageView);
    }



}
