/*
 * Lets the logged-in user rate one assistant order and comment on it. onCreate reads the order id
 * from the launching intent and the user from the application, then sets up the rating bar and the
 * submit button. The rating listener keeps the latest star value in a field, and onClick reads
 * that field when the submit button is pressed. submitComment sends the token, order id, text and
 * whole-number score. Its callback either shows an error dialog or, on a zero return code, shows a
 * success toast and closes the page.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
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
import com.selrano.paizhuli.net.msg.MOrderCommentReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 个人助理评论页面
 * 
 *
 */
public class AssistantOrderAppraiseActivity extends AbBaseActivity implements View.OnClickListener {

    private Context   context;
    private Activity  activity;
    private MyApplication application;

    private User      user;

    /**
     * Id of the order being reviewed; it is 0 when the launching intent carries no "orderId"
     * extra.
     */
    private Integer orderId;
    
    // title
    private ImageButton backButton;
    private TextView    titleView;
    private Button      menuButton;
    
    private RatingBar   ratingBar;
    private EditText    contentEdit;
    // 操作按钮
    private Button      commentButton;
    
    /**
     * Latest star value from the rating bar. It starts at 5 to match the bar's initial rating, so
     * a user who never touches the bar submits a score of 5.
     */
    private float rating = 5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.assistant_order_appraise);
        this.context = this;
        this.activity = this;
        application = (MyApplication) activity.getApplication();
        this.user = application.getLoginUser();
        
        orderId = getIntent().getIntExtra("orderId", 0);
        
        this.initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText(R.string.title_appraise);
        menuButton = (Button) findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.INVISIBLE);
        menuButton.setText(R.string.right_menu_all);
        
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setMax(5);  
        ratingBar.setRating(5);  
        // A step size of 1 snaps the rating to whole stars, so the int cast in onClick drops no
        // fraction.
        ratingBar.setStepSize(1);  
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {  
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {  
                // The field is qualified with the outer class because the listener's own
                // parameter, also named rating, would otherwise shadow it.
                AssistantOrderAppraiseActivity.this.rating = rating;  
            }
        });
        this.contentEdit = (EditText) findViewById(R.id.et_appraise_content);
        
        // 操作按钮
        commentButton = (Button) this.findViewById(R.id.btn_do_comments);
        commentButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            
            // 提交评论
            case R.id.btn_do_comments:
                String content = contentEdit.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces passes on to
                // the request.
                if("".equals(content)){
                    AbToastUtil.showToast(context, "请输入服务评论内容。");
                } else {
                    // The cast truncates the float, so for example 4.0f becomes a score of 4.
                    this.submitComment(content, (int)rating);
                }
                break;
                
            // 返回
            case R.id.ibtn_back:
                this.finish();
                break;
                
        }
    }
    
    /**
     * 提交评论
     * 
     * @param content
     */
    private void submitComment(String content, Integer score) {
        // The whole request is encoded by MsgEncodeUtil into the single "data" form parameter
        // posted to MyConstant.SERVER_URL.
        final MOrderCommentReq updReq = new MOrderCommentReq();
        updReq.setToken(user.getToken());
        updReq.setOrderId(this.orderId);
        updReq.setComment(content);
        updReq.setScore(score);

        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(updReq)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Here this refers to the anonymous callback, so the call goes to the
                        // callback's own handleResponse below, not to the activity.
                        this.handleResponse(response, id);
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Transport failure leaves the page open with the typed text intact, so
                        // the user can press submit again.
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("").setContentText("评价失败，请确保连接网络。").show();
                    }
                    public void handleResponse(String response, int id) {
                        // An empty body is treated as a server fault and gets the same message as
                        // a decode failure.
                        if (AbStrUtil.isEmpty(response)) {
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                            return;
                        }
                        try {
                            BaseRes res = MsgEncodeUtil.msgObjDecode(response, BaseRes.class);
                            // When UserTokenCheck.check returns false, the method returns here
                            // without a dialog of its own.
                            if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                return;
                            }
                            // A non-zero code shows the server's own message and keeps the page
                            // open; zero means the comment was saved, so the page finishes.
                            if (res.getRetCode() != 0) {
                                new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("").setContentText(res.getRetMsg()).show();
                            } else {
                                AbToastUtil.showToast(context, "发表评论成功");
                                activity.finish();
                            }
                        } catch (Exception e) {
                            // Covers decode errors and any exception thrown while reading the
                            // decoded result.
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
                        }
                    }
                });
    }

}
