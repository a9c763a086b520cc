/*
 * Runs a password-reset screen: the user enters a mobile number, requests an SMS verification
 * code, then types a new password twice and submits it. requestVerifyCode checks the number and
 * starts a one-minute countdown that locks the code button. It records the number in sentMobile
 * and posts an encoded request to the server. attemptReset later refuses to submit unless a code
 * was requested for that same number, then sendResetRequest posts the reset and, on success,
 * returns to the login screen. Both requests put the encoded request object in one "data" form
 * parameter, and the response string is decoded back into an object whose retCode 0 means success.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MResetPwdReq;
import com.selrano.paizhuli.net.msg.SendSmCodeReq;
import com.selrano.paizhuli.net.msg.SendSmCodeRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Acts as its own click listener for the back, send-code and confirm buttons, and onClick routes
 * each click by view id.
 */
public class ResetPasswordActivity extends AbBaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private Button confirmButton;
    private Button verifyCodeButton;
    private ImageButton passwordEyeButton;
    private ImageButton confirmEyeButton;
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    /**
     * A new timer is made on every code request. onDestroy cancels and clears the current one so
     * its callbacks stop after the screen closes.
     */
    private VerifyCodeTimer countDownTimer;
    /**
     * Holds the number the last code was requested for, and stays empty until the first request.
     * It is set before the server replies, so a send that later fails still counts as requested.
     */
    private String sentMobile = "";
    /**
     * Keeps this activity so the anonymous callbacks and dialogs below can use it as their
     * context.
     */
    private Activity activity;
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        activity = this;
        // The progress dialog is built once here and cannot be cancelled by the user. The reset
        // callbacks dismiss it.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(R.color.processBarColor);
        progressDialog.setTitleText("正在处理...");
        progressDialog.setCancelable(false);
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout.
        initViews();
    }

    private void initViews(){
        backButton = (ImageButton)findViewById(R.id.ibtn_back);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        verifyCodeButton=(Button)findViewById(R.id.btn_verfiy_code);
        passwordEyeButton = (ImageButton)findViewById(R.id.ibtn_eye);
        confirmEyeButton = (ImageButton)findViewById(R.id.ibtn_eye_2);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        // The password is shown in plain text only while the eye button is held down.
        passwordEyeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.ibtn_eye) {
                    // Lifting the finger puts back the masked text-password input type.
                    if (event.getAction() == event.ACTION_UP) {
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Pressing down switches the field to the visible-password variation.
                    // Returning false leaves the event unconsumed, so the button's normal touch
                    // handling still runs.
                    if (event.getAction() == event.ACTION_DOWN) {
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
                return false;
            }
        });

        // Same press-to-reveal behaviour as above, but for the confirm-password field.
        confirmEyeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.ibtn_eye_2) {
                    if (event.getAction() == event.ACTION_UP) {
                        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    if (event.getAction() == event.ACTION_DOWN) {
                        confirmPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
                return false;
            }
        });
        // These lookups run after the touch listeners are attached. That works because the
        // listeners read passwordEdit and confirmPasswordEdit only when a touch arrives, and
        // initViews has finished by then.
        mobileEdit= (EditText)findViewById(R.id.et_mobile);
        passwordEdit=(EditText)findViewById(R.id.et_pwd);
        verifyCodeEdit=(EditText)findViewById(R.id.et_verfiy_code);
        confirmPasswordEdit=(EditText)findViewById(R.id.et_confirm_pwd);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_verfiy_code:
                requestVerifyCode();
                break;
            case R.id.btn_confirm:
                attemptReset();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the number first: empty, then wrongly formatted, each with its own error dialog. Only
     * a valid number starts the countdown and the network call.
     */
    private void requestVerifyCode(){
        if(TextUtils.isEmpty(mobileEdit.getText())){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText("请输入手机号。")
                    .show();
            return;
        }
        if(!AbStrUtil.isMobileNo(mobileEdit.getText().toString())){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText("请输入正确的手机号。")
                    .show();
            return;
        }
        // The countdown lasts 60000 ms and ticks every 1000 ms. VerifyCodeTimer keeps the button
        // unclickable until it finishes.
        countDownTimer=new VerifyCodeTimer(1*60*1000,1*1000);
        countDownTimer.start();
        // attemptReset compares against this value, so editing the number after this point forces
        // a new code request.
        sentMobile=mobileEdit.getText().toString();
        SendSmCodeReq sendSmCodeReq=new SendSmCodeReq();
        sendSmCodeReq.setMobile(sentMobile);
        sendSmCodeReq.setUserType("M");
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(sendSmCodeReq))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("服务请求失败，请确保连接网络。")
                                .show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body counts as a failed request, not as success.
                        if (AbStrUtil.isEmpty(response)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                            return;
                        }
                        try {
                            SendSmCodeRes sendSmCodeRes = MsgEncodeUtil.msgObjDecode(response, SendSmCodeRes.class);
                            // A non-zero retCode shows the server's own message. With retCode 0 no
                            // dialog appears, and the running countdown is the only sign that the
                            // send worked.
                            if (sendSmCodeRes.getRetCode() != 0) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText(sendSmCodeRes.getRetMsg())
                                        .show();
                            }
                        } catch (Exception e) {
                            // Covers a response that msgObjDecode cannot turn into a
                            // SendSmCodeRes.
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                        }
                    }
                });

    }

    /**
     * Checks in a fixed order and stops at the first failure with one dialog. The order is: number
     * present and valid, a code already requested, the same number as that request, a code
     * entered, a password of at least 6 characters, a confirmation present and equal to the
     * password.
     */
    private void attemptReset(){
        if(TextUtils.isEmpty(mobileEdit.getText())){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText("请输入手机号。")
                    .show();
            return;
        }
        if(!AbStrUtil.isMobileNo(mobileEdit.getText().toString())){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("")
                    .setContentText("请输入正确的手机号。")
                    .show();
            return;
        }
        // An empty sentMobile means requestVerifyCode never got past its own checks on this
        // screen.
        if(AbStrUtil.isEmpty(sentMobile)){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("请先获取验证码。")
                    .show();
            return;
        }

        String mobile=mobileEdit.getText().toString();
        // For example, if a code was requested for one number and the field was then edited to
        // another, the reset is blocked here.
        if(!mobile.equals(sentMobile)){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("手机号码变更，请重新获取验证码。")
                    .show();
            return;
        }

        String verifyCode=verifyCodeEdit.getText().toString();
        if(AbStrUtil.isEmpty(verifyCode)){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("请输入验证码。")
                    .show();
            return;
        }

        String pwd=passwordEdit.getText().toString();
        if(AbStrUtil.isEmpty(pwd)){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("请输入密码。")
                    .show();
            return;
        }
        // The length is counted in chars, so "12345" is rejected and "123456" passes.
        if(pwd.length()<6){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("密码长度不少于6位。")
                    .show();
            return;
        }

        String confirmPwd=confirmPasswordEdit.getText().toString();
        if(AbStrUtil.isEmpty(confirmPwd)){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("密码长度不少于6位。")
                    .show();
            return;
        }
        // The comparison is exact and case-sensitive, and it runs only after both fields are known
        // to be non-empty.
        if(!confirmPwd.equals(pwd)){
            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                    .setContentText("确认密码与新密码不相符")
                    .show();
            return;
        }

        // Both strings are sent to the server even though they have just been checked to be equal.
        sendResetRequest(mobile,verifyCode,pwd,confirmPwd);
    }

    /**
     * Builds the reset request from the already-checked values and posts it, encoded, as the
     * "data" parameter. The callbacks report the result and dismiss the progress dialog.
     */
    private void sendResetRequest(String mobile,String verifyCode,String pwd,String confirmPwd){
        MResetPwdReq mResetPwdReq=new MResetPwdReq();
        mResetPwdReq.setMobile(mobile);
        mResetPwdReq.setVerifyCode(verifyCode);
        mResetPwdReq.setPwd(pwd);
        mResetPwdReq.setConfirmPwd(confirmPwd);
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(mResetPwdReq))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("密码重置失败，请确保连接网络。")
                                .show();
                        // The progress dialog is closed here as well, after the network error
                        // dialog is shown.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (AbStrUtil.isEmpty(response)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("")
                                    .setContentText("密码重置失败，请确稍后再试。")
                                    .show();
                            progressDialog.dismiss();
                            return;
                        }
                        try {
                            BaseRes res = MsgEncodeUtil.msgObjDecode(response, BaseRes.class);
                            // A non-zero retCode shows the server's message and keeps the user on
                            // this screen so they can retry.
                            if (res.getRetCode() != 0) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText(res.getRetMsg())
                                        .show();

                            } else {
                                // On success, the confirm button opens LoginActivity with
                                // FLAG_ACTIVITY_CLEAR_TOP. If LoginActivity is already in the
                                // task, this clears the activities above it, and this screen
                                // finishes as well.
                                new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("")
                                        .setContentText("密码已经重置为新密码").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                Intent intent = new Intent(activity, LoginActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                activity.finish();
                                            }
                                        })
                                        .show();
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();

                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // verifyCodeButton after the activity is destroyed.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }

    /**
     * It is an inner class, not a static nested one, so its callbacks can reach the outer
     * activity's verifyCodeButton directly.
     */
    class VerifyCodeTimer extends CountDownTimer {

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // The remaining milliseconds are shown as whole seconds by integer division. For
            // example, 45500 ms left displays 45.
            verifyCodeButton.setText("重发 （"+l/1000+"）");
            verifyCodeButton.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Puts back the send label and makes the button clickable again, so a new code can be
            // requested.
            verifyCodeButton.setText("发送验证码");
            verifyCodeButton.setClickable(true);
        }
    }
}
