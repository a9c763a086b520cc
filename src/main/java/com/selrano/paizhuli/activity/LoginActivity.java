/*
 * Runs the login screen, which supports two modes: face login (loginType 1) and password login
 * (loginType 2). The login button calls loginWithPassword or loginWithFace according to loginType.
 * The password path validates input and goes straight to doLogin. The face path finds a face
 * token, either cached in shared preferences or fetched by requestFaceId, then goes through
 * checkCameraPermission, startFaceLogin and onActivityResult before calling doLogin. doLogin posts
 * the encoded request, stores the returned User on the application, connects RongIM and starts
 * LoginTask, which loads user data and then closes the dialog and this activity.
 */
package com.selrano.paizhuli.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MemberBillMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyAssistantMgr;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MGetFaceIdReq;
import com.selrano.paizhuli.net.msg.MGetFaceIdRes;
import com.selrano.paizhuli.net.msg.MLoginReq;
import com.selrano.paizhuli.net.msg.MLoginRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.selrano.paizhuli.util.RongIMUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import okhttp3.Call;

/**
 * 登录界面
 */
public class LoginActivity extends AbBaseActivity implements View.OnClickListener {

    // UI references.
    private EditText mobileEdit;
    private EditText pwdEdit;
    private Button regButton;
    private Button resetPwdButton;
    private Button loginButton;
    private Button switchButton;
    private LinearLayout pwdLayout;
    private ImageButton backButton;
    private View divider;

    /**
     * Holds this activity so that anonymous callbacks and the inner LoginTask can use it as their
     * Context and call finish on it.
     */
    private Activity activity;
    private MyApplication app;
    /**
     * Set by doLogin and shared with LoginTask. On success the same progress dialog stays open
     * until LoginTask.onPostExecute dismisses it; on failure the callbacks change it in place into
     * an error dialog.
     */
    private SweetAlertDialog dialog;

    /**
     * Only 1 and 2 are ever assigned here. It is saved under sp_last_login_type only after a
     * successful login, so the next launch opens in the last mode that worked.
     */
    private int loginType = 1;      // 1刷脸登录 2密码登录
    /**
     * Captured when the login button is pressed and read later by onActivityResult and by
     * doLogin's success path. A face login therefore uses the number as it was at click time, even
     * if the text field changes while the camera screen is open.
     */
    private String mobile;
    /**
     * Filled either from the sp_face_token preference or from the server's faceId. It is passed to
     * FaceLoginActivity and later sent as the face GUID.
     */
    private String faceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = (MyApplication) getApplicationContext();
        activity = this;
        initViews();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the activity_login
     * layout being inflated. It also restores the last mobile number and login mode from shared
     * preferences.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        regButton = (Button) findViewById(R.id.btn_reg);
        loginButton = (Button) findViewById(R.id.btn_login);
        switchButton = (Button) findViewById(R.id.btn_switch);
        resetPwdButton = (Button) findViewById(R.id.btn_reset_pwd);
        pwdLayout = (LinearLayout) findViewById(R.id.ll_pwd);
        divider = this.findViewById(R.id.view_liner2);

        backButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        resetPwdButton.setOnClickListener(this);

        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        mobileEdit.setText(
                AbSharedUtil.getString(activity, "sp_last_login_name", ""));
        // 登录方式
        loginType = AbSharedUtil.getInt(activity, "sp_last_login_type", 1);
        // With nothing saved, the default is 1 (face mode). Any saved value other than 1 shows the
        // password row. These two branches set the same view state as the two btn_switch branches
        // in onClick, so a change to one must be copied to the other.
        if (loginType == 1) {
            pwdLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            switchButton.setText("切换至密码登录");
            loginButton.setText("刷脸登录");
        } else {
            pwdLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            switchButton.setText("切换至刷脸登录");
            loginButton.setText("登录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                // 关闭当前页面
                finish();
                break;
            case R.id.btn_reg:
                // 转到注册界面
                startActivity(new Intent(activity, RegisterActivity.class));
                break;
            case R.id.btn_reset_pwd:
                // 转到重置密码界面
                startActivity(new Intent(activity, ResetPasswordActivity.class));
                break;
            case R.id.btn_login:
                // 登录
                if (loginType == 1)
                    loginWithFace();
                else
                    loginWithPassword();
                break;
            case R.id.btn_switch:
                // 切换登录方式
                if (loginType == 1) {
                    loginType = 2;
                    pwdLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    switchButton.setText("切换至刷脸登录");
                    loginButton.setText("登录");
                } else {
                    loginType = 1;
                    pwdLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    switchButton.setText("切换至密码登录");
                    loginButton.setText("刷脸登录");
                }
                break;
        }
    }

    /**
     * 密码登录
     */
    private void loginWithPassword() {
        // All three checks return early after showing a warning, so no request is sent until the
        // number is non-empty, passes isMobileNo, and the password is non-empty.
        mobile = mobileEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        // 校验手机号
        if (AbStrUtil.isEmpty(mobile)) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("请输入手机号码。")
                    .show();
            return;
        } else if (AbStrUtil.isMobileNo(mobile) == false) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("请输入合法的手机号码。")
                    .show();
            return;
        }
        // 校验密码
        if (AbStrUtil.isEmpty(pwd)) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("请输入密码。")
                    .show();
            return;
        }
        MLoginReq req = new MLoginReq();
        req.setMobile(mobile);
        req.setPwd(pwd);
        // The string "2" matches password mode; onActivityResult sends "1" for face login.
        req.setLoginType("2");
        doLogin(req);
    }

    /**
     * 刷脸登录
     */
    private void loginWithFace() {
        // Uses the same two mobile checks as loginWithPassword, but a password is not needed here.
        mobile = mobileEdit.getText().toString();
        // 校验手机号
        if (AbStrUtil.isEmpty(mobile)) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("请输入手机号码。")
                    .show();
            return;
        } else if (AbStrUtil.isMobileNo(mobile) == false) {
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("请输入合法的手机号码。")
                    .show();
            return;
        }
        // 本地保存的格式为 "手机号||faceToken"
        faceToken = null;
        String s = AbSharedUtil.getString(activity, "sp_face_token", "");
        // The stored value is split on the literal "||". For example, "M||T" with M equal to the
        // entered number gives faceToken T. A different number, an empty value, or a value that
        // does not split into exactly two parts leaves faceToken null.
        if (s.length()!=0){
            String[] w = s.split("\\|\\|");
            if (w.length ==2){
                if (w[0].equals(mobile))
                    faceToken = w[1];
            }
        }
        // A cached token skips the server round trip and goes straight to the camera permission
        // check.
        if (!AbStrUtil.isEmpty(faceToken)) {
            checkCameraPermission();
        } else {

            // 从服务器取得开通的faceId
            requestFaceId(mobile);
        }
    }

    /**
     * 连接融云服务器并设置当前用户信息
     */
    private void connectRongIM(User user) {
        // 获取融云token，连接聊天服务
        RongIMUtil.connect(activity, user.getRongToken());
        // 设置登录用户信息
        RongIM.getInstance().setCurrentUserInfo(new UserInfo(MyConstant.M_PREFIX + user.getId(),
                user.getNickname(), Uri.parse(MyConstant.IMAGE_URL + user.getAvatar())));
    }

    /**
     * 登录
     */
    private void doLogin(final MLoginReq req) {
        // 弹出对话框以显示登录进度
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("登录中...");
        dialog.setCancelable(false);
        dialog.show();

        // 提交登录数据
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    // 处理登录响应
                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body turns the progress dialog into an error instead of passing
                        // it to the decoder.
                        if (AbStrUtil.isEmpty(response)) {
                            dialog.setTitleText("登录失败")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            return;
                        }
                        // Any exception thrown in this block ends in the same generic error. That
                        // includes a failed decode and errors from connectRongIM. If the exception
                        // comes after app.setUser, the user remains set on the application.
                        try {
                            // 正常返回信息，保存Token
                            MLoginRes res = MsgEncodeUtil.msgObjDecode(response, MLoginRes.class);
                            // A non-zero retCode counts as failure, and the server's retMsg is
                            // shown as the reason.
                            if (res.getRetCode() != 0) {
                                dialog.setTitleText("登录失败")
                                        .setContentText(res.getRetMsg())
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            } else {
                                dialog.setContentText("登录成功，正在加载...");
                                // 设置用户信息
                                User user = new User();
                                // Copies the member's fields into a new User, then adds the
                                // session token from the response, which later calls read through
                                // app.getLoginUser.
                                BeanPropertiesUtil.copyProperties(res.getMember(), user);
                                user.setToken(res.getToken());
                                app.setUser(user);
                                // 连接融云服务
                                connectRongIM(user);
                                // 加载userData
                                new LoginTask().execute();
                                // 取消极光推送别名设置
                                AbSharedUtil.putBoolean(activity, "sp_jpush_set_alias",false);
                                // 记录用户最后一次登录mobile和loginType
                                AbSharedUtil.putString(activity, "sp_last_login_name", mobile);
                                // These preferences are written only on success, so a failed
                                // attempt keeps the previous number and mode for initViews to
                                // restore.
                                AbSharedUtil.putInt(activity, "sp_last_login_type", loginType);
                            }
                        } catch (Exception e) {
                            // 数据解析异常
                            dialog.setTitleText("登录失败")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport-level failures end here rather than in onResponse, and reuse
                        // the open progress dialog as the error dialog.
                        dialog.setTitleText("登录失败")
                                .setContentText("登录失败，请确保连接网络。")
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                });
    }

    /**
     * 从服务器取得开通的faceId
     */
    private void requestFaceId(String mobile) {
        // 组装请求消息
        MGetFaceIdReq req = new MGetFaceIdReq();
        // No progress dialog is shown here. Each failure opens its own error dialog, and the user
        // stays on this screen.
        req.setMobile(mobile);
        // 提交登录数据
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    // 处理登录响应
                    @Override
                    public void onResponse(String response, int id) {
                        if (AbStrUtil.isEmpty(response)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                            return;
                        }
                        try {
                            // 正常返回信息，保存faceId
                            MGetFaceIdRes res = MsgEncodeUtil.msgObjDecode(response, MGetFaceIdRes.class);
                            if (res.getRetCode() != 0) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("")
                                        .setContentText(res.getRetMsg())
                                        .show();
                            } else {
                                // The server's faceId is kept only in the field for this session;
                                // this method does not write it to sp_face_token.
                                faceToken = res.getFaceId();
                                if (AbStrUtil.isEmpty(faceToken)) {
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("提示")
                                            .setContentText("没有设置刷脸密码，请用密码登录。")
                                            .show();
                                    // loginWithFace runs only while loginType is 1, so this click
                                    // switches the screen to password mode and shows the password
                                    // field.
                                    switchButton.performClick();
                                } else
                                    checkCameraPermission();
                            }
                        } catch (Exception e) {
                            // 数据解析异常
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("")
                                    .setContentText("服务请求异常，请确稍后再试。")
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("")
                                .setContentText("登录失败，请确保连接网络。")
                                .show();
                    }

                });
    }

    /**
     * 启动faceLogin Activity
     */
    private void startFaceLogin() {
        // Request code 1 is the value onActivityResult checks to recognize the face-login result.
        Intent intent = new Intent(activity, FaceLoginActivity.class);
        intent.putExtra("faceToken", faceToken);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from FaceLoginActivity starts the login. Any other code, such as
        // returning without a match, leaves the screen unchanged with no message.
        if (requestCode == 1) {
            // 刷脸登录结果代码
            if (resultCode == 1) {
                // 刷脸成功，登录
                MLoginReq req = new MLoginReq();
                req.setMobile(mobile);
                // Face login sends an empty password, and the face token goes in as faceGuid, with
                // loginType "1".
                req.setPwd("");
                req.setFaceGuid(faceToken);
                req.setLoginType("1");
                doLogin(req);
            }
        }
    }

    /**
     * 检查权限，如果没有则申请
     */
    private void checkCameraPermission() {
        // Request code 1 here belongs to onRequestPermissionsResult, a separate channel from the
        // activity request code 1 used in startFaceLogin.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
        else
            // 启动faceLogin Activity
            startFaceLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array, as returned when the request is interrupted, is treated
            // the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 启动faceLogin Activity
                startFaceLogin();
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle("权限提示")
                        .setMessage("没有开通相机权限，请在 设置->应用管理 中设置该应用的相机权限。")
                        .show();
            }
        }
    }

    /**
     * 初始化用户数据
     */
    private class LoginTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Reads the user that doLogin stored on the application just before starting this
            // task. If it is null, the three loads are skipped, but onPostExecute still runs.
            User user = app.getLoginUser();
            if (user != null) {
                // 加载关注数据
                AttentionMgr.getInstance().loadDataFromNet(activity, user.getToken(), true);
                // 加载我的小秘书数据
                MyAssistantMgr.getInstance().loadDataFromNet(activity, user.getToken(), true);
                // 加载会员账单数据
                MemberBillMgr.getInstance().loadDataFromNet(activity, user.getToken(), true);
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after the three loadDataFromNet calls have returned. It is the
            // only place the success path dismisses the dialog and closes the login screen.
            dialog.dismiss();
            activity.finish();
        }
    }

}
