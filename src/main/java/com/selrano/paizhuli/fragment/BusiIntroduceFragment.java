/*
 * Shows a shop's introduction as plain text, read once from shared preferences under the key
 * "bs_current_shop_intro". The text is blank when that key is unset. The fragment does no loading
 * and takes no part in scroll handoff.
 */
package com.selrano.paizhuli.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andbase.library.util.AbSharedUtil;
import com.selrano.paizhuli.R;

public class BusiIntroduceFragment extends BaseScrollFragment {

    private Context context;
    private TextView introView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_introduce_fragment,container,false);
        context = getContext();

        introView = (TextView)view.findViewById(R.id.tv_busi_introduce);

        // The text is read only when the view is created, so a later change to the stored value
        // appears only after the view is rebuilt.
        String intro = AbSharedUtil.getString(context,"bs_current_shop_intro","");
        introView.setText(intro);
        return view;
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "店铺详情";
    }

    @Override
    public String getSelfTag() {
        return "BusiIntroduceFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The fragment always reports that it cannot scroll, and its fling handler below ignores
        // any remaining fling distance.
        return false;
    }

    @Override
    public void onFlingOver(int y, long duration) {

    }
}
