/*
 * Backs a ViewPager with fragments found through a tag supplied by the subclass. instantiateItem
 * and destroyItem record attach, add or detach steps in one shared transaction, and finishUpdate
 * commits it at the end of each update pass. setPrimaryItem moves the menu visibility and the
 * user-visible hint to the current page.
 */
package com.selrano.paizhuli.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以 Fragment 为页的 PagerAdapter：每页的 Fragment 按 makeFragmentTag(position) 在 FragmentManager 中查找，
 * 找到则重新 attach，找不到才用 getItem 新建并以该 tag 加入；离开的页只 detach。
 */
public abstract class FragmentPagerAdapterExt extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * The open transaction for the current update pass, or null between passes.
     */
    private FragmentTransaction transaction;
    /**
     * The fragment that currently has the menu and the visible hint.
     */
    private Fragment primaryItem;

    public FragmentPagerAdapterExt(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * Must be unique and stable per position, because the tag is the only way an existing fragment
     * is found again.
     */
    public abstract String makeFragmentTag(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = makeFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // A detached fragment keeps its state and only gets its view back.
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        if (fragment != primaryItem) {
            // Pages created off screen start hidden from the menu and the user-visible hint.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detaching destroys the view but keeps the fragment in the manager under its tag, so
        // instantiateItem can reattach it.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Commits at once so that fragment views exist before the pager matches them with
            // isViewFromObject.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
