/*
 * Image view in MATRIX mode whose displayed matrix is rebuilt each time from two parts: a
 * fit-centre mapping of drawable to view, then outerMatrix with the gesture transform. Scrolls
 * translate, pinches scale within 1 to 4 times the fitted size, and a double tap resets. A new
 * drawable resets the gestures, and a size change reapplies the matrix. Single taps store the view
 * position in the static x and y before performClick, so a click listener reads them there and can
 * invert getCurrentImageMatrix to reach image pixels.
 */
package com.selrano.paizhuli.view.overtag;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片视图（图片先按比例居中放下，再叠加手势的缩放与平移，缩放 1~4 倍，双击复原）。
 * 单击时把点击位置（视图坐标）记在 x、y 并触发 OnClickListener；
 * getCurrentImageMatrix 给出图片坐标到视图坐标的矩阵，用来把点击位置换算回图片坐标。
 */
public class PinchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    /** 最近一次单击的位置（视图坐标）。 */
    public static float x;
    public static float y;

    private final Matrix outerMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The gesture distances are the previous position minus the current one, so
                // negating them moves the image with the finger. No edge limits are applied.
                outerMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                x = e.getX();
                y = e.getY();
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                outerMatrix.reset();
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] v = new float[9];
                outerMatrix.getValues(v);
                float current = v[Matrix.MSCALE_X];
                // Only uniform scales and translations enter outerMatrix, so MSCALE_X is the total
                // gesture scale. Worked: at 3.5 a pinch factor of 1.5 is cut to 4/3.5 ≈ 1.14,
                // reaching exactly 4. At 1 a factor of 0.5 is raised to 1, so the image never
                // shrinks below the fitted size.
                float factor = Math.max(1f / current, Math.min(MAX_SCALE / current, detector.getScaleFactor()));
                outerMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** 把当前的图片矩阵（居中适配 × 手势变换）写入 matrix 并返回它。 */
    public Matrix getCurrentImageMatrix(Matrix matrix) {
        matrix.reset();
        Drawable d = getDrawable();
        // Without a drawable with a known size, or before layout gives the view a size, only the
        // gesture matrix is used.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Gestures are applied after fitting, so their translations and focus points are in view
        // pixels.
        matrix.postConcat(outerMatrix);
        return matrix;
    }

    private void applyMatrix() {
        setImageMatrix(getCurrentImageMatrix(new Matrix()));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call setImageDrawable before this class's field initialisers
        // run, so outerMatrix may still be null at that point.
        if (outerMatrix != null) {
            outerMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the other detector gets nothing, so two-finger moves do not
        // also scroll or count as taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every event is consumed, so the view keeps receiving the moves and the up that the
        // detectors need.
        return true;
    }
}
