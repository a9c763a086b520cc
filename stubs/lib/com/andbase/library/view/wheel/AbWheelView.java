// Stand-in for the andbase library (com.andbase.library): a wheel picker view.
package com.andbase.library.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel: shows the adapter's texts, the current one in the middle between two lines
 * with the label beside it; dragging turns the wheel and it stops on the nearest item.
 */
public class AbWheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private AbStringWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label = "";
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /** Drag distance not yet turned into whole items, in pixels. */
    private float offset;

    public AbWheelView(Context context) {
        this(context, null);
    }

    public AbWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(35);
        labelPaint.setTextSize(35);
        labelPaint.setColor(Color.BLACK);
    }

    public void setAdapter(AbStringWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public AbStringWheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCurrentItem(int index) {
        // This stub stores any index without checking it. The andbase wheel ignores an index
        // outside the adapter's items, or wraps it into range when the wheel is cyclic.
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setValueTextSize(int size) {
        valuePaint.setTextSize(size);
        requestLayout();
    }

    public void setLabelTextSize(int size) {
        labelPaint.setTextSize(size);
        invalidate();
    }

    public void setLabelTextColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    private int itemHeight() {
        return (int) (valuePaint.getTextSize() * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    /** The item index at distance steps from the current one, or -1 when there is none. */
    private int indexAt(int steps) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return -1;
        }
        int i = currentItem + steps;
        if (cyclic) {
            return ((i % count) + count) % count;
        }
        return i >= 0 && i < count ? i : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float textOffset = -(valuePaint.descent() + valuePaint.ascent()) / 2;
        for (int s = -VISIBLE_ITEMS / 2 - 1; s <= VISIBLE_ITEMS / 2 + 1; s++) {
            int index = indexAt(s);
            if (index < 0) {
                continue;
            }
            float y = centerY + s * h + offset;
            valuePaint.setColor(s == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y + textOffset, valuePaint);
        }
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, labelPaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, labelPaint);
        if (label != null && label.length() > 0) {
            canvas.drawText(label, getWidth() * 3 / 4f, centerY + textOffset, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                turn(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel jumps straight to the nearest item. The andbase wheel
                // instead keeps scrolling after a fast swipe and animates into place.
                turn(true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves currentItem by the whole items in offset (all of it, rounded, when snap is set). */
    private void turn(boolean snap) {
        int h = itemHeight();
        int steps = snap ? Math.round(-offset / h) : (int) (-offset / h);
        offset += steps * h;
        if (snap) {
            offset = 0;
        }
        int index = indexAt(steps);
        if (index < 0) {
            int count = adapter == null ? 0 : adapter.getItemsCount();
            index = Math.max(0, Math.min(count - 1, currentItem + steps));
            offset = 0;
        }
        currentItem = index;
        invalidate();
    }
}
