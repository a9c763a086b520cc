/*
 * Renders followed assistants (FrtMemberAttention entries) as list rows. convert builds a
 * slash-joined summary from age, height, weight and working years, then sets the name and shows or
 * hides the IM button by assisType. It also fills a FlowLayout with service tags parsed from a
 * JSON string of pid/sid groups. Tag names come from ServiceMgr and tag colors from MyConstant
 * maps keyed by pid, and the avatar is loaded through PicassoUtil.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.util.AbStrUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.DynamicAssistant;
import com.selrano.paizhuli.model.FrtMemberAttention;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;

import java.util.List;

public class AssistantAdapter extends BaseQuickAdapter<FrtMemberAttention, BaseViewHolder> {

    private Activity activity;
    private String assisType;   //类型标记，为 F 时不显示 ibtn_im 按钮

    /**
     * assisType is fixed for the whole adapter, so every row shows or hides the IM button the same
     * way.
     */
    public AssistantAdapter(Activity activity, List<FrtMemberAttention> list, String mAssisType) {
        super(R.layout.my_assistant_item, list);
        this.activity = activity;
        assisType = mAssisType;
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtMemberAttention item) {

        DynamicAssistant assistant = item.getAssistant();

        String assisInfo = "";
        if (item != null) {
            // Each present, positive part is added with a leading "/", and the first slash is cut
            // off below. For example, age 25 and working life 3 give "/25岁/3年工作经验", which is shown
            // as "25岁/3年工作经验".
            int age = MyDateUtil.getAgeByBirthday(item.getAssistant().getBirthday());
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
        // When no part qualified, the summary shows "..." instead of an empty text.
        if (assisInfo.length() == 0){
            assisInfo = "...";
        }else {
            assisInfo = assisInfo.substring(1);
        }

        helper.setText(R.id.tv_assis_name, item.getAssistant().getNickname()).setText(R.id.tv_assis_info, assisInfo);

        // Visibility is set in both branches because rows are recycled. The click listener is
        // registered either way, so ibtn_im taps go to the adapter's item-child click listener
        // whenever the button is visible.
        if ("F".equals(assisType)){
            helper.setVisible(R.id.ibtn_im,false);
        }else{
            helper.setVisible(R.id.ibtn_im,true);
        }
        helper.addOnClickListener(R.id.ibtn_im);

        ImageView assis_cover = helper.getView(R.id.iv_avatar);
        FlowLayout flowLayout = helper.getView(R.id.fl_service);
        // Tags from a recycled row are removed first, otherwise they would pile up with each bind.
        flowLayout.removeAllViews();

        String serviceIds = item.getAssistant().getServiceIds();
        if (AbStrUtil.isEmpty(serviceIds)) {
        } else {
            try {
                // The expected shape is an array of objects, each with an integer pid and an array
                // sid. For example, [{"pid":1,"sid":[3,4]}] adds tags for services 3 and 4, both
                // styled by pid 1.
                JSONArray serviceArrays = JSON.parseArray(serviceIds);
                for (int j = 0; j < serviceArrays.size(); j++) { //循环每一组数据，分别是（pid,sid[]）对应
                    JSONObject servicePackage = serviceArrays.getJSONObject(j);
                    JSONArray sidArray = servicePackage.getJSONArray("sid");
                    Integer pid = servicePackage.getInteger("pid");
                    if (sidArray != null && sidArray.size() > 0) {
                        for (Object sidValue : sidArray) {
                            int sid = (Integer) sidValue;
                            // ServiceMgr returns null for ids it does not know, and those ids get
                            // no tag.
                            AllService m = ServiceMgr.getInstance().getServiceById(mContext, sid);
                            if (m != null) {
                                LinearLayout service3Item = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service3_item, null);
                                TextView textView = (TextView) service3Item.findViewById(R.id.tv_service_name);
                                textView.setText(m.getServiceName());
                                // pid selects both the text color and the background drawable, so
                                // all sids in one group look alike.
                                textView.setTextColor(mContext.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                textView.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                flowLayout.addView(service3Item);
                            }
                        }
                    }
                }
            } catch (Exception e) { //捕捉JSON解析异常
                // Any parse or cast error is only logged. Tags added before the failure stay in
                // the layout, and the name, summary and avatar are still bound.
                e.printStackTrace();
            }
        }


        // The default avatar is shown while loading and again if the load fails.
        PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getAssistant().getAvatar())).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(assis_cover);

    }


}
