/*
 * Circular countdown view. setCountdownTime stores the total and resets the remaining time.
 * startCountDownTime runs a CountDownTimer that updates remaining each second, redraws, and
 * notifies the listener at the end. onDraw draws a grey full ring, then a blue arc from the top in
 * proportion to remaining over total, then either the response label or the remaining minutes and
 * seconds. Only one timer runs at a time, because starting cancels the previous one.
 */
package com.selrano.paizhuli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形倒计时进度条：圆环随剩余时间减少，中间显示剩余的 分:秒；
 * 已应答（respond 为 "1" 已接受、"2" 已拒绝）时显示应答结果。
 */
public class CountDownProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long countdownTime;
    private long remaining;
    private String respond;
    private CountDownTimer timer;

    public interface OnCountdownFinishListener {
        void countdownFinished();
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(Color.parseColor("#00aaff"));
    }

    /** 倒计时总时长（毫秒）。 */
    public void setCountdownTime(long millis) {
        setCountdownTime(millis, null);
    }

    public void setCountdownTime(long millis, String respond) {
        // Negative durations become 0, which gives an empty arc and the text 00:00.
        this.countdownTime = Math.max(0, millis);
        this.remaining = countdownTime;
        this.respond = respond;
        invalidate();
    }

    public void startCountDownTime(final OnCountdownFinishListener listener) {
        // Cancels any running timer first, so two timers never update remaining together.
        countdownMethodEnd();
        timer = new CountDownTimer(countdownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remaining = millisUntilFinished;
                invalidate();
            }

            @Override
            public void onFinish() {
                // The last tick can report some time still left, so the ring is emptied explicitly
                // here.
                remaining = 0;
                invalidate();
                if (listener != null) {
                    listener.countdownFinished();
                }
            }
        };
        timer.start();
    }

    /** 停止倒计时。 */
    public void countdownMethodEnd() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is inset by half the stroke, so the stroke fits inside the square on the
        // shorter side, anchored at the top-left.
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        ringPaint.setColor(Color.parseColor("#dddddd"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#00aaff"));
        // With a 60000 ms total and 15000 ms left, the arc sweeps 90 degrees clockwise from the
        // top; the guard avoids dividing by a zero total.
        float sweep = countdownTime > 0 ? 360f * remaining / countdownTime : 0;
        canvas.drawArc(oval, -90, sweep, false, ringPaint);
        String text;
        if ("1".equals(respond)) {
            text = "已接受";
        } else if ("2".equals(respond)) {
            text = "已拒绝";
        } else {
            // Rounded up, so 59001 ms gives 60 s and shows "01:00", and 1 ms still shows "00:01".
            long seconds = (remaining + 999) / 1000;
            text = String.format("%02d:%02d", seconds / 60, seconds % 60);
        }
        // Shifting the baseline by half of ascent plus descent centers the text vertically on
        // size/2.
        float y = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, size / 2, y, textPaint);
    }
}
