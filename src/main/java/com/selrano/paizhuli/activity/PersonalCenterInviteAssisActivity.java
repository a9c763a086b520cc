/*
 * Shows the assistant invite screen: the user's invite code, a share tile for the assistant app,
 * and two counts fetched from the server. onCreate caches the application and login user and wires
 * the views. onResume then calls loadInviteNum, so the counts are requested each time the screen
 * comes to the front, including after returning from the invite list. loadInviteNum posts the
 * user's token and type "A" as one encoded "data" parameter, and its callback decodes the reply
 * and either fills the count fields or shows a toast. onClick routes the back button, share tile,
 * copy button and details link by view id.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.InviteNumReq;
import com.selrano.paizhuli.net.msg.InviteNumRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * "邀请助理"
 */
public class PersonalCenterInviteAssisActivity extends AbBaseActivity implements View.OnClickListener {

	private Context context;
	private Activity activity;

	// 返回按钮
	private ImageButton backButton;
	private ImageButton menuButton;
	// 复制邀请码
	private Button copyButton;

	// 页面标题
	private TextView topTitle;

	// 分享APP
	private LinearLayout assisAppLayout;

	// 邀请助理总数
	private TextView inviteAssistantNum;
	// 邀请助理有效单数
	private TextView inviteAssistantValidateNum;
	// 邀请助理详情
	private TextView inviteAssistantInfo;

	private User user;
	private MyApplication app;

	// 邀请码
	private TextView inviteCode;

	// 系统剪切板
	private ClipboardManager clipboardManager;
	private ClipData clipData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_invitation_assis);

		// Application context, used for toasts from the network callback and for the details
		// Intent.
		context = getApplicationContext();
		activity = PersonalCenterInviteAssisActivity.this;
		app = (MyApplication) activity.getApplication();
		user = app.getLoginUser();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not just once, so the counts can change after the user comes back
		// to this screen.
		loadInviteNum();
	}
	
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		topTitle = (TextView) findViewById(R.id.tv_top_title);
		topTitle.setText("邀请助理");

		menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
		menuButton.setVisibility(View.INVISIBLE);

		assisAppLayout = (LinearLayout) findViewById(R.id.layout_assis_app);
		assisAppLayout.setOnClickListener(this);

		inviteCode = (TextView) findViewById(R.id.tv_invite_code);
		// The invite code is "8" plus the user id, so id 7 shows 87; shareAssisApp builds the same
		// string.
		inviteCode.setText("8" + app.getLoginUser().getId());
		copyButton = (Button) findViewById(R.id.btn_copy);
		copyButton.setOnClickListener(this);

		inviteAssistantNum = (TextView) findViewById(R.id.tv_invite_assistant_num);

		inviteAssistantValidateNum = (TextView) findViewById(R.id.tv_invite_assistant_validate_num);

		inviteAssistantInfo = (TextView) findViewById(R.id.tv_invite_assistant_info);
		// The details text is clickable and opens the list of invited assistants.
		inviteAssistantInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.layout_assis_app:
				shareAssisApp();
				break;
			case R.id.btn_copy:
				copyInviteCode();
				break;
			case R.id.tv_invite_assistant_info:
				Intent intent2 = new Intent(context, MemberInviteListActivity.class);
				// "A" is the same user type that loadInviteNum sends for the counts.
				intent2.putExtra("type", "A");// 查询助理即A类型
				startActivity(intent2);
				break;
			default:
				break;
		}
	}

	/**
	 * 复制邀请码到系统剪切板
	 */
	private void copyInviteCode(){
		// 复制到系统剪切板
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies the displayed text, so the clipboard matches what the user sees.
		clipData = ClipData.newPlainText("text", inviteCode.getText().toString());
		clipboardManager.setPrimaryClip(clipData);
		AbToastUtil.showToast(activity, "复制成功");
	}
	
	/**
	 * 分享助理APP到其他好友
	 */
	private void shareAssisApp(){
		
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// QZone and Sina Weibo are hidden from the share list.
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		
		oks.setTitle("“派助理”助理端 APP");
		oks.setTitleUrl(MyConstant.urlShareAppToAssis + "?ic=8" + user.getId());
		oks.setText("加入派助理，自由轻松赚钱。邀请码 8" + user.getId());
		
		oks.setImageUrl(MyConstant.IMAGE_URL + "/app_assistant_icon.png");
		oks.setUrl(MyConstant.urlShareAppToAssis + "?ic=8" + user.getId());
		// 启动分享GUI
		oks.show(PersonalCenterInviteAssisActivity.this);
	}

	/**
	 * 加载邀请数量接口API
	 */
	private void loadInviteNum() {
		// 请求对象
		InviteNumReq msgObj = new InviteNumReq();
		// 设置通用请求参数
		msgObj.setToken(user.getToken());
		// Type "A" asks for the assistant invite counts; the token identifies the logged-in user.
		msgObj.setUserType("A");

		// 执行请求
		OkHttpUtils
				.post()
				.url(MyConstant.SERVER_URL)
				.addParams("data", MsgEncodeUtil.msgObjEncode(msgObj))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// A network failure only shows a toast, and both counts keep their
						// previous text.
						AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
					}
					public void handleResponse(String response, int id){
						// An empty body is reported without any attempt to decode it.
						if (AbStrUtil.isEmpty(response)) {
							AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
						} else{
							try {
								InviteNumRes res = MsgEncodeUtil.msgObjDecode(response, InviteNumRes.class);
								// The reply is used only when UserTokenCheck.check returns true
								// for its code; otherwise nothing more happens here.
								if (UserTokenCheck.check(activity, res.getRetCode())) {
									// Any nonzero code is an error, and the server's message is
									// shown as it is.
									if (res.getRetCode() != 0) {
										AbToastUtil.showToast(context,
												res.getRetMsg());
									} else {
										// The total field shows inviteNum. A null
										// value displays "--" rather than "0".
										inviteAssistantNum.setText(res.getInviteNum() == null ? "--" : res.getInviteNum()+"");
										// Null counts are treated as 0 so that the value
										// below cannot unbox a null.
										Integer inviteNum = res.getInviteNum() == null ? 0 : res.getInviteNum();
										// A null sucNum shows "0", unlike the total above, which
										// shows "--".
										Integer sucNum = res.getSucNum() == null ? 0 : res.getSucNum();
										// Shows sucNum, for example 10 invited and
										// 4 successful gives 4.
										inviteAssistantValidateNum.setText(sucNum + "");
									}
								}
							} catch (Exception e) {
								// Any exception while decoding or reading the reply ends here with
								// the generic failure toast, including a NullPointerException if
								// decoding yields null.
								AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
							}
						}
					}
				});
	}
}
