/*
 * Binds each assistant in the home list to a row built from the assistant_show_item layout. For
 * every row, convert builds a slash-joined profile line and picks a cover from the album JSON. It
 * shows the play button only for a cover whose file type is "2", then fills the name, signature
 * and counters and sets the follow icon for logged-in users. It then rebuilds the service tags
 * from the service JSON and loads the cover image with Picasso. Play, reward, follow and book are
 * registered as child clicks, and service names and follow state come from the ServiceMgr and
 * AttentionMgr singletons.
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
import com.selrano.paizhuli.model.AssistantAlbum;
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.model.FrtMemberAttention;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;

import java.util.List;

/**
 * 首页助手展示
 * **/

public class ShowAssistantListAdapter extends BaseQuickAdapter<FrtAssistant, BaseViewHolder> {
    /**
     * Held so convert can tell a logged-in user from a guest through getLoginUser; the activity is
     * kept to inflate the service tag views.
     */
    private MyApplication app;
    private Activity activity;

    /**
     * The activity's Application object must be a MyApplication, or the cast below throws
     * ClassCastException.
     */
    public ShowAssistantListAdapter(Activity activity, List<FrtAssistant> data) {
        super(R.layout.assistant_show_item, data);
        this.activity = activity;
        app = (MyApplication) activity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtAssistant item) {
        // Each present part is appended with a leading "/" and the first slash is cut off
        // afterwards. For example, age 25 and 3 working years give "/25岁/3年工作经验", which becomes
        // "25岁/3年工作经验". Age, height, weight and working life are added only when they are greater
        // than zero.
        String age_height_weight_work = "";
        if (item != null) {
            int age = MyDateUtil.getAgeByBirthday(item.getBirthday());
            if (age > 0) {
                age_height_weight_work += "/" + age + "岁";
            }
            if (item.getHeight() != null && item.getHeight() > 0) {
                age_height_weight_work += "/" + ToolsUtil.doubleTrans(item.getHeight()) + "厘米";
            }
            if (item.getWeight() != null && item.getWeight() > 0) {
                age_height_weight_work += "/" + ToolsUtil.doubleTrans(item.getWeight()) + "公斤";
            }
            if (item.getWorkingLife() != null && item.getWorkingLife() > 0) {
                age_height_weight_work += "/" + item.getWorkingLife() + "年工作经验";
            }
        }
        // When no part qualified, the row shows "..." instead of an empty line.
        if (age_height_weight_work.length() == 0) {
            age_height_weight_work = "...";
        } else {
            age_height_weight_work = age_height_weight_work.substring(1);
        }

        //封面相册
        AssistantAlbum coverAlbum = null;
        // Albums are a JSON object keyed "1" to "6". Slots are checked in that order, and the
        // first one with a non-empty image becomes the cover. A parse failure is printed and
        // leaves the cover null, so the default picture is shown.
        if (!AbStrUtil.isEmpty(item.getAlbums())) {
            try {
                JSONObject jsonObject = JSON.parseObject(item.getAlbums());
                for (int i = 1; i <= 6; i++) {
                    AssistantAlbum album = (AssistantAlbum) jsonObject.getObject(i + "", AssistantAlbum.class);
                    if (album != null && !AbStrUtil.isEmpty(album.getImage())) {
                        coverAlbum = album;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both branches set visibility because rows are recycled. Otherwise a play button shown
        // for one assistant would stay visible on a reused row.
        if (coverAlbum != null && "2".equals(coverAlbum.getFileType())) {
            helper.setVisible(R.id.ibtn_play, true);
            helper.addOnClickListener(R.id.ibtn_play);
        } else {
            helper.setVisible(R.id.ibtn_play, false);
        }

        // Registering these ids as child clicks routes taps to the adapter's child-click listener
        // rather than the row click.
        helper.setText(R.id.tv_assis_name, item != null ? item.getNickname() : "")
                .setText(R.id.tv_assis_info, age_height_weight_work)
                .setText(R.id.tv_assis_sign, item.getRemarks())
                .setText(R.id.tv_reward, item.getRewardNum() + "")
                .setText(R.id.tv_focused, item != null ? item.getAttentionNum() + "" : "")
                .addOnClickListener(R.id.btn_reward)
                .addOnClickListener(R.id.btn_focused)
                .addOnClickListener(R.id.btn_book);

        // The icon is chosen only for a logged-in user. It shows the "on" icon when AttentionMgr
        // has an attention record for this assistant id, and the "off" icon otherwise. For guests
        // the button's drawable is not touched here.
        if (app.getLoginUser() != null) { //已登陆
            FrtMemberAttention attention = AttentionMgr.getInstance().getAttentionById(mContext, item.getId());
            Button btn_focused = (Button) helper.getView(R.id.btn_focused);
            if (attention == null) {  //关注
                Drawable image = mContext.getResources().getDrawable(R.mipmap.ic_dyn_focus_off);
                // setCompoundDrawables draws using the bounds already set on the drawable, so the
                // bounds must be given first. Here they are the drawable's minimum size.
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
        // Tags from the row's previous binding are removed first, because recycled rows would
        // otherwise pile up tags.
        fl_service.removeAllViews();
        String services = item != null ? item.getServiceIds() : "";
        if (!AbStrUtil.isEmpty(services)) {
            try {
                // The service JSON is an array of groups, each with a "pid" type id and a "sid"
                // list of service ids. For example, [{"pid":1,"sid":[3,5]}] adds up to two tags
                // styled for type 1. Ids unknown to ServiceMgr are skipped. An exception stops the
                // remaining tags, but the ones already added stay.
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
                                // Text color and background come from the MyConstant maps keyed by
                                // the group's pid, so every tag in one group shares one style.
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

        // Without a cover, the bundled default picture is loaded. With one, the cover is stored on
        // the item, and the remote image loads with a placeholder and a separate error picture.
        if (coverAlbum == null) {
            PicassoUtil.getPicasso(mContext)
                    .load(R.mipmap.default_picture)
                    .into(iv_show_img);
        } else {
            item.setCoverAlbum(coverAlbum);
            PicassoUtil.getPicasso(mContext)
                    .load(PicassoUtil.getImageUrl(coverAlbum.getImage()))
                    .placeholder(R.mipmap.default_picture)
                    .error(R.mipmap.default_picture_failed)
                    .into(iv_show_img);
        }

    }

}
