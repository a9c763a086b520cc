/*
 * Captures a photo from a live camera preview and checks it against a face token passed in through
 * the Intent. On a match it finishes with result code 1; otherwise it shows an error dialog.
 * FaceHandler, created on the main thread, is the hub. It handles 10 (show the "recognising"
 * dialog), 11 (a captured photo's outcome), 111 (face arrays for the overlay), and 120 and 110
 * (stop and start detection). A saved photo is sent with faceToken to FaceppUtil.faceCompare, and
 * FaceCompareCallback reads its JSON result. The photo file is deleted after the reply, on error,
 * and in onStop. Tap-to-focus runs only on the back camera.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.util.camera.CameraPreview;
import com.selrano.paizhuli.util.camera.CameraUtil;
import com.selrano.paizhuli.util.camera.FaceView;
import com.selrano.paizhuli.util.camera.ImageUtil;
import com.selrano.paizhuli.util.facepp.FaceppUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class FaceLoginActivity extends AppCompatActivity {

    private CameraPreview cameraPreview;
    private ImageButton takeButton;
    private FrameLayout focusLayout;
    private ImageView flashView;
    private ImageView switchCameraView;
    private FaceView faceView;
    private RelativeLayout settingLayout;
    private FaceHandler faceHandler;
    private Context context;
    private Activity activity;
    /**
     * Half the focus indicator's measured width (and the next field, half its height), used to
     * centre the indicator on the tapped point.
     */
    int focusOffsetX;
    int focusOffsetY;
    /**
     * Set when message 11 reports a saved photo, and deleted again in the compare callback and in
     * onStop.
     */
    private String imagePath;
    /**
     * The reference face from the "faceToken" Intent extra; each captured photo is compared
     * against it.
     */
    private String faceToken;
    private SweetAlertDialog loadingDialog;

    //手势识别
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        //用户按下屏幕时的事件 (无论单击还是双击，第一次屏幕都会触发到onDown())
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("MyGestureDetector", "onDown");
            // Returning true on the down event lets the rest of the gesture reach the detector,
            // which onSingleTapUp needs.
            return true;
        }
        //用户按下屏幕尚未松开或拖动， 此刻调用
        @Override
        public void onShowPress(MotionEvent e) {
            Log.d("MyGestureDetector", "onShowPress");
        }
        //用户（轻触触屏后）松开时的事件
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("MyGestureDetector", "onSingleTapUp");
            // Whether focusing succeeds or fails, the callback hides the focus indicator that
            // showFocusIcon displayed.
            CameraUtil.getInstance().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        Log.d("renlei","聚焦成功");
                    } else {
                        Log.d("renlei","聚焦失败");
                    }
                    focusLayout.setVisibility(View.GONE);
                }
            });
            // Points the focus area at the tap before the indicator is drawn there.
            CameraUtil.getInstance().setFocusArea(activity, e);
            showFocusIcon(e);
            return true;
        }
        //用户划屏时调用
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d("MyGestureDetector", "onScroll");
            // Scrolls and flings are not consumed, so they are only logged.
            return false;
        }
        //用户长按触屏后调用
        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("MyGestureDetector", "onLongPress");
        }
        //用户以每秒velocityX个像素的速度滑屏时调用这个事件
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("MyGestureDetector", "onFling");
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        this.activity = FaceLoginActivity.this;
        // This base context is what CaptureClickListener passes to doTakePic.
        this.context = FaceLoginActivity.this.getBaseContext();

        faceToken = getIntent().getStringExtra("faceToken");
        faceHandler = new FaceHandler();
        // Built once and reused. Message 10 shows it, and the error and compare paths dismiss it.
        loadingDialog = new SweetAlertDialog(FaceLoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.processBarColor));
        loadingDialog.setTitleText("正在识别...");
        loadingDialog.setCancelable(false);

        initViews();
        setListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ImageUtil.delImage(this.imagePath);
    }

    private void initViews() {
        cameraPreview = (CameraPreview)findViewById(R.id.my_surfaceview);
        cameraPreview.setmHandler(faceHandler);
        takeButton = (ImageButton)findViewById(R.id.take_btn);
        focusLayout = (FrameLayout)findViewById(R.id.camera_focus_layout);
        // Measuring with UNSPECIFIED specs gives the focus layout its natural size before any
        // layout pass, so the offsets exist before the first tap. A 120x120 layout gives offsets
        // 60 and 60.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        Log.d("showFocusIcon initview", "w "+wSpec + " h " +hSpec);
        focusLayout.measure(wSpec, hSpec);
        focusOffsetX = focusLayout.getMeasuredWidth() / 2;
        focusOffsetY = focusLayout.getMeasuredHeight() / 2;
        Log.d("showFocusIcon initview", "focusLayout.getMeasuredWidth()/2" +
                focusLayout.getMeasuredWidth()/2 + "focusLayout.getMeasuredHeight()/2" +
                focusLayout.getMeasuredHeight()/2);
        flashView = (ImageView)findViewById(R.id.flash_iv);
        switchCameraView = (ImageView)findViewById(R.id.swich_camera_iv);
        settingLayout = (RelativeLayout)findViewById(R.id.setting_rl);
        faceView = (FaceView)findViewById(R.id.face_view);

    }

    private void setListeners(){
        takeButton.setOnClickListener(new CaptureClickListener());
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps reach the gesture detector only while the back camera is open. On the front
                // camera the touch is not consumed and no focus happens.
                if(CameraUtil.getInstance().getmCameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
        flashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraUtil.getInstance().setFlashMode(flashView);
            }
        });
        switchCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCamera();
            }
        });

        // Detection is stopped at once (120) and started again (110) after 1500 ms; changeCamera
        // repeats the same sequence after switching.
        if (faceHandler != null) {
            faceHandler.sendEmptyMessage(120);
            faceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    faceHandler.sendEmptyMessage(110);
                }
            }, 1500);

        }
    }

    private void showFocusIcon(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusLayout.getLayoutParams();
        // Adding 0.5 before the int cast rounds to the nearest pixel. For a tap at (300,400) with
        // offsets 60 and a settings bar 100 high, the margins are left 240 and top 440.
        params.leftMargin = (int)(x - focusOffsetX + 0.5);
        params.topMargin = (int)(y - focusOffsetY + 0.5 + settingLayout.getHeight());
        Log.d("showFocusIcon", "x" + x + "y"+y +"params.width" +
                params.width + "params.height" + params.height);
        focusLayout.requestLayout();
        focusLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) focusLayout.getLayoutParams();
        Log.d("showFocusIcon", "x" + x + "y"+y +"params2.width" +
                params2.width + "params2.height" + params2.height);
    }

    public void changeCamera() {
        // The preview is stopped before another camera is opened on the same surface.
        CameraUtil.getInstance().doStopPreview();
        // Alternates between ids 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0. The new id selects the icon
        // and whether the flash button is shown.
        int cameraId = (CameraUtil.getInstance().getCameraId() + 1) % 2;
        CameraUtil.getInstance().doOpenCamera(cameraId);
        CameraUtil.getInstance().doStartPreview(cameraPreview.getHolder());
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            switchCameraView.setImageResource(R.mipmap.camera_setting_switch_back);
            flashView.setVisibility(View.VISIBLE);
        } else {
            switchCameraView.setImageResource(R.mipmap.camera_setting_switch_front);
            flashView.setVisibility(View.GONE);
        }
        if (faceHandler != null) {
            faceHandler.sendEmptyMessage(120);
            faceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    faceHandler.sendEmptyMessage(110);
                }
            }, 1500);
        }
    }

    /**
     * Built with the no-argument constructor in onCreate, so it is tied to the main thread's
     * looper and its messages run there.
     */
    private class FaceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    startFaceDetection();
                    Log.e("renlei110","开启人脸识别");
                    break;
                case 111:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Camera.Face[] faces = (Camera.Face[])msg.obj;
                            faceView.clearFaces();
                            // The overlay is cleared first and then either redrawn with the new
                            // faces or hidden when the array is null or empty.
                            if(faces != null && faces.length > 0){
                                faceView.setVisibility(View.VISIBLE);
                                faceView.setFaces(faces);
                            }else{
                                faceView.setVisibility(View.INVISIBLE);
                            }
                            Log.e("renlei111","收到人脸识别的信息");
                        }
                    });
                    break;
                case 120:
                    stopFaceDetection();
                    Log.e("renlei120","关闭人脸识别");
                    break;
                case 10:
                    loadingDialog.show();
                    break;
                case 11:
                    // arg1 of 0 means obj holds the saved photo's path. Any other value dismisses
                    // the dialog and asks the user to retry.
                    if (msg.arg1 == 0) {
                        imagePath = (String) msg.obj;
                        File file = new File(imagePath);
                        if (file != null) {
                            // The request runs asynchronously; the dialog stays visible until
                            // FaceCompareCallback dismisses it or finishes the activity.
                            FaceppUtil.faceCompare(faceToken, file, new FaceCompareCallback());
                        } else {
                            loadingDialog.dismiss();
						}
					} else {
                        loadingDialog.dismiss();
                        new SweetAlertDialog(FaceLoginActivity.this.activity, SweetAlertDialog.ERROR_TYPE)
                                .setContentText("头像获取异常，请重试")
                                .show();
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

    private void startFaceDetection() {
	}

    private void stopFaceDetection() {
    }

    /**
     * Handles the compare request. parseNetworkResponse turns the HTTP response into a String or
     * null, and that value is what onResponse receives.
     */
    class FaceCompareCallback extends com.zhy.http.okhttp.callback.Callback {
        @Override
        public void onResponse(Object response, int id) {
            handleCompareResult((String) response, id);
        }

        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return parseResponse(response, id);
        }

        public String parseResponse(Response response, int id) throws Exception {
            // The photo is deleted as soon as any HTTP response arrives, whatever its status.
            ImageUtil.delImage(FaceLoginActivity.this.imagePath);
            String str = null;
            int code = response.code();
            // A non-200 status yields null, which handleCompareResult treats as a failed match
            // after the status-code dialog.
            if (code != 200) {
                new SweetAlertDialog(FaceLoginActivity.this.activity, SweetAlertDialog.ERROR_TYPE)
                        .setContentText("error code:" + code)
                        .show();
                str = null;
            } else {
                str = response.body().string();
            }
            return str;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            ImageUtil.delImage(FaceLoginActivity.this.imagePath);
            new SweetAlertDialog(FaceLoginActivity.this.activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("人脸验证，你的网络可能不稳定，请稍后再试")
                    .show();
            FaceLoginActivity.this.loadingDialog.dismiss();
		}

        /**
         * Passes only when both confidence and the "1e-5" threshold are present and confidence is
         * strictly greater. Confidence 80.1 against a threshold of 73.9 passes; equal values or a
         * missing field fall through to the failure dialog.
         */
        public void handleCompareResult(String str, int id) {
            ImageUtil.delImage(FaceLoginActivity.this.imagePath);
            if (str != null) {
                JSONObject jsonObject = JSON.parseObject(str);
                Double confidence = jsonObject.getDouble("confidence");
                JSONObject thresholds = jsonObject.getJSONObject("thresholds");
                if (thresholds != null) {
                    Double value1 = thresholds.getDouble("1e-3");
                    Double value2 = thresholds.getDouble("1e-4");
                    Double compareTo = thresholds.getDouble("1e-5");

                    //confidence > 1e-5 ==> 可以认为是同一个人
                    if (confidence != null && compareTo != null && confidence > compareTo) {
                        FaceLoginActivity.this.returnToLogin();
                        return;
                    }
                }

            }
            new SweetAlertDialog(FaceLoginActivity.this.activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("人脸验证失败，请重试。")
                    .show();
            FaceLoginActivity.this.loadingDialog.dismiss();
        }
    }

    private void returnToLogin() {
        // Result code 1, rather than RESULT_OK, is what the caller sees on a successful match,
        // along with an Intent naming LoginActivity.
        FaceLoginActivity.this.setResult(1, new Intent(this.activity, LoginActivity.class));
        FaceLoginActivity.this.finish();
    }

    private class CaptureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap is ignored unless CameraUtil reports that a picture can be taken. Otherwise
            // the dialog is shown first (message 10) and the handler is passed to the capture for
            // its result.
            if (CameraUtil.getInstance().isCanTake()) {
                faceHandler.sendEmptyMessage(10);
                CameraUtil.getInstance().doTakePic(context, faceHandler);
            }
        }
    }
}
