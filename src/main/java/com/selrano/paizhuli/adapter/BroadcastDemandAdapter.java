/*
 * Binds each assistant that answered a requirement to a response_assistant_item row with a
 * selection checkbox. convert resets the checkbox and writes the name, price and a slash-joined
 * profile line. It shows a followed badge when AttentionMgr has a record for the assistant's id,
 * turns the service-id JSON into colored tags and loads the avatar with Picasso. Checkbox clicks
 * are forwarded as child clicks, so the host tracks which rows are selected.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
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
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.RequirementAssistant;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;

import java.util.List;

public class BroadcastDemandAdapter extends BaseQuickAdapter<RequirementAssistant, BaseViewHolder>{

    /**
     * Host activity, used only to inflate service tag views.
     */
    private Activity activity;

    public BroadcastDemandAdapter(Activity activity, List<RequirementAssistant> data) {
        super(R.layout.response_assistant_item, data);
        this.activity = activity;
    }



    @Override
    protected void convert(BaseViewHolder helper, RequirementAssistant item) {
        // Rows are recycled, so the checkbox is cleared on every bind; otherwise a checked state
        // from another entry would carry over.
        helper.setChecked(R.id.cbox_select,false);
        // The price is formatted by doubleTrans2 and prefixed with the yuan sign.
        helper.setText(R.id.tv_assis_name,item != null ? item.getNickname() : "")
                .setText(R.id.tv_assis_money,"¥"+ToolsUtil.doubleTrans2(item.getPrice()));

        // Each present field adds a "/"-prefixed piece; the leading slash is dropped when shown,
        // and "..." appears when nothing was added.
        String content = "";

        if (item != null) {
            int age = MyDateUtil.getAgeByBirthday(item.getBirthday());
            if (age > 0) {
                content += "/" + age + "岁";
            }
            if (item.getHeight() != null && item.getHeight() > 0.0) {
                content += "/" + ToolsUtil.doubleTrans(item.getHeight()) + "厘米";
            }
            if (item.getWeight() != null && item.getWeight() > 0.0) {
                content += "/" + ToolsUtil.doubleTrans(item.getWeight()) + "公斤";
            }
            if(item.getWorkingLife() != null && item.getWorkingLife() > 0){
                content += "/" + item.getWorkingLife() + "年工作经验";
            }
        }
        helper.setText(R.id.tv_assis_info, content.length() == 0 ? "..." : content.substring(1));

        ImageView ivHeader = helper.getView(R.id.iv_avatar);

        // The badge is set in both directions, so a recycled row never keeps the previous entry's
        // state.
        if (AttentionMgr.getInstance().getAttentionById(mContext,item.getId()) != null){
            helper.setVisible(R.id.layout_focused,true);
        }else{
            helper.setVisible(R.id.layout_focused,false);
        }


        // The tag area is cleared and hidden here, and shown again below once a tag is added.
        FlowLayout fl = (FlowLayout) helper.getView(R.id.fl_service);
        fl.removeAllViews();
        fl.setVisibility(View.GONE);
        String serviceIds = item != null ? item.getServiceIds() : "";
        if (!AbStrUtil.isEmpty(serviceIds)) {
            //解析服务项目
            try {
                // Expects an array of objects with an integer "pid" and a "sid" id array; the
                // whole array is logged at error level before tags are built.
                JSONArray arr = JSON.parseArray(serviceIds);
                Log.e("BroadcastDemandAdapter", arr.toString());
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    JSONArray sids = obj.getJSONArray("sid");
                    Integer pid = obj.getInteger("pid");
                    if (sids != null && sids.size()>0) {
                        // Each sid is unboxed to int through the double cast; if no id matches a
                        // known service, the area stays hidden.
                        for (int j : (Iterable<Integer>) (Iterable) sids) {
                            AllService service = ServiceMgr.getInstance().getServiceById(mContext, j);
                            if (service != null) {
                                LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service3_item, null);
                                TextView tv = (TextView) layout.findViewById(R.id.tv_service_name);
                                tv.setText(service.getServiceName());
                                //根据类型选择不同的颜色
                                tv.setTextColor(mContext.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                tv.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                fl.addView(layout);
                                // Set on each added tag, so the area shows as soon as one id
                                // resolves.
                                fl.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure stops tag building; tags already added stay, and the area keeps the
                // visibility it had at that point.
                e.printStackTrace();
            }
        }

        // Lets checkbox clicks reach the adapter's child-click listener, where the host handles
        // selection.
        helper.addOnClickListener(R.id.cbox_select);
        PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getAvatar()))
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(ivHeader);
    }
}
