/*
 * Binds each dynamic-feed entry to an assistant_show_item row. convert builds a slash-joined
 * profile line from the entry's assistant and fills the text fields. It registers the reward,
 * focus and book buttons as child clicks for the host to handle, and the play button too for show
 * types other than "1". When a user is logged in, the focus icon shows whether AttentionMgr holds
 * an attention record for the assistant. The assistant's service-id JSON becomes colored tags in a
 * FlowLayout, and the entry image is loaded with Picasso.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Button;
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
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.DynamicAssistant;
import com.selrano.paizhuli.model.FrtMemberAttention;
import com.selrano.paizhuli.model.IndexDynamic;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;

import java.util.List;

/**
 * 精彩瞬间列表
 */

public class AssistantShowAdapter extends BaseQuickAdapter<IndexDynamic,BaseViewHolder> {

    /**
     * Host activity, used to reach the application object and to inflate each service tag view.
     */
    private Activity activity;

    /**
     * Read on every bind to learn whether a user is logged in.
     */
    private MyApplication app;

    public AssistantShowAdapter(Activity mActivity, List<IndexDynamic> list){
        super(R.layout.assistant_show_item,list);
        this.activity = mActivity;
        app = (MyApplication) this.activity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexDynamic item) {

        // May be null; each use below then falls back to an empty string or skips its section.
        DynamicAssistant assistant = item.getAssistant();

        // Each present field adds a "/"-prefixed piece, so the string is either empty or starts
        // with a slash. Age counts only when positive; height, weight and working life count only
        // when non-null and positive.
        String assisInfo = "";
        if(assistant != null) {
            int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
            if (age > 0) {
                assisInfo += "/" + age + "岁";
            }
            if (assistant.getHeight() != null && assistant.getHeight() > 0.0) {
                assisInfo += "/" + ToolsUtil.doubleTrans(assistant.getHeight()) + "厘米";
            }
            if (assistant.getWeight() != null && assistant.getWeight() > 0.0) {
                assisInfo += "/" + ToolsUtil.doubleTrans(assistant.getWeight()) + "公斤";
            }
            if (assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0) {
                assisInfo += "/" + assistant.getWorkingLife() + "年工作经验";
            }
        }

        // Drops the leading slash, or shows "..." when nothing was added; e.g. age 25 and working
        // life 3 with no height or weight give "/25岁/3年工作经验", shown as "25岁/3年工作经验".
        String content = assisInfo.length() == 0 ? "..." : assisInfo.substring(1);
        if("1".equals(item.getShowType())) {
            //showType 为 1 时不显示播放按钮
            helper.setVisible(R.id.ibtn_play,false);
        }else{
            //其他类型显示播放按钮
            helper.setVisible(R.id.ibtn_play,true);
            helper.addOnClickListener(R.id.ibtn_play);
        }

        // A null assistant leaves the name and focus count blank; the three buttons registered
        // here forward their clicks through the base class.
        helper.setText(R.id.tv_assis_name, assistant != null ? assistant.getNickname() : "")
                .setText(R.id.tv_assis_info, content)
                .setText(R.id.tv_assis_sign, item.getContent())
                .setText(R.id.tv_reward,item.getRewardTimes()+"")
                .setText(R.id.tv_focused, assistant != null ? assistant.getAttentionTimes() + "" : "")
                .addOnClickListener(R.id.btn_reward)
                .addOnClickListener(R.id.btn_focused)
                .addOnClickListener(R.id.btn_book);

        // With no logged-in user the focus button's drawable is not touched during this bind.
        if(app.getLoginUser() != null){
            // Looked up by the entry's assistant id rather than through the assistant object, so
            // it runs even when that object is null.
            FrtMemberAttention attention = AttentionMgr.getInstance().getAttentionById(mContext, item.getAssistantId());
            Button btnFocus = helper.getView(R.id.btn_focused);
            if(attention == null){
                Drawable drawableFocus = mContext.getResources().getDrawable(R.mipmap.ic_dyn_focus_off);
                // setCompoundDrawables draws only within the drawable's own bounds, so they are
                // set to its minimum size first.
                drawableFocus.setBounds(0,0, drawableFocus.getMinimumWidth(), drawableFocus.getMinimumHeight());
                btnFocus.setCompoundDrawables(null,drawableFocus,null,null);
            }else{
                Drawable drawableFocus = mContext.getResources().getDrawable(R.mipmap.ic_dyn_focus_on);
                drawableFocus.setBounds(0,0, drawableFocus.getMinimumWidth(), drawableFocus.getMinimumHeight());
                btnFocus.setCompoundDrawables(null,drawableFocus,null,null);
            }
        }

        /**
         * 显示图片
         */
        ImageView ivShow = helper.getView(R.id.iv_show_img);

        FlowLayout fl = (FlowLayout) helper.getView(R.id.fl_service);
        // Rows are recycled, so tags from the previously bound entry are removed before new ones
        // are added.
        fl.removeAllViews();
        String serviceIds = assistant != null ? assistant.getServiceIds() : "";
        if (!AbStrUtil.isEmpty(serviceIds)) {
            //解析服务项目
            try {
                // Expects an array of objects, each with an integer "pid" and a "sid" array of
                // service ids; e.g. [{"pid":1,"sid":[3,5]}] yields up to two tags, both styled by
                // pid 1.
                JSONArray arr = JSON.parseArray(serviceIds);
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    JSONArray sids = obj.getJSONArray("sid");
                    Integer pid = obj.getInteger("pid");
                    if (sids != null && sids.size() > 0) {
                        // The double cast lets the fastjson array be iterated as Integers; each
                        // element is unboxed to int.
                        for (int j : (Iterable<Integer>) (Iterable) sids) {
                            AllService service = ServiceMgr.getInstance().getServiceById(mContext, j);
                            // Ids unknown to ServiceMgr add no tag.
                            if (service != null) {
                                LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service2_item, null);
                                TextView tv = (TextView) layout.findViewById(R.id.tv_service_name);
                                tv.setText(service.getServiceName());
                                //根据类型选择不同的颜色
                                tv.setTextColor(mContext.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                tv.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                fl.addView(layout);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure ends tag building; tags added before it stay in the
                // layout.
                e.printStackTrace();
            }
        }

        PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getImage()))
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture_failed).into(ivShow);
    }
}
