/*
 * Vertical wheel picker drawn straight onto the canvas. setData centres the selection on the
 * middle item. Drags add to a pixel offset, and every half item height of that offset is turned
 * into a change of the selected index. onDraw places each item by its index distance from selected
 * plus the offset, measured from the view's vertical centre, and shrinks and fades items the
 * further they are from it. On release the offset snaps to zero and the listener gets the item at
 * selected.
 */
package com.selrano.paizhuli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrano.paizhuli.model.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择一项，中间一项为选中项，松手时回调 onSelect。
 */
public class PickerScrollView extends View {
    private List<Pickers> data = new ArrayList<Pickers>();
    private int selected;
    private float offset;
    private float lastY;
    /**
     * One row's height in pixels, 40 dp, so at density 2 each row is 80 px apart.
     */
    private final float itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener listener;

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(18 * density);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<Pickers> data) {
        this.data = data;
        // Five items start with index 2 selected. An empty list gives 0, which the size check on
        // release guards before reading an item.
        selected = data.size() / 2;
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // The paint's size is changed for each item, so the base size is kept here and restored at
        // the end of every pass. Without that, each item would scale from the one before it.
        float baseSize = paint.getTextSize();
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - selected) * itemHeight + offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (y < -itemHeight || y > getHeight() + itemHeight) continue;
            // Worked values: an item one row away (distance 1) draws at 0.8 size and alpha 178. An
            // item three rows away hits the floors, 0.6 size and alpha 76.
            float scale = Math.max(0.6f, 1 - distance * 0.2f);
            paint.setTextSize(baseSize * scale);
            paint.setAlpha((int) (255 * Math.max(0.3f, 1 - distance * 0.3f)));
            // ascent is negative, so this shifts the baseline so that the text's visual middle
            // sits on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(i).getShowContent(), getWidth() / 2f, baseline, paint);
            paint.setTextSize(baseSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each pass moves one item: a 100 px drag with 80 px rows gives selected−1 and
                // offset 20. At either end the index is clamped, so the offset can grow past half
                // a row there until release.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or animation. Release just drops the leftover offset, and the
                // selected item snaps to the centre.
                offset = 0;
                invalidate();
                if (listener != null && selected < data.size()) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }
}
