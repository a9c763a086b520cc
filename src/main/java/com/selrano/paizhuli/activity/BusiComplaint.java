/*
 * Lets the user file a complaint against a business for one order. The busiId, orderId and
 * busiType extras are read in onCreate, and busiType chooses the labels of three radio options.
 * The text of the checked option is kept in oneOption. Tapping OK posts it with the typed remarks,
 * and the screen closes on success or when the token check fails. Server error messages appear in
 * a dialog.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MBusiComplaintReq;
import com.selrano.paizhuli.net.msg.MBusiComplaintRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class BusiComplaint extends AbBaseActivity implements View.OnClickListener {
    Activity activity;
    RadioGroup radioGroup;
    RadioButton bt1, bt2, bt3;
    EditText et_text;
    private User user;
    /**
     * These defaults are overwritten in onCreate; getStringExtra returns null for an absent extra,
     * so a field can end up null rather than "".
     */
    String busiId = "";
    String busiType = "";
    /**
     * Never changed in this class, so every complaint sent from here uses "1".
     */
    String type = "1";
    String orderId="";
    /**
     * Empty until the user checks an option, so submitting without choosing one sends "" as the
     * content.
     */
    String oneOption = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busi_complaint);
        // getStringExtra returns null for a missing key rather than throwing, so this try only
        // guards the intent lookup itself.
        try {
            busiId = getIntent().getStringExtra("busiId");
            orderId= getIntent().getStringExtra("orderId");
            busiType = getIntent().getStringExtra("busiType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication myApplication = (MyApplication) getApplication();
        user = myApplication.getLoginUser();

        activity = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // The checked button is found through the activity by id, and its trimmed label
                // becomes the complaint content.
                RadioButton rd = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                oneOption = rd.getText().toString().trim();
            }
        });
        bt1 = (RadioButton) findViewById(R.id.bt1);
        bt2 = (RadioButton) findViewById(R.id.bt2);
        bt3 = (RadioButton) findViewById(R.id.bt3);
        // The constant is turned into a string so it can be compared with the string extra;
        // calling equals on that built string means a null busiType falls to the else labels.
        if(("" + MyConstant.BUSI_TYPE.BUSI_CATERING).equals(busiType)){
            //餐饮
            bt1.setText("菜品味道不佳");
            bt2.setText("服务有待加强");
            // The third option reads "其它" for both business types.
            bt3.setText("其它");
        }else {
            bt1.setText("酒水口感不佳");
            bt2.setText("熟食不新鲜");
            bt3.setText("其它");
        }
        et_text = (EditText) findViewById(R.id.et_text);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public void loadData(){
        MBusiComplaintReq req=new MBusiComplaintReq();
        req.setToken(user.getToken());
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, here and for
        // busiId, and the exception leaves loadData before any request is sent.
        req.setLinkId(Integer.valueOf(orderId));
        req.setType(type);//订单投诉
        req.setBusiId(Integer.valueOf(busiId));
        req.setContent(oneOption);
        // The remarks are sent exactly as typed, untrimmed and possibly empty.
        req.setRemarks(et_text.getText().toString());

        Log.e("MBusiComplaintReq",req.toString());
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data",MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response,id);
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                                .setContentText("查询预订详情失败，请确保连接网络。").show();
                    }
                    public void handleResponse(String response, int id){
                        if(AbStrUtil.isEmpty(response)){
                            new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                                    .setContentText("服务请求异常，请确稍后再试。").show();
                        }else{
                            try {
                                MBusiComplaintRes res = MsgEncodeUtil.msgObjDecode(response, MBusiComplaintRes.class);
                                // A failed token check closes the form without any message from
                                // this class.
                                if(UserTokenCheck.check(activity,res.getRetCode()) == false) {
                                    finish();
                                    return;
                                }else if(res.getRetCode()==0){
                                    // finish() only schedules the close, so the success toast on
                                    // the next line still shows.
                                    finish();
                                    Toast.makeText(activity, "投诉成功", Toast.LENGTH_LONG).show();
                                }else {
                                    // Any other return code shows the server's message in a dialog
                                    // and leaves the form open, so the user can try again.
                                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
                                            .setContentText(res.getRetMsg()).show();
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_back) {
            finish();
        } else if (v.getId() == R.id.tv_ok) {
            // Sends whichever option and remarks are in the form at the moment of the tap.
            loadData();
        }
    }
}
