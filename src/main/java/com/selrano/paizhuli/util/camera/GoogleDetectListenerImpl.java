/*
 * Forwards each batch of faces found by the camera's face detection to a Handler as a message with
 * what set to 111 and the Face array as obj, so that the handler's thread processes them.
 */
package com.selrano.paizhuli.util.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.os.Handler;
import android.os.Message;

public class GoogleDetectListenerImpl implements FaceDetectionListener {
    private Handler handler;
    private Context context;

    public GoogleDetectListenerImpl(Context mContext, Handler mHandler) {
        handler = mHandler;
        context = mContext;
    }

    @Override
    public void onFaceDetection(Face[] faces, Camera camera) {
        // 将检测到的人脸发送给处理器
        Message message = handler.obtainMessage();
        message.what = 111;
        message.obj = faces;
        message.sendToTarget();
    }
}
