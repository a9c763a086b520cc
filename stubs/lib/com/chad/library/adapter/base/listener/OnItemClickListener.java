// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): row tap listener.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Added with recyclerView.addOnItemTouchListener: a tap on a row of a BaseQuickAdapter calls
 * onItemChildClick when it lands on a child view marked with BaseViewHolder.addOnClickListener,
 * else onItemClick (which calls SimpleOnItemClick). Positions are data positions (headers left out).
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * One lazily made GestureDetector sees every intercepted touch; a single tap finds the row
     * beneath it, tests the marked child views in window coordinates, and otherwise reports a
     * whole-row click.
     */
    private GestureDetector detector;

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);

    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SimpleOnItemClick(adapter, view, position);
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                // Only single taps are handled; the library's listener also reports long presses,
                // which this stub never does.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    tap(rv, e);
                    return true;
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    private void tap(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(child);
        if (adapter.isFixedViewType(holder.getItemViewType())) {
            return;
        }
        int position = holder.getLayoutPosition() - adapter.getHeaderLayoutCount();
        int[] rvLoc = new int[2];
        rv.getLocationInWindow(rvLoc);
        float x = e.getX() + rvLoc[0];
        float y = e.getY() + rvLoc[1];
        for (int id : holder.getChildClickViewIds()) {
            View v = holder.getView(id);
            if (v != null && v.isShown() && v.isEnabled()) {
                int[] loc = new int[2];
                v.getLocationInWindow(loc);
                if (x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight()) {
                    onItemChildClick(adapter, v, position);
                    return;
                }
            }
        }
        onItemClick(adapter, child, position);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
