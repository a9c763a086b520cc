/*
 * Frame that hosts a ViewPager whose inner adapter builds every page from an external
 * BannerAdapter. A self-reposting Runnable moves to the next page every four seconds and wraps to
 * the first after the last. Attaching to the window starts that loop and detaching stops it.
 * setBannerAdapter only stores the adapter; notifiDataHasChanged is what makes the pager rebuild
 * its pages and restarts the timer. A tap on a page reports that page's position to the click
 * listener.
 */
package com.selrano.paizhuli.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 轮播图：ViewPager 每页一张图加提示文字，显示在窗口上时每隔几秒自动翻到下一页，最后一页之后回到第一页。
 */
public class Banner extends FrameLayout {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 4000;
    private final ViewPager pager;
    private BannerAdapter<?> adapter;
    private OnBannerItemClickListener listener;

    /**
     * Each run posts itself again, so the cycle continues until removeCallbacks. With three pages
     * the current page 2 moves to (2+1)%3 = 0. With zero or one page it does not move but still
     * keeps rescheduling.
     */
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter().getCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new Pages());
    }

    public void setBannerAdapter(BannerAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    /** 数据变化后重建各页，并重新开始自动翻页。 */
    public void notifiDataHasChanged() {
        pager.getAdapter().notifyDataSetChanged();
        // Removing first keeps at most one pending run. Repeated calls would otherwise stack
        // several loops and make the pages turn faster.
        removeCallbacks(advance);
        // While detached nothing is posted; onAttachedToWindow starts the loop once the view is
        // shown.
        if (isAttachedToWindow()) {
            postDelayed(advance, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared first so that a view attached again does not end up with two loops.
        removeCallbacks(advance);
        postDelayed(advance, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating post while the view is off the window.
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero pages until a BannerAdapter is set, so the pager asks for no page views before
            // then.
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so changed data is bound again instead of old pages being
            // kept.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Context context = container.getContext();
            FrameLayout page = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView tip = new TextView(context);
            tip.setTextColor(Color.WHITE);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            tip.setPadding(pad, pad, pad, pad);
            page.addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // adapter is non-null here, since getCount is zero without one and the pager then asks
            // for no pages.
            adapter.bind(image, tip, position);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is captured per page, so the listener gets the index of the
                        // page that was built, not the current item at click time.
                        listener.onItemClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
