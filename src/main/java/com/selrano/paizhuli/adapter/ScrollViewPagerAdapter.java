/*
 * Serves a fixed list of scrolling fragments to a view pager. Each position maps to the fragment
 * at the same list index, and that fragment also supplies its own tag and its page title.
 */
package com.selrano.paizhuli.adapter;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import com.selrano.paizhuli.fragment.BaseScrollFragment;

import java.util.List;

public class ScrollViewPagerAdapter extends FragmentPagerAdapterExt {

    private final List<BaseScrollFragment> fragments;

    private final Resources resources;

    public ScrollViewPagerAdapter(final FragmentManager fm, final Resources resources, final List<BaseScrollFragment> fragments) {
        super(fm);
        this.resources = resources;
        this.fragments = fragments;
    }

    @Override
    public BaseScrollFragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages; the other methods index the list directly.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public String makeFragmentTag(int position) {
        return fragments.get(position).getSelfTag();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are resolved with the Resources passed to the constructor.
        return fragments.get(position).getTitle(resources);
    }

    /**
     * Delegates the vertical scroll check to the fragment at that position, taken straight from
     * the list by getItem.
     */
    public boolean canScrollVertically(final int position, final int direction) {
        return getItem(position).canScrollVertically(direction);
    }
}
