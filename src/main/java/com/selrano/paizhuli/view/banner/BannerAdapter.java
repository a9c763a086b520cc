/*
 * Holds the list behind a Banner. Banner's pager calls the package-private getCount and bind, and
 * bind hands the item at a position to the two subclass hooks, image first and then tip text. A
 * null list counts as zero pages.
 */
package com.selrano.paizhuli.view.banner;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Banner 的数据与绑定：每页一张图和一行提示文字，由子类把数据项绑定到视图上。
 */
public abstract class BannerAdapter<T> {
    private List<T> mDatas;

    public BannerAdapter(List<T> datas) {
        mDatas = datas;
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    void bind(ImageView imageView, TextView tipView, int position) {
        T item = mDatas.get(position);
        bindImage(imageView, item);
        bindTips(tipView, item);
    }

    public abstract void bindImage(ImageView imageView, T t);

    protected abstract void bindTips(TextView textView, T t);
}
