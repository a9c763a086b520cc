/*
 * Binds each business advert to a busi_poster_item row, showing its title, its remarks and an
 * image loaded through Picasso. Only adverts of type "3" show a play button, whose clicks are
 * forwarded as child clicks.
 */
package com.selrano.paizhuli.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtBusiAdvert;
import com.selrano.paizhuli.util.picasso.PicassoUtil;

import java.util.List;

public class BusiAdvertAdapter extends BaseQuickAdapter<FrtBusiAdvert,BaseViewHolder> {

    private Activity activity;

    private MyApplication app;

    public BusiAdvertAdapter(Activity mActivity, List<FrtBusiAdvert> list){
        super(R.layout.busi_poster_item,list);
        this.activity = mActivity;
        app = (MyApplication) this.activity.getApplication();
    }

    @Override
    protected void convert(BaseViewHolder helper, FrtBusiAdvert item) {
        //根据广告类型判断是否显示播放按钮
        if("3".equals(item.getType())) {
            // The click is registered only on rows that show the button; other rows just hide it.
            helper.setVisible(R.id.ibtn_play, true);
            helper.addOnClickListener(R.id.ibtn_play);
        }else{
            helper.setVisible(R.id.ibtn_play, false);
        }

        helper.setText(R.id.tv_title,item.getTitle())
                .setText(R.id.tv_desc,item.getRemarks());

        ImageView ivShow = helper.getView(R.id.iv_show_img);

        // A null image path is passed as an empty string; the placeholder shows while loading and
        // the failure image if the load fails.
        PicassoUtil.getPicasso(mContext).load(PicassoUtil.getImageUrl(item.getImage() == null ? "" : item.getImage()))
                .placeholder(R.mipmap.default_picture)
                .error(R.mipmap.default_picture_failed).into(ivShow);
    }
}
