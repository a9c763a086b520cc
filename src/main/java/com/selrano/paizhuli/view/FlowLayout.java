/*
 * Lays children out left to right and wraps them onto new lines. onMeasure measures each visible
 * child with its margins and starts a new line when the next child would exceed the width inside
 * the padding. It reports the widest line and the summed line heights, plus padding. onLayout
 * repeats that wrapping for the actual width and places each child. When align is set, the spare
 * width on every line except the last is shared out between children. Children must carry
 * MarginLayoutParams, which the overrides at the end create and check.
 */
package com.selrano.paizhuli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子视图从左到右排列，一行放不下就换行。
 * relayoutToAlign() 之后，除最后一行外每行的剩余宽度平均分到子视图之间（两端对齐）。
 */
public class FlowLayout extends ViewGroup {
    /**
     * Once set by relayoutToAlign, it stays true for every later layout.
     */
    private boolean align;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 两端对齐地重新排列。 */
    public void relayoutToAlign() {
        align = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width sets no limit, so all children stay on one line.
        boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxLine = widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 check keeps a child wider than the line on a line of its own
            // instead of leaving an empty line. With maxLine 300 and widths 120, 120 and 120, the
            // first two share a line at 240 and the third wraps.
            if (!unlimited && lineWidth > 0 && lineWidth + cw > maxLine) {
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        // Width is the widest line plus padding; resolveSize then fits it to the parent's spec,
        // for example to at most widthSize under AT_MOST.
        usedWidth = Math.max(usedWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lines are recomputed from the width actually given, which may differ from the one
        // measured.
        int maxLine = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int start = 0;
        int count = getChildCount();
        while (start < count) {
            // 找出这一行的子视图 [start, end)
            int end = start, lineWidth = 0, lineHeight = 0, items = 0;
            while (end < count) {
                View child = getChildAt(end);
                if (child.getVisibility() != GONE) {
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    // Same wrap rule as in onMeasure. GONE children still fall inside [start, end)
                    // but take no width.
                    if (items > 0 && lineWidth + cw > maxLine) break;
                    lineWidth += cw;
                    lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                    items++;
                }
                end++;
            }
            // Spare width divided by the gaps between items, used only when more children follow
            // and the line holds at least two. With maxLine 300 and widths 100 and 120, the gap is
            // 80, so the second child starts at 180 and ends at 300.
            float gap = align && end < count && items > 1 ? (float) (maxLine - lineWidth) / (items - 1) : 0;
            float left = getPaddingLeft();
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // left is a float so fractional gaps add up; each child's position is truncated
                // separately.
                int cl = (int) left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
            }
            // The next line starts below the tallest child of this line, margins included.
            top += lineHeight;
            start = end;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other types makes the framework convert them through generateLayoutParams, so
        // the casts to MarginLayoutParams above always hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Defaults are wrap_content in both directions with zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
