/*
 * Binds assistant cards. It builds a "/"-joined profile line from age, height, weight and working
 * years. It takes as cover the first album slot, from keys "1" to "6", that has an image, and
 * shows a play button when that cover's fileType is "2". It renders service tags from the
 * serviceIds JSON, colored per parent id. When a user is logged in, the focus button's icon
 * reflects whether AttentionMgr holds an attention record for this assistant. The chosen cover is
 * stored back on the item.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.selrano.paizhuli.model.AssistantAlbum;
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.model.FrtMemberAttention;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;

import java.util.List;

public class IndexAssistantAdapter extends BaseQuickAdapter<FrtAssistant, BaseViewHolder> {

    private Activity activity;
    private MyApplication app;

    public IndexAssistantAdapter(Activity mActivity, List<FrtAssistant> data) {
        super(R.layout.assistant_show_item, data);
        this.activity = mActivity;
        this.app = (MyApplication) mActivity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, final FrtAssistant item) {


        // Each known, positive part is appended with a leading "/", which is stripped afterwards;
        // e.g. only age 25 gives "/25岁", then "25岁".
        String assisInfo = "";
        if (item != null) {
            int age = MyDateUtil.getAgeByBirthday(item.getBirthday());
            if (age > 0) assisInfo = assisInfo + "/" + age + "岁";
            if (item.getHeight() != null && item.getHeight() > 0)
                assisInfo = assisInfo + "/" + ToolsUtil.doubleTrans(item.getHeight()) + "厘米";
            if (item.getWeight() != null && item.getWeight() > 0)
                assisInfo = assisInfo + "/" + ToolsUtil.doubleTrans(item.getWeight()) + "公斤";
            if (item.getWorkingLife() != null && item.getWorkingLife() > 0)
                assisInfo = assisInfo + "/" + item.getWorkingLife() + "年工作经验";
        }

        // No usable part at all shows "..." instead of an empty line.
        if (assisInfo.length() == 0) assisInfo = "...";
        else {
            assisInfo = assisInfo.substring(1);
        }

        AssistantAlbum assisAlbum = null;
        // albums is expected to be a JSON object keyed "1".."6"; a missing key yields null, and a
        // slot with an empty image is reset to null, so if all six fail the cover stays null.
        if (!AbStrUtil.isEmpty(item.getAlbums())) {
            JSONObject albums = null;
            try {
                albums = JSON.parseObject(item.getAlbums());
                //找到第一个不为空的封面数据
                for (int i = 1; i <= 6; i++) {
                    assisAlbum = albums.getObject("" + i, AssistantAlbum.class);
                    if (assisAlbum != null && !AbStrUtil.isEmpty(assisAlbum.getImage()))
                        break;
                    assisAlbum = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                assisAlbum = null;
            }
        }

        // Only a cover whose fileType is "2" shows the play button and registers its click.
        if (assisAlbum != null && "2".equals(assisAlbum.getFileType())) {
            helper.setVisible(R.id.ibtn_play, true);
            helper.addOnClickListener(R.id.ibtn_play);
        } else {
            helper.setVisible(R.id.ibtn_play, false);
        }


        helper.setText(R.id.tv_assis_name, item != null ? item.getNickname() : "")
                .setText(R.id.tv_assis_info, assisInfo)
                .setText(R.id.tv_assis_sign, item.getRemarks())
                .setText(R.id.tv_reward, "" + item.getRewardNum())//  打赏人数
                .setText(R.id.tv_focused, item != null ? "" + item.getAttentionNum() : "") //关注数
                .addOnClickListener(R.id.btn_reward)
                .addOnClickListener(R.id.btn_focused)
                .addOnClickListener(R.id.btn_book);   //预约

        // When no one is logged in, the focus button's icon is left as it is.
        if (app.getLoginUser() != null) {

            FrtMemberAttention myAttenTion = AttentionMgr.getInstance().getAttentionById(mContext, item.getId());
            Button btn_focused = helper.getView(R.id.btn_focused);
            if (myAttenTion == null) {
                Drawable focusIcon = mContext.getResources().getDrawable(R.mipmap.ic_dyn_focus_off);
                /// 这一步必须要做,否则不会显示.
                focusIcon.setBounds(0, 0, focusIcon.getMinimumWidth(), focusIcon.getMinimumHeight());
                btn_focused.setCompoundDrawables(null, focusIcon, null, null);
            } else {
                //已关注
                Drawable focusIcon = mContext.getResources().getDrawable(R.mipmap.ic_dyn_focus_on);
                /// 这一步必须要做,否则不会显示.
                focusIcon.setBounds(0, 0, focusIcon.getMinimumWidth(), focusIcon.getMinimumHeight());
                btn_focused.setCompoundDrawables(null, focusIcon, null, null);
            }
        }

        ImageView ivShowImg = helper.getView(R.id.iv_show_img);

        FlowLayout flService = helper.getView(R.id.fl_service);
        // The flow layout is cleared first because a recycled card may still hold the previous
        // assistant's tags.
        flService.removeAllViews();

        String serviceIds = item != null ? item.getServiceIds() : "";
        if (!AbStrUtil.isEmpty(serviceIds)) {
            try {
                // Expected shape is an array of objects with an integer "pid" and an integer array
                // "sid"; e.g. [{"pid":1,"sid":[3,5]}] adds tags for services 3 and 5, both styled
                // by pid 1.
                JSONArray jsonArray = JSON.parseArray(serviceIds);
                Log.e("IndexAssistantAdapter" + item.getNickname(), jsonArray.toString());
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray sids = jsonObject.getJSONArray("sid");
                    Integer pid = jsonObject.getInteger("pid");

                    if (sids != null && sids.size() > 0) {

                        // The raw cast lets the JSON array be walked as integers; a non-integer
                        // element throws, and the catch below keeps the tags already added.
                        for (int sid : (Iterable<Integer>) (Iterable) sids) {
                            AllService allService = ServiceMgr.getInstance().getServiceById(mContext, sid);
                            // Service ids that ServiceMgr does not know are skipped without a tag.
                            if (allService != null) {
                                LinearLayout serviceItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service2_item, null);
                                TextView tv_service_name = (TextView) serviceItem.findViewById(R.id.tv_service_name);
                                tv_service_name.setText(allService.getServiceName());
                                // Both style maps must contain pid; a missing entry unboxes null,
                                // throws, and ends tag building through the catch.
                                tv_service_name.setTextColor(mContext.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
                                tv_service_name.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
                                flService.addView(serviceItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no cover, the default picture is loaded directly, with no placeholder or error
        // image.
        if (assisAlbum == null) {
            PicassoUtil.getPicasso(mContext).load(R.mipmap.default_picture).into(ivShowImg);
        } else {
            // The chosen cover album is stored on the item before its image is loaded.
            item.setCoverAlbum(assisAlbum);
            PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(assisAlbum.getImage()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed)
                    .into(ivShowImg);
        }
    }

}
