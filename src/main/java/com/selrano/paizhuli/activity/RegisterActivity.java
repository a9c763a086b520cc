/*
 * First registration step: the user enters a mobile number, asks the server to send an SMS
 * verification code, then submits the code with a password and an optional invite code.
 * requestVerifyCode records the number in sentMobile and starts a resend countdown. submitRegister
 * checks the form against sentMobile and passes the code to checkVerifyCode. When the server
 * accepts the code, the user moves to Register2Activity with the collected values. Both requests
 * post one "data" parameter, encoded by MsgEncodeUtil, to MyConstant.SERVER_URL and decode the
 * reply the same way.
 */
package com.selrano.paizhuli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.CheckVerifyCodeReq;
import com.selrano.paizhuli.net.msg.SendRegistSmReq;
import com.selrano.paizhuli.net.msg.SendRegistSmRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * One onClick method handles clicks on the back, next, verification-code and agreement buttons by
 * branching on the view id.
 */
public class RegisterActivity extends AbBaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private Button nextButton;
	private EditText mobileInput;
	private EditText passwordInput;
	private EditText verifyCodeInput;
	private EditText inviteCodeInput;
	private Button verifyCodeButton;
	private ImageButton eyeButton;
	private CheckBox agreementCheck;
	private Button agreementButton;

	private SweetAlertDialog dlg;
	private AppCompatActivity activity;
	
	/**
	 * Empty until a code is first requested; submitRegister refuses to continue while it is empty
	 * or when the mobile field no longer matches it.
	 */
	private String sentMobile = "";   	// 存放发送验证码的手机号。
	
	/**
	 * Replaced by a new instance on each code request and cancelled in onDestroy.
	 */
	private ResendTimer timer;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.activity_register);  
		
		activity = this;
				
		dlg = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		dlg.getProgressHelper().setBarColor(R.color.processBarColor);
		dlg.setTitleText("正在校验...");
		dlg.setCancelable(false);
		
		initViews();
	}
	
	private void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.ibtn_back);
		nextButton = (Button) this.findViewById(R.id.btn_next);
		verifyCodeButton = (Button)this.findViewById(R.id.btn_verfiy_code);
		agreementButton = (Button)this.findViewById(R.id.btn_agreement);
		agreementCheck = (CheckBox)this.findViewById(R.id.cb_agreement);
		eyeButton = (ImageButton)this.findViewById(R.id.ibtn_eye);
		
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		agreementButton.setOnClickListener(this);
		agreementCheck.setOnClickListener(this);
		// 按住时显示密码，松开时隐藏密码。
		eyeButton.setOnTouchListener(new View.OnTouchListener() {
			
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener is attached only to eyeButton, so this id check always passes.
                if (v.getId() == R.id.ibtn_eye) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                    	// The password is masked again once the finger lifts.
                    	passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    if ( event.getAction() == MotionEvent.ACTION_DOWN) {
	                    // The password shows in plain text while the button is held.
	                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's default touch
                // handling still runs.
                return false;
            }
		});
		
		// The touch listener reads passwordInput only when a touch happens, which is after this
		// lookup has finished.
		mobileInput = (EditText)this.findViewById(R.id.et_mobile);
		passwordInput = (EditText)this.findViewById(R.id.et_pwd);
		verifyCodeInput = (EditText)this.findViewById(R.id.et_verfiy_code);
		inviteCodeInput = (EditText)this.findViewById(R.id.et_invite_code);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ibtn_back) {		// 返回
			finish();
		} else if (view.getId() == R.id.btn_next) {			// 提交注册。
			submitRegister();
		} else if (view.getId() == R.id.btn_verfiy_code) {	// 发送验证码
			requestVerifyCode();
		} else if (view.getId() == R.id.btn_agreement) {	// 点击协议时转到协议页面。
			// 转到协议页面。
			startActivity(new Intent(activity, UserAgreementActivity.class));
		}
	}
	
	/**
	 * 校验注册信息。
	 */
	private void submitRegister() {
		// Checks run in a fixed order (agreement ticked, code requested, number unchanged, code
		// entered, password entered, password length) and the first failure shows an error dialog
		// and stops.
		if(!agreementCheck.isChecked()) {
			// 未勾选同意条款
			SweetAlertDialog dlg =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg.setContentText("请先阅读并同意《用户协议和使用条款》。");
			dlg.show();
			return;
		}
		
		if ( AbStrUtil.isEmpty(sentMobile) ) {
			// 尚未获取验证码
			SweetAlertDialog dlg =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg.setContentText("请先获取验证码。");
			dlg.show();
			return;
		}
		
		// The comparison is exact, so editing even one digit after requesting a code forces a new
		// request.
		String mobile = mobileInput.getText().toString();
		if ( !mobile.equals(sentMobile) ) {
			// 手机号变更
			SweetAlertDialog dlg1 =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg1.setContentText("手机号码变更，请重新获取验证码。");
			dlg1.show();
			return;
		}
		
		String verifyCode = verifyCodeInput.getText().toString();
		if ( AbStrUtil.isEmpty(verifyCode)) {
			SweetAlertDialog dlg =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg.setContentText("请输入验证码。");
			dlg.show();
			return;
		}

		String password = passwordInput.getText().toString();
		if ( AbStrUtil.isEmpty(password) ) {
			SweetAlertDialog dlg =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg.setContentText("请输入密码。");
			dlg.show();
			return;
		}
		
		// A password must have at least six characters; for example "abc12" (5) is rejected and
		// "abc123" (6) passes.
		if ( password.length() < 6 ) {
			SweetAlertDialog dlg =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg.setContentText("密码长度不少于6位。");
			dlg.show();
			return;
		}
		
		// 提交后台校验验证码。
		checkVerifyCode(mobile, verifyCode, password, inviteCodeInput.getText().toString());
	}

	/**
	 * Only the mobile number and code go to the server here; the final password and invite code
	 * are held so the callback can pass them to the next page.
	 */
	private void checkVerifyCode(final String mobile, String verifyCode, final String password, final String inviteCode) {
		CheckVerifyCodeReq req = new CheckVerifyCodeReq();
		req.setMobile(mobile);
		req.setVerifyCode(verifyCode);
		
		OkHttpUtils
		.post()
		.url(MyConstant.SERVER_URL)
		.addParams("data", MsgEncodeUtil.msgObjEncode(req))
		.build()
		.execute(new StringCallback(){

			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
				dlg.setTitleText("").setContentText("服务请求失败，请确保连接网络。").show();
			}
			
			// An empty body or a decoding exception shows a generic error. A non-zero retCode
			// shows the server's retMsg. Only retCode 0 opens the next page.
			public void handleResponse(String responseStr, int id) {
				if ( AbStrUtil.isEmpty(responseStr) ) {
					SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
					dlg.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
					return;
				}
				
				try {
					BaseRes res = MsgEncodeUtil.msgObjDecode(responseStr, BaseRes.class);
					if(res.getRetCode() != 0) {
						SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
						dlg.setTitleText("").setContentText(res.getRetMsg()).show();
					} else {
						// 转到下一注册页面。
						Intent intent = new Intent(activity, Register2Activity.class);
						// Register2Activity receives the values under the keys "mobile", "pwd" and
						// "inviteCode".
						intent.putExtra("mobile", mobile);
						intent.putExtra("pwd", password);
						intent.putExtra("inviteCode", inviteCode);
						startActivity(intent);
					}
				} catch (Exception e) {
					SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
					dlg.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
				}			
			}

		});
	}

	
	private void requestVerifyCode() {
		if (TextUtils.isEmpty(mobileInput.getText())) {
			// 手机号为空
			SweetAlertDialog dlg =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg.setTitleText("").setContentText("请输入手机号。").show();
			return;
		}
		if (!AbStrUtil.isMobileNo11(mobileInput.getText().toString())) {
			// 手机号不正确。
			SweetAlertDialog dlg1 =new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
			dlg1.setTitleText("").setContentText("请输入正确的手机号。").show();
			return;
		}

		// With a 60000 ms span and 1000 ms ticks, the button stays disabled for about a minute.
		// The timer starts before the request is sent, so it runs even if the request then fails.
		timer = new ResendTimer(60000, 1000);
		timer.start();
		
		// Taken from the field as it is now, so later edits to the field do not change the number
		// that submitRegister compares against.
		sentMobile = mobileInput.getText().toString();

		SendRegistSmReq req =  new SendRegistSmReq();
		req.setMobile(sentMobile);
		req.setUserType("M");
		
		// 发送注册验证码短信。
		OkHttpUtils
		.post()
		.url(MyConstant.SERVER_URL)
		.addParams("data", MsgEncodeUtil.msgObjEncode(req))
		.build()
		.execute(new StringCallback(){

			@Override
			public void onResponse(String response, int id) {
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
				dlg.setTitleText("").setContentText("服务请求失败，请确保连接网络。").show();
			}
			
			// Only failures are reported. On success nothing is shown, and the user waits for the
			// SMS while the countdown runs.
			public void handleResponse(String responseStr, int id) {
				if ( AbStrUtil.isEmpty(responseStr) ) {
					SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
					dlg.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
					return;
				}
				
				try {
					SendRegistSmRes res = MsgEncodeUtil.msgObjDecode(responseStr, SendRegistSmRes.class);
					if(res.getRetCode() != 0) {
						SweetAlertDialog dlg1 = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
						dlg1.setTitleText("").setContentText(res.getRetMsg()).show();
					}
				} catch (Exception e) {
					SweetAlertDialog dlg = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
					dlg.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
				}
			}

		});

	}

	@Override 
    protected void onDestroy() { 
        super.onDestroy(); 
        // Cancelling stops the pending ticks, so they no longer update the button of a destroyed
        // activity.
        if (timer != null) {
	        timer.cancel(); 
	        timer = null;
        }
	} 
	
	
	/**
	 * 提供一个方法提示一段时间文字，页面元素不可用。
	 *
	 */
	class ResendTimer extends CountDownTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms left shows as 59. Setting the
			// button unclickable on every tick keeps it disabled for the whole countdown.
			verifyCodeButton.setText("重发 （" + millisUntilFinished/1000 + "）");
			verifyCodeButton.setClickable(false);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the original label comes back and the button can be clicked
			// again to request a new code.
			verifyCodeButton.setText("发送验证码");
			verifyCodeButton.setClickable(true);
		}
	}
	
}
