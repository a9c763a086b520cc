/*
 * Binds each home-feed dynamic to the same assistant_show_item row layout, taking the profile data
 * from the dynamic's nested assistant. convert builds the slash-joined profile line, shows the
 * play button unless the show type is "1", and fills the name, post content and counters. It sets
 * the follow icon for logged-in users from AttentionMgr and rebuilds the service tags from the
 * assistant's service JSON. It then loads the dynamic's own image with Picasso. Play, reward,
 * follow and book taps are delivered as child clicks.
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

/** 首页动态展示**/

public class ShowDynamicListAdapter extends BaseQuickAdapter<IndexDynamic, BaseViewHolder> {
    /**
     * The application is read in convert to check for a logged-in user, and the activity supplies
     * the inflater for service tags.
     */
    private MyApplication app;
    private Activity activity;

    /**
     * The activity's Application object must be a MyApplication, or the cast throws
     * ClassCastException.
     */
    public ShowDynamicListAdapter(Activity activity, List<IndexDynamic> data) {
        super(R.layout.assistant_show_item, data);
        this.activity = activity;
        app = (MyApplication) activity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, IndexDynamic item) {
        // The item itself is not null-checked, but a missing assistant is allowed. In that case
        // the name is empty, the profile line is "...", the follow count is empty and no service
        // tags are added.
        DynamicAssistant assistant = item.getAssistant();

        // Same joining as the profile line elsewhere. For example, height 170 alone gives
        // "/170厘米", and after the first slash is cut the row shows "170厘米" (number format from
        // ToolsUtil.doubleTrans).
        String age_height_weight_work = "";
        if (assistant != null) {
            int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
            if (age > 0) {
                age_height_weight_work += "/" + age + "岁";
            }
            if (assistant.getHeight() != null && assistant.getHeight() > 0) {
                age_height_weight_work += "/" + ToolsUtil.doubleTrans(assistant.getHeight()) + "厘米";
            }
            if (assistant.getWeight() != null && assistant.getWeight() > 0) {
                age_height_weight_work += "/" + ToolsUtil.doubleTrans(assistant.getWeight()) + "公斤";
            }
            if (assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0) {
                age_height_weight_work += "/" + assistant.getWorkingLife() + "年工作经验";
            }
        }
        if (age_height_weight_work.length() == 0) {
            age_height_weight_work = "...";
        } else {
            age_height_weight_work = age_height_weight_work.substring(1);
        }

        // Only a show type of exactly "1" hides the play button. Any other value, including null,
        // shows it and registers its click. Both branches run because rows are recycled.
        if ("1".equals(item.getShowType())) {
            helper.setVisible(R.id.ibtn_play, false);
        } else {
            helper.setVisible(R.id.ibtn_play, true);
            helper.addOnClickListener(R.id.ibtn_play);
        }

        helper.setText(R.id.tv_assis_name, assistant != null ? assistant.getNickname() : "")
                .setText(R.id.tv_assis_info, age_height_weight_work)
                .setText(R.id.tv_assis_sign, item.getContent())
                .setText(R.id.tv_reward, item.getRewardTimes() + "")
                .setText(R.id.tv_focused, assistant != null ? assistant.getAttentionTimes() + "" : "")
                .addOnClickListener(R.id.btn_reward)
                .addOnClickListener(R.id.btn_focused)
                .addOnClickListener(R.id.btn_book);

        if (app.getLoginUser() != null) {
            // The follow lookup uses the dynamic's assistant id, so every dynamic by the same
            // assistant shows the same follow icon.
            FrtMemberAttention attention = AttentionMgr.getInstance().getAttentionById(mContext, item.getAssistantId());
            Button btn_focused = (Button) helper.getView(R.id.btn_focused);
            if (attention == null) {  //关注
                Drawable image = mContext.getResources().getDrawable(R.mipmap.ic_dyn_focus_off);
                // Bounds must be set before setCompoundDrawables, which does not size the drawable
                // itself.
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                btn_focused.setCompoundDrawables(null, image, null, null);
            } else {
                Drawable image = mContext.getResources().getDrawable(R.mipmap.ic_dyn_focus_on);
                image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
                btn_focused.setCompoundDrawables(null, image, null, null);
            }
        }

        ImageView iv_show_img = (ImageView) helper.getView(R.id.iv_show_img);
        FlowLayout fl_service = (FlowLayout) helper.getView(R.id.fl_service);
        // Old tags from a recycled row are cleared before new ones are added.
        fl_service.removeAllViews();

        String services = assistant != null ? assistant.getServiceIds() : "";
        if (!AbStrUtil.isEmpty(services)) {
            try {
                // The service JSON holds groups with a "pid" type and a "sid" id list. Each known
                // id becomes one tag styled by that pid. A parse or lookup error stops further
                // tags and is printed.
                JSONArray typeArr = JSON.parseArray(services);
                for (int i = 0; i < typeArr.size(); i++) {
                    JSONObject typeObj = typeArr.getJSONObject(i);
                    JSONArray serviceArr = typeObj.getJSONArray("sid");
                    Integer tid = typeObj.getInteger("pid");
                    if (serviceArr != null && serviceArr.size() > 0) {
                        for (int serviceId : (Iterable<Integer>) (Iterable) serviceArr) {
                            AllService service = ServiceMgr.getInstance().getServiceById(mContext, serviceId);
                            if (service != null) {
                                LinearLayout child = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service2_item, null);
                                TextView tv_service_name = (TextView) child.findViewById(R.id.tv_service_name);
                                tv_service_name.setText(service.getServiceName());
                                tv_service_name.setTextColor(mContext.getResources().getColor(MyConstant.serviceColorMap.get(tid)));
                                tv_service_name.setBackgroundResource(MyConstant.serviceBgMap.get(tid));
                                fl_service.addView(child);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The image always comes from the dynamic's image path via getImageUrl. The default
        // picture shows while loading, and the failure picture shows if the load fails.
        PicassoUtil.getPicasso(mContext)
                .load(PicassoUtil.getImageUrl(item.getImage()))
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture_failed)
                .into(iv_show_img);
    }
}
