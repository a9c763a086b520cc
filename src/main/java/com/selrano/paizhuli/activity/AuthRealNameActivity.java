/*
 * Collects the user's name and ID card number and submits them for real-name verification.
 * onCreate caches the application and its logged-in user. onClick checks that both fields are
 * non-empty before calling submitAuth, which posts an encoded request carrying the user's token.
 * On a zero return code, the callback marks the cached User as verified with the submitted name
 * and ID number, stores it back through application.setUser and closes the page. Any other outcome
 * shows an error dialog and leaves the page open.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MCertificationReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 实名认证页面
 * 
 *
 */
public class AuthRealNameActivity extends AbBaseActivity implements View.OnClickListener {

    private MyApplication application;
    private User          user;
    /**
     * Holds the application context and is used only for toasts; dialogs are given the activity
     * because an Android dialog needs an activity context to show its window.
     */
    private Context       context;
    private Activity      activity;
    // top
    private ImageButton   backButton;
    private TextView      titleView;
    private Button        menuButton;
    // objects
    private EditText      nameEdit;
    private EditText      idCardEdit;
    private Button        authButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.auth_real_name_activity);
        this.activity = this;
        this.context = getApplicationContext();
        this.application = (MyApplication) activity.getApplication();
        this.user = application.getLoginUser();
        this.initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText("实名认证");
        menuButton = (Button) findViewById(R.id.btn_menu);
        // The menu button is hidden and gets no text or listener on this page.
        menuButton.setVisibility(View.INVISIBLE);

        nameEdit = (EditText) findViewById(R.id.et_auth_name);
        idCardEdit = (EditText) findViewById(R.id.et_idcard_code);

        authButton = (Button) this.findViewById(R.id.btn_auth);
        authButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // 返回
            case R.id.ibtn_back: {
                this.finish();
            }
                break;

            case R.id.btn_auth:
                String name = nameEdit.getText().toString();
                String idCard = idCardEdit.getText().toString();
                // The name is checked before the ID number, so only the first empty field is
                // reported. Text made only of spaces counts as filled, and the ID number's format
                // is not checked here.
                if ("".equals(name)) {
                    AbToastUtil.showToast(context, "请输入姓名");
                } else if ("".equals(idCard)) {
                    AbToastUtil.showToast(context, "请输入身份证号");
                } else {
                    this.submitAuth(name, idCard);
                }
                break;
        }
    }

    /**
     * 提交实名认证
     * 
     * @param name
     * @param idCard
     */
    private void submitAuth(final String name, final String idCard) {

        // The parameters are final so that the callback can copy them into the cached user on
        // success.
        final MCertificationReq certReq = new MCertificationReq();
        certReq.setToken(this.user.getToken());
        certReq.setName(name);
        certReq.setIdCardNo(idCard);

        // The request is encoded into the single "data" form parameter and posted to
        // MyConstant.SERVER_URL.
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(certReq)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        this.handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failure only; the entered values stay in the fields so the
                        // user can submit again.
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("").setContentText("实名认证失败，请确保连接网络。").show();
                    }

                    public void handleResponse(String response, int id) {
                        // An empty body gets the same message as a decode failure.
                        if (AbStrUtil.isEmpty(response)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                        } else {
                            try {
                                BaseRes res = MsgEncodeUtil.msgObjDecode(response, BaseRes.class);
                                // When UserTokenCheck.check returns false, no dialog or toast is
                                // shown here.
                                if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                    return;
                                }
                                if (res.getRetCode() != 0) {
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("").setContentText(res.getRetMsg()).show();
                                } else {
                                    AbToastUtil.showToast(AuthRealNameActivity.this.context,
                                            "身份证认证成功");
                                    // Changes the cached User object in place: the auth flag is
                                    // set to "1" and the submitted name and ID number are copied
                                    // in. The object is then passed to application.setUser.
                                    user.setAuthFlag("1");
                                    user.setName(name);
                                    user.setIdCard(idCard);
                                    application.setUser(user);
                                    AuthRealNameActivity.this.finish();
                                }
                            } catch (Exception e) {
                                // Covers decode errors and any exception thrown while reading or
                                // applying the result.
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                            }
                        }
                    }
                });
    }
}
