/*
 * Single shared wrapper around android.hardware.Camera. The expected order is doOpenCamera, then
 * doStartPreview with a surface, then focus, flash and doTakePic calls. doStopPreview stops and
 * releases the device, and doOpenCamera calls it first when a camera is already open. The canTake
 * flag gates picture taking: it becomes true when a preview starts and false during a capture or
 * after release. The stored CameraInfo is also read by FaceView to decide mirroring.
 */
package com.selrano.paizhuli.util.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

/**
 * 相机操作（单例）：打开、预览、对焦、闪光灯、拍照。
 * 拍照结果以消息 11 发给 handler：arg1 为 0 时 obj 是照片文件路径，为 1 时表示失败。
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";
    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static CameraUtil instance;

    private Camera mCamera;
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private int cameraId;
    private boolean canTake;
    private boolean flashOn;

    public static synchronized CameraUtil getInstance() {
        if (instance == null) {
            instance = new CameraUtil();
        }
        return instance;
    }

    public void doOpenCamera(int id) {
        // The open device is released before another is opened, so two cameras are never held at
        // once.
        if (mCamera != null) {
            doStopPreview();
        }
        cameraId = id;
        try {
            mCamera = Camera.open(id);
            Camera.getCameraInfo(id, mCameraInfo);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + id, e);
            // On failure mCamera stays null and every method that needs it returns early. cameraId
            // still holds the requested id, and mCameraInfo keeps its earlier values.
            mCamera = null;
        }
    }

    public void doStartPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // Stopping first allows this method to be called again with a new surface.
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            // The preview is always rotated 90 degrees; FaceView's rotation and the axis swap in
            // setFocusArea assume this.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
            canTake = true;
        } catch (IOException e) {
            Log.e(TAG, "start preview", e);
        }
    }

    /** 停止预览并释放相机。 */
    public void doStopPreview() {
        // The flags are reset even when no camera is open, so isCanTake reports false afterwards.
        canTake = false;
        flashOn = false;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            mCamera.autoFocus(callback);
        }
    }

    /** 以点击处为中心设置对焦区域（相机坐标 -1000..1000）。 */
    public void setFocusArea(Activity activity, MotionEvent event) {
        if (mCamera == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Maps the touch into -1000..1000 across the decor view. On a 1080x1920 view, a tap at
        // (540, 960) gives (0, 0) and a tap at x 1080 gives tx 1000. Math.max avoids dividing by a
        // zero size before layout.
        int tx = (int) (event.getX() / Math.max(1, root.getWidth()) * 2000 - 1000);
        int ty = (int) (event.getY() / Math.max(1, root.getHeight()) * 2000 - 1000);
        boolean mirror = mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Axes are swapped for the 90-degree preview: camera x follows screen y, and camera y is
        // the negated screen x. The front camera also negates x to undo mirroring. With the back
        // camera, tx 500 and ty 0 give x 0 and y -500.
        int x = mirror ? -ty : ty;
        int y = -tx;
        // A 200-unit square around the point, with each edge clamped separately, so near a border
        // the square shrinks; x 950 gives left 850 and right 1000.
        Rect rect = new Rect(clamp(x - 100), clamp(y - 100), clamp(x + 100), clamp(y + 100));
        Camera.Parameters params = mCamera.getParameters();
        // Devices that report no focus areas are left unchanged; 1000 is the highest area weight.
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
            mCamera.setParameters(params);
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    public Camera.CameraInfo getmCameraInfo() {
        return mCameraInfo;
    }

    /** 切换闪光灯开关，开关状态反映在 flashView 的 selected 上。 */
    public void setFlashMode(ImageView flashView) {
        if (mCamera == null) {
            return;
        }
        // Toggled before it is applied; TORCH keeps the light on continuously, not only at
        // capture.
        flashOn = !flashOn;
        Camera.Parameters params = mCamera.getParameters();
        params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
        flashView.setSelected(flashOn);
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isCanTake() {
        // True only between a successful doStartPreview and the next capture or doStopPreview.
        return canTake && mCamera != null;
    }

    public void doTakePic(final Context context, final Handler handler) {
        if (!isCanTake()) {
            return;
        }
        // Cleared before takePicture, so a second tap during a capture returns early.
        canTake = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The third takePicture argument receives JPEG data, which is written as-is to a
                // new cache file named face_ followed by the current milliseconds.
                Message msg = handler.obtainMessage(11);
                File file = new File(context.getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    msg.arg1 = 0;
                    msg.obj = file.getAbsolutePath();
                } catch (IOException e) {
                    Log.e(TAG, "save picture", e);
                    msg.arg1 = 1;
                }
                msg.sendToTarget();
                // Preview stops after a capture, so it is restarted here before capture is enabled
                // again, on both the success and failure paths.
                camera.startPreview();
                canTake = true;
            }
        });
    }
}
