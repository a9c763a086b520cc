/*
 * Second registration step. It shows the mobile number and invite code passed in as extras and,
 * when the register button is pressed, posts an encoded MRegist request. Each attempt creates one
 * progress dialog, which the callback turns into an error or success dialog. Confirming success
 * stores the number as the last login name and opens LoginActivity on top of MainActivity.
 */
package com.selrano.paizhuli.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.net.msg.MRegistReq;
import com.selrano.paizhuli.net.msg.MRegistRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 注册第二步：验证码已校验，确认手机号和邀请码后提交注册（MRegist）。
 * 注册成功后回到主界面并打开登录页，手机号已填好、为密码登录。
 */
public class Register2Activity extends AbBaseActivity implements View.OnClickListener {

    /**
     * mobile, pwd and inviteCode arrive as intent extras and are sent unchanged; an empty invite
     * code is displayed as "无".
     */
    private String mobile;
    private String pwd;
    private String inviteCode;
    /**
     * Kept in a field so the network callbacks can reuse it instead of opening a second dialog.
     */
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register2_activity);
        mobile = getIntent().getStringExtra("mobile");
        pwd = getIntent().getStringExtra("pwd");
        inviteCode = getIntent().getStringExtra("inviteCode");
        ((TextView) findViewById(R.id.tv_mobile)).setText(mobile);
        ((TextView) findViewById(R.id.tv_invite_code)).setText(AbStrUtil.isEmpty(inviteCode) ? "无" : inviteCode);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.btn_regist:
                doRegist();
                break;
        }
    }

    private void doRegist() {
        MRegistReq req = new MRegistReq();
        req.setMobile(mobile);
        req.setPwd(pwd);
        req.setInviteCode(inviteCode);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("正在注册...");
        // Not cancelable, so the user cannot leave the progress state until a callback changes the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
        // The request object is encoded into a single form parameter named "data" and posted to
        // the server URL.
        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure turns the dialog into an error; this screen stays
                        // open, so the button can be pressed again.
                        dialog.setTitleText("注册失败").setContentText("服务请求失败，请确保连接网络。")
                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            MRegistRes res = MsgEncodeUtil.msgObjDecode(response, MRegistRes.class);
                            // A non-zero retCode is a refusal from the server, and its retMsg is
                            // shown as is.
                            if (res.getRetCode() != 0) {
                                dialog.setTitleText("注册失败").setContentText(res.getRetMsg())
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            } else {
                                dialog.setTitleText("注册成功").setContentText("请使用手机号和密码登录。").setConfirmText("去登录")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                goLogin();
                                            }
                                        }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            }
                        } catch (Exception e) {
                            // A response that fails to decode ends here as a generic error.
                            dialog.setTitleText("注册失败").setContentText("服务请求异常，请确稍后再试。")
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    }
                });
    }

    /**
     * 登录页显示上次登录的手机号和方式（2密码登录）；清掉主界面之上的注册页后打开登录页。
     */
    private void goLogin() {
        // Pre-fills the login page; type 2 selects password login.
        AbSharedUtil.putString(this, "sp_last_login_name", mobile);
        AbSharedUtil.putInt(this, "sp_last_login_type", 2);
        Intent main = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the activities
        // above it, then LoginActivity is stacked on top of it.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivities(new Intent[]{main, new Intent(this, LoginActivity.class)});
        finish();
    }
}
