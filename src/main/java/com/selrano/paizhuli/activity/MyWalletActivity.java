/*
 * Shows the logged-in user's money and gold balances and links to the bill list and to the WeChat
 * or Alipay top-up screens. The balances are first drawn from the user the application already
 * holds. Each onResume, including the first one after onCreate, posts a member-info request,
 * builds a new User from the reply, keeps the existing token, stores the user in the application
 * and redraws the balances.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MGetMemberInfoReq;
import com.selrano.paizhuli.net.msg.MGetMemberInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyWalletActivity extends AbBaseActivity implements View.OnClickListener{
    private MyApplication app;
    private User user;

    private Activity activity;
    private Context context;
    private ImageButton backButton;
    private TextView balanceView;
    private TextView moneyView;
    private TextView goldView;
    private Button menuButton;
    private LinearLayout wechatPayLayout;
    private LinearLayout alipayLayout;
    /**
     * These hold the last displayed figures. showBalance overwrites both from the application's
     * login user each time it runs.
     */
    private Double money = 0.0;
    private Double gold = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_wallet_activity);
        this.context = this;
        this.activity = this;

        app = (MyApplication) activity.getApplication();
        // Captured once. Its token is sent with every member-info request and is copied into each
        // refreshed user, even after app.setUser stores a different object.
        user = app.getLoginUser();

        this.initViews();

        this.showBalance();
    }

    @Override
    protected void onResume() {
        // Called on every return to the screen, so coming back from a top-up screen triggers a
        // fresh balance request.
        loadMemberInfo();

        super.onResume();
    }

    private void initViews(){
        backButton = (ImageButton)this.findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        balanceView = (TextView)this.findViewById(R.id.tv_top_title);
        balanceView.setText(R.string.title_wallet);

        menuButton = (Button) this.findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setText("账单");
        menuButton.setOnClickListener(this);

        moneyView = (TextView)this.findViewById(R.id.tv_wallet_amount);
        goldView = (TextView)this.findViewById(R.id.tv_wallet_amount_pb);

        wechatPayLayout = (LinearLayout)this.findViewById(R.id.ll_wallet_wechatpay);
        wechatPayLayout.setOnClickListener(this);

        alipayLayout = (LinearLayout)this.findViewById(R.id.ll_wallet_alipay);
        alipayLayout.setOnClickListener(this);
    }

    private void showBalance() {
        // Reads the application's login user each time rather than the user field, so after
        // app.setUser the redrawn figures follow what the application returns. A null amount is
        // shown as 0.
        money = app.getLoginUser().getMoney() == null ? 0d : app.getLoginUser().getMoney().doubleValue();
        gold = app.getLoginUser().getGold() == null ? 0d : app.getLoginUser().getGold().doubleValue();

        moneyView.setText("" + ToolsUtil.doubleTrans2(money));
        goldView.setText("" + ToolsUtil.doubleTrans2(gold));
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()){
            case R.id.ibtn_back:
                finish();
                break;

            case R.id.btn_menu:
                startActivity(new Intent(context, MemberBillListActivity.class));
                break;

            // 点击微信充值
            case R.id.ll_wallet_wechatpay:
                intent = new Intent(context, MyWalletTopUpActivity.class);
                // The two top-up entries open the same screen and differ only in the "type" extra,
                // "WX" here and "ALI" below.
                intent.putExtra("type", "WX");
                startActivity(intent);
                break;

            // 点击支付宝充值
            case R.id.ll_wallet_alipay:
                intent = new Intent(context, MyWalletTopUpActivity.class);
                intent.putExtra("type", "ALI");
                startActivity(intent);
                break;
        }
    }

    private void loadMemberInfo() {
        MGetMemberInfoReq req = new MGetMemberInfoReq();
        req.setToken(user.getToken());

        OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                this.handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
            }

            public void handleResponse(String response, int id) {
                // An empty body or a non-zero return code shows a toast and leaves the stored user
                // and the displayed balances unchanged.
                if (AbStrUtil.isEmpty(response))
                    AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                else {
                    try {
                        MGetMemberInfoRes res = MsgEncodeUtil.msgObjDecode(response, MGetMemberInfoRes.class);

                        if (res.getRetCode() != 0)
                            AbToastUtil.showToast(context, res.getRetMsg());
                        else {
                            // 复制用户基本信息
                            User user = new User();
                            BeanPropertiesUtil.copyProperties(res.getMember(), user);
                            // The member data from the reply is copied into a fresh User, but the
                            // token comes from the user captured in onCreate. This way the stored
                            // user keeps the token the request was sent with.
                            user.setToken(MyWalletActivity.this.user.getToken());

                            app.setUser(user);

                            showBalance();
                        }
                    } catch (Exception e){}
                }
            }
        });
    }
}
