/*
 * Turns each FrtAssistant record into one query_assistant2_item row. It shows the name, a
 * slash-joined profile line, the follower count, the remarks and an optional distance. It also
 * builds service tags from the serviceIds JSON and picks a cover from the albums JSON. The book
 * button is always registered as a child click target, and the play button only when the cover is
 * fileType "2". The chosen cover is stored back on the item with setCoverAlbum, so whatever
 * handles those clicks can read it from the item.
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
import com.selrano.paizhuli.model.AssistantAlbum;
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.FlowLayout;

import java.util.List;

public class QueryAssistant2Adapter extends BaseQuickAdapter<FrtAssistant, BaseViewHolder> {

	/**
	 * Used only for its layout inflater. Resources and Picasso use the base class's mContext.
	 */
	private Activity activity;

	public QueryAssistant2Adapter(Activity activity, List<FrtAssistant> data) {
		super(R.layout.query_assistant2_item, data);
		this.activity = activity;
	}

	@Override
	protected void convert(BaseViewHolder helper, FrtAssistant item) {

		if (AbStrUtil.isEmpty(item.getNickname())) {
			helper.setText(R.id.tv_assis_name, "...");
		} else {
			helper.setText(R.id.tv_assis_name, item.getNickname());
		}

		helper.addOnClickListener(R.id.btn_book);

		// Each present, positive field appends "/" plus its text, and the leading slash is removed
		// later. For example, age 25 and height 170 build "/25岁/170厘米", which is shown as
		// "25岁/170厘米". When no field qualifies, "..." is shown.
		String s = "";
		if (item != null) {

			// The age only counts when it is greater than 0.
			int age = MyDateUtil.getAgeByBirthday(item.getBirthday());
			if (age > 0) {
				s += "/" + age + "岁";
			}

			if (item.getHeight() != null && item.getHeight() > 0) {
				s += "/" + ToolsUtil.doubleTrans(item.getHeight()) + "厘米";
			}

			if (item.getWeight() != null && item.getWeight() > 0) {
				s += "/" + ToolsUtil.doubleTrans(item.getWeight()) + "公斤";
			}

			if (item.getWorkingLife() != null && item.getWorkingLife() > 0) {
				s += "/" + item.getWorkingLife() + "年工作经验";
			}
		}
		helper.setText(R.id.tv_assis_info, s.length() == 0 ? "..." : s.substring(1));
		helper.setText(R.id.tv_focused, item.getAttentionNum() + " 关注");
		helper.setText(R.id.tv_assis_sign, item.getRemarks());

		// The distance is in metres. For example, 850 shows as "850 米" and 2345 shows as "2.35
		// 千米". String.format rounds and uses the default locale for the decimal separator.
		if (item.getDistance() != null) {
			helper.setVisible(R.id.ll_distance, true);
			double d = item.getDistance();
			if (d < 1000) {
				helper.setText(R.id.tv_distance, String.format("%.0f", d) + " 米");
			} else {
				d = d / 1000;
				helper.setText(R.id.tv_distance, String.format("%.2f", d) + " 千米");
			}
		} else {
			helper.setVisible(R.id.ll_distance, false);
		}

		ImageView ivImg = helper.getView(R.id.iv_show_img);

		FlowLayout flService = helper.getView(R.id.fl_service);
		// The tag container may come from a reused row, so its old tags are cleared before new
		// ones are added.
		flService.removeAllViews();

		String serviceInfo = item.getServiceIds();

		// The expected JSON is an array of objects, each with an integer "pid" and a "sid" array
		// of service ids. Ids that ServiceMgr cannot resolve are skipped. The pid picks the tag's
		// text colour and background from the MyConstant maps.
		if (!AbStrUtil.isEmpty(serviceInfo)) {
			try {
				JSONArray ja = JSON.parseArray(serviceInfo);
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					JSONArray sids = jo.getJSONArray("sid");
					Integer pid = jo.getInteger("pid");

					if (sids != null && sids.size() > 0) {
						for (Object sid : sids) {
							// Each sid must be an Integer. Another type makes the cast throw, and
							// the catch below then stops adding tags while keeping the ones
							// already added.
							AllService srv = ServiceMgr.getInstance().getServiceById(mContext, (Integer) sid);
							if (srv != null) {

								LinearLayout layValue = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.service3_item, null);
								TextView tvServiceName = (TextView) layValue.findViewById(R.id.tv_service_name);
								tvServiceName.setText(srv.getServiceName());
								// A pid missing from either map makes unboxing the map result
								// throw. The catch stops tag building, and the rest of convert
								// still runs.
								tvServiceName.setTextColor(mContext.getResources().getColor(MyConstant.serviceColorMap.get(pid)));
								tvServiceName.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
								flService.addView(layValue);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// the cover is the first of albums "1".."6" that has an image
		AssistantAlbum asAlbum = null;
		if (!AbStrUtil.isEmpty(item.getAlbums())) {
			try {
				// The albums JSON is an object keyed by "1" to "6". Keys that are missing or whose
				// album has no image are skipped. A parse failure leaves asAlbum null, so the
				// default picture is used.
				JSONObject jo = JSON.parseObject(item.getAlbums());
				for (int i = 1; i <= 6; i++) {
					AssistantAlbum album = jo.getObject(i + "", AssistantAlbum.class);
					if (album == null || AbStrUtil.isEmpty(album.getImage())) {
						continue;
					}
					asAlbum = album;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The cover's getImage is loaded in both branches. The file type decides only whether the
		// play button is shown and registered for clicks.
		if (asAlbum != null && "2".equals(asAlbum.getFileType())) {//视频
			helper.setVisible(R.id.ibtn_play, true);
			helper.addOnClickListener(R.id.ibtn_play);
		} else {//图片
			helper.setVisible(R.id.ibtn_play, false);
		}

		// With no usable album, setCoverAlbum is not called, so the item keeps whatever cover it
		// held before.
		if (asAlbum == null) {
			PicassoUtil.getPicasso(mContext).load(R.mipmap.default_picture)
					.into(ivImg);
		} else {
			item.setCoverAlbum(asAlbum);

			// Unlike the avatar adapters, this uses a separate image for load failure,
			// default_picture_failed.
			PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(asAlbum.getImage()))
					.placeholder(R.mipmap.default_picture)
					.error(R.mipmap.default_picture_failed)
					.into(ivImg);
		}
	}
}
