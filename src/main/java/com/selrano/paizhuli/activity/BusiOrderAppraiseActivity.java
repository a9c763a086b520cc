/*
 * Lets the user rate an order on three star bars plus a written comment and posts the result to
 * the server. onCreate reads the logged-in user, the order id and the business type, then prepares
 * a progress dialog that cannot be cancelled. initViews labels the three rating rows by business
 * type and copies each bar's value into a score field. Submitting non-empty text builds an
 * MBsCommentReq from those fields and the stored shop id, and encodes it into one "data" form
 * parameter. The response callback turns the same dialog into an error or success alert, and most
 * outcomes close the screen on confirm.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MBsCommentReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BusiOrderAppraiseActivity extends AbBaseActivity implements View.OnClickListener{

    private Context context;
    private Activity activity;

    private MyApplication app;

    private ImageButton backButton;
    private TextView titleView;

    private TextView serviceTitleView;
    private TextView programTitleView;
    private TextView environmentTitleView;

    private Button submitButton;
    private EditText contentEdit;

    private RatingBar serviceRating;
    private RatingBar programRating;
    private RatingBar environmentRating;

    /**
     * Taken from the "orderId" extra, defaulting to 0 when absent.
     */
    private Integer orderId;  //订单id

    private User currentUser;

    /**
     * One dialog serves the whole request: it is shown as a spinner, then changeAlertType turns it
     * into the error or success alert instead of opening a new one.
     */
    private SweetAlertDialog progressDialog;

    /**
     * These start at 5 to match the bars' default rating, so a bar the user never touches is
     * submitted as 5.
     */
    private float serviceScore = 5;
    private float programScore = 5;
    private float environmentScore = 5;

    //商家类型
    private String busiType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            // 21表示5.0
            getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
        }

        setContentView(R.layout.busi_order_appraise);
        context = this;
        activity = this;

        app = (MyApplication) activity.getApplication();

        // The request token comes from this user, so submitAppraise assumes getLoginUser() returned a
        // logged-in user.
        currentUser = app.getLoginUser();

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        progressDialog.setTitleText("评论提交中...");
        // Not cancelable, so the user cannot dismiss the spinner while the request is in flight.
        progressDialog.setCancelable(false);

        orderId = getIntent().getIntExtra("orderId",0);
        //获取商家类型
        try {
            busiType = getIntent().getStringExtra("busiType");
        }catch (Exception e){
            Log.e("BusiOrderAppraiseActivity", "退款时商家类型错误！");
            e.printStackTrace();
        }
        initViews();
    }

    private void initViews(){
        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_title);
        titleView.setText(R.string.title_appraise);

        serviceTitleView = (TextView) findViewById(R.id.tv_title_1);
        programTitleView = (TextView) findViewById(R.id.tv_title_2);
        environmentTitleView = (TextView) findViewById(R.id.tv_title_3);

        //如果是餐饮类
        if((MyConstant.BUSI_TYPE.BUSI_CATERING + "").equals(busiType)){
            serviceTitleView.setText("菜品评价");
            programTitleView.setText("服务评价");
            environmentTitleView.setText("环境评价");
        }else{
            serviceTitleView.setText("服务评价");
            programTitleView.setText("节目评价");
            environmentTitleView.setText("环境评价");
        }

        serviceRating = (RatingBar) findViewById(R.id.ratingBar_service);
        // With max 5 and step 1, ratings are whole numbers, so the int casts in submitAppraise
        // lose nothing (4.0 becomes 4).
        serviceRating.setMax(5);   //最大5颗星
        serviceRating.setRating(5);   //默认开5颗星
        serviceRating.setStepSize(1);  //每次1个星
        serviceRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The listener is attached after setRating(5), so it does not fire for the
                // default; the score field already starts at 5.
                serviceScore = rating;
            }
        });

        programRating = (RatingBar) findViewById(R.id.ratingBar_program);
        programRating.setMax(5);   //最大5颗星
        programRating.setRating(5);   //默认开5颗星
        programRating.setStepSize(1);  //每次1个星
        programRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                programScore = rating;
            }
        });

        environmentRating = (RatingBar) findViewById(R.id.ratingBar_environment);
        environmentRating.setMax(5);   //最大5颗星
        environmentRating.setRating(5);   //默认开5颗星
        environmentRating.setStepSize(1);  //每次1个星
        environmentRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                environmentScore = rating;
            }
        });

        contentEdit = (EditText) findViewById(R.id.et_appraise_content);

        submitButton = (Button) findViewById(R.id.btn_submit_appraise);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtn_back:{
                finish();
                break;
            }
            case R.id.btn_submit_appraise:{
                String content = contentEdit.getText().toString();
                // Only completely empty text is rejected; whitespace-only text is sent. The return
                // skips submitAppraise.
                if("".equals(content)){
                    AbToastUtil.showToast(context,"请输入评论内容。");
                    return;
                }
                submitAppraise(content);
                break;
            }
            default:{
                break;
            }
        }
    }

    private void submitAppraise(final String content){
        // The dialog is shown before the request; each callback path then either dismisses it or
        // switches its type.
        progressDialog.show();
        MBsCommentReq req = new MBsCommentReq();
        req.setToken(currentUser.getToken());
        req.setLinkId(orderId);
        req.setType("1");
        // The business id comes from shared preferences under "bs_current_shop_id" and is 0 if
        // never saved.
        req.setBusiId(AbSharedUtil.getInt(activity,"bs_current_shop_id",0));
        req.setScore((int)serviceScore);
        req.setScore2((int)programScore);
        req.setScore3((int)environmentScore);
        req.setComment(content);

        // The whole request is encoded by MsgEncodeUtil into the single "data" parameter posted to
        // SERVER_URL.
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        // A transport failure just dismisses the spinner and shows a toast,
                        // leaving the screen open for another try.
                        progressDialog.dismiss();
                        AbToastUtil.showToast(context,"评价失败，网络好像不稳定。");
                    }

                    @Override
                    public void onResponse(String o, int id)
                    {
                        handleResponse(o, id);
                    }

                    public void handleResponse(String response,int i)
                    {
                        // For an empty body, the confirm button only dismisses the alert, so the
                        // user stays on this screen.
                        if (AbStrUtil.isEmpty(response))
                        {
                            progressDialog.setTitleText("提示")
                                    .setContentText("服务请求异常，请确稍后再试")
                                    .setConfirmText("确定")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog)
                                        {
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }else
                        {
                            try
                            {
                                BaseRes res=MsgEncodeUtil.msgObjDecode(response, BaseRes.class);
                                // The dialog is updated only when UserTokenCheck.check returns
                                // true; otherwise this method leaves it as it is.
                                if (UserTokenCheck.check(activity, res.getRetCode())) {
                                    // A non-zero retCode shows the server's message, and
                                    // confirming closes the activity.
                                    if (res.getRetCode().intValue() != 0) {
                                        progressDialog.setTitleText("温馨提示")
                                                .setContentText(res.getRetMsg())
                                                .setConfirmText("确定")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                                {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog)
                                                    {
                                                        activity.finish();
                                                    }
                                                })
                                                .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    }else
                                    {
                                        // retCode 0 means success, shown as a success alert that
                                        // closes the activity on confirm.
                                        progressDialog.setTitleText("温馨提示")
                                                .setContentText("发表评论成功")
                                                .setConfirmText("确定")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                                {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog)
                                                    {
                                                        activity.finish();
                                                    }
                                                })
                                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                    }
                                }
                            } catch (Exception e)
                            {
                                // Any exception above lands here, e.g. a null retCode making
                                // intValue throw, and confirming closes the activity.
                                progressDialog.setTitleText("异常")
                                        .setContentText("服务请求异常，请确稍后再试。")
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                        {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog)
                                            {
                                                activity.finish();
                                            }
                                        })
                                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            }
                        }
                    }
                });


    }

}
