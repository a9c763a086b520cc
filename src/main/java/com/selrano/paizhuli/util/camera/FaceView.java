/*
 * Overlay view that draws a green stroked rectangle for each face given to setFaces. In onDraw,
 * each face rectangle is converted from camera coordinates to view pixels. clearFaces removes
 * them, and both setters call invalidate so a redraw follows.
 */
package com.selrano.paizhuli.util.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * 在相机预览上画出检测到的人脸框。
 */
public class FaceView extends View {
    private Camera.Face[] faces;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final RectF rect = new RectF();

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // A 3 dp stroke, converted to pixels by the display density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setFaces(Camera.Face[] faces) {
        this.faces = faces;
        invalidate();
    }

    public void clearFaces() {
        faces = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faces == null) {
            return;
        }
        // 相机坐标 (-1000..1000) → 视图坐标；前置摄像头镜像，预览旋转 90 度
        boolean mirror = CameraUtil.getInstance().getmCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The order matters: mirror, rotate 90 degrees, scale 2000 units to the view size, then
        // move the origin to the center. On a 1080x1920 view with the back camera, the camera
        // point (1000, 0) rotates to (0, 1000), scales to (0, 960) and ends at (540, 1920), the
        // bottom center.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(90);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        for (Camera.Face face : faces) {
            rect.set(face.rect);
            // mapRect stores the bounding box of the transformed rectangle, so the box is drawn
            // axis-aligned after the rotation.
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
    }
}
