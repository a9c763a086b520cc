// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): the "load more" row.
package com.chad.library.adapter.base.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The last row of a list that loads more pages: shows whether the next page is loading, failed
 * (tap to retry) or there is no more.
 */
public class SimpleLoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int status = STATUS_DEFAULT;

    public void setLoadMoreStatus(int status) {
        this.status = status;
    }

    public int getLoadMoreStatus() {
        return status;
    }

    /** Makes the row's view. */
    public TextView getView(ViewGroup parent) {
        // A plain text row here; the library's load-more view is inflated from its own layout with
        // a progress bar.
        TextView view = new TextView(parent.getContext());
        int height = (int) (48 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Shows the current status in the row's view. */
    public void convert(TextView view) {
        switch (status) {
            case STATUS_LOADING:
                view.setText("正在加载...");
                break;
            case STATUS_FAIL:
                view.setText("加载失败，请点我重试");
                break;
            case STATUS_END:
                view.setText("没有更多数据");
                break;
            default:
                view.setText("");
                break;
        }
    }
}
