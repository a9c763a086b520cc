/*
 * Binds one assistant record per list row: the nickname, a slash-joined summary of age, height,
 * weight and years of experience, a follower count, an optional distance, a row of colored service
 * chips and a remote avatar. The chips come from a JSON string on the record. Each service id is
 * looked up through ServiceMgr and styled by its parent id through the MyConstant maps. The
 * Activity passed in supplies the inflater for those chips.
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
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;

import java.util.List;

public class QueryAssistantAdapter extends BaseQuickAdapter<FrtAssistant, BaseViewHolder> {

    /**
     * Used only to inflate the service chip layouts.
     */
    private Activity activity;

    public QueryAssistantAdapter(Activity activity, List<FrtAssistant> assis) {
        super(R.layout.query_assistant_item, assis);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtAssistant item) {
        if(AbStrUtil.isEmpty(item.getNickname())){
            helper.setText(R.id.tv_assis_name, "...");
        }else {
            helper.setText(R.id.tv_assis_name, item.getNickname());
        }


        // Each present, positive field is appended with a leading slash, so the first slash is cut
        // off when shown. For example, age 25 and 3 years of experience give "/25岁/3年工作经验",
        // displayed as "25岁/3年工作经验"; with no fields the row shows "..." instead.
        String info = "";
        if(item != null){
            int age = MyDateUtil.getAgeByBirthday(item.getBirthday());
            if(age > 0){
                info += "/"+age+"岁";
            }

            if(item.getHeight() != null && item.getHeight() > 0){
                info += "/"+ToolsUtil.doubleTrans(item.getHeight())+"厘米";
            }

            if(item.getWeight() != null && item.getWeight() > 0){
                info += "/"+ToolsUtil.doubleTrans(item.getWeight())+"公斤";
            }

            if(item.getWorkingLife() != null && item.getWorkingLife() > 0){
                info += "/"+item.getWorkingLife()+"年工作经验";
            }
        }

        helper.setText(R.id.tv_assis_info, info.length() == 0 ? "..." :info.substring(1));

        helper.setText(R.id.tv_focused, item.getAttentionNum()+" 关注");

        // Distance is treated as metres: below 1000 it shows as whole metres, otherwise as
        // kilometres with two decimals, so 850.4 shows as "850 米" and 1234.5 as "1.23 千米". A null
        // distance hides the whole distance block.
        if(item.getDistance() != null){
            helper.setVisible(R.id.ll_distance, true);
            double distance = item.getDistance();
            if (distance < 1000) {
                helper.setText(R.id.tv_distance, String.format("%.0f", distance) + " 米");
            } else {
                helper.setText(R.id.tv_distance, String.format("%.2f", distance / 1000) + " 千米");
            }
        }else{
            helper.setVisible(R.id.ll_distance, false);
        }

        ImageView assisAvatar = helper.getView(R.id.iv_avatar);
        FlowLayout flowLayout = helper.getView(R.id.fl_service);
        // Rows are recycled, so chips added for an earlier item must be cleared before this item's
        // chips are added.
        flowLayout.removeAllViews();
        String serviceStr = item.getServiceIds();
        if(!AbStrUtil.isEmpty(serviceStr)){
            // Any exception while parsing or building chips ends the loop and is only logged.
            // Chips already added stay in place, and the rest of the row is still bound.
            try{
                // each entry holds a parent service id "pid" and its service ids "sid"
                JSONArray jsonArray = JSON.parseArray(serviceStr);
                for(int i = 0; i < jsonArray.size(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray sids = jsonObject.getJSONArray("sid");
                    Integer pid = jsonObject.getInteger("pid");
                    if(sids != null && sids.size() > 0){
                        // Each element is unboxed to int, so a non-integer entry throws and lands
                        // in the catch below. Ids with no known service are skipped.
                        for(int sid : (Iterable<Integer>) (Iterable) sids){
                            AllService allService = ServiceMgr.getInstance().getServiceById(mContext, sid);
                            if(allService != null){
                                LinearLayout itemLl = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service3_item, null);

                                TextView tvServiceName = itemLl.findViewById(R.id.tv_service_name);
                                tvServiceName.setText(allService.getServiceName());

                                // Text color and background are chosen by the parent id, so all
                                // chips under one parent share a style.
                                tvServiceName.setTextColor(mContext.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                tvServiceName.setBackgroundResource(MyConstant.serviceBgMap.get(pid));

                                flowLayout.addView(itemLl);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        PicassoUtil.getPicasso(mContext)
                .load(PicassoUtil.getImageUrl(item.getAvatar()))
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .into(assisAvatar);
    }


}
