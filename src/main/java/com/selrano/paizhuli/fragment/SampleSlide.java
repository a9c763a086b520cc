/*
 * Shows a single page that inflates whatever layout resource id was passed to newInstance. The id
 * travels in the arguments Bundle, so the page can be rebuilt from its arguments alone.
 */
package com.selrano.paizhuli.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导页中的一页：显示 newInstance 时给定的布局。
 */
public class SampleSlide extends Fragment {
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    public static SampleSlide newInstance(int layoutResId) {
        SampleSlide slide = new SampleSlide();
        Bundle args = new Bundle();
        // Keeping the id in the arguments lets the framework restore it when it re-creates the
        // fragment through its no-argument constructor.
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        slide.setArguments(args);
        return slide;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments is null when the fragment is built without newInstance. Passing false
        // leaves attaching the view to the container up to the fragment manager.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_RES_ID), container, false);
    }
}
