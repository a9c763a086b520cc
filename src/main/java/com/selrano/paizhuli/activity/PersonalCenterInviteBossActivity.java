/*
 * Shows the member invite screen: the user's invite code, a share tile for the member app, and the
 * number of members invited, fetched from the server. onCreate caches the application and login
 * user and wires the views. onResume calls loadInviteNum, so the number is requested again each
 * time the screen returns to the front. The request carries the user's token and type "M" in one
 * encoded "data" parameter, and the callback decodes the reply, passes its code through
 * UserTokenCheck, and either fills the count or shows a toast. onClick routes the back button,
 * share tile, copy button and details link by view id.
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
 * "邀请会员"
 */
public class PersonalCenterInviteBossActivity extends AbBaseActivity implements View.OnClickListener {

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
	private LinearLayout bossAppLayout;

	// 邀请码
	private TextView inviteCode;
	
	// 邀请会员数量
	private TextView memberNum;

	// 邀请会员查看详情
	private TextView memberInfo;

	private User user;
	private MyApplication app;

	// 系统剪切板
	private ClipboardManager clipboardManager;
	private ClipData clipData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_invitation_boss);

		// Application context, used for toasts from the network callback and for the details
		// Intent.
		context = getApplicationContext();
		activity = PersonalCenterInviteBossActivity.this;
		app = (MyApplication) activity.getApplication();
		user = app.getLoginUser();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Requested on every resume, so the count is refreshed after returning from the invite
		// list.
		loadInviteNum();
	}
	
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		topTitle = (TextView) findViewById(R.id.tv_top_title);
		topTitle.setText("邀请会员");

		menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
		menuButton.setVisibility(View.INVISIBLE);

		bossAppLayout = (LinearLayout) findViewById(R.id.layout_boss_app);
		bossAppLayout.setOnClickListener(this);

		inviteCode = (TextView) findViewById(R.id.tv_invite_code);
		// The code is "8" followed by the user id, so id 30 shows 830, the same string
		// shareBossApp puts in its links and text.
		inviteCode.setText("8" + app.getLoginUser().getId());
		copyButton = (Button) findViewById(R.id.btn_copy);
		copyButton.setOnClickListener(this);

		memberNum = (TextView) findViewById(R.id.tv_invite_member_num);
		memberInfo = (TextView) findViewById(R.id.tv_invite_member_info);
		// Makes the details text open the list of invited members.
		memberInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views not registered in initViews never reach here, and unknown ids do nothing.
		switch (v.getId()){
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.layout_boss_app:
				shareBossApp();
				break;
			case R.id.btn_copy:
				copyInviteCode();
				break;
			case R.id.tv_invite_member_info:
				Intent intent = new Intent(context, MemberInviteListActivity.class);
				// "M" is the same user type that loadInviteNum sends for the count.
				intent.putExtra("type", "M");// 查询会员即M类型
				startActivity(intent);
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
		// Copies the displayed text, so the clipboard matches the code on screen.
		clipData = ClipData.newPlainText("text", inviteCode.getText().toString());
		clipboardManager.setPrimaryClip(clipData);
		AbToastUtil.showToast(activity, "复制成功");
	}
	
	/**
	 * 分享会员APP到其他好友
	 */
	private void shareBossApp(){
		
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// QZone and Sina Weibo are left out of the share list.
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(SinaWeibo.NAME);
		
		oks.setTitle("“派助理”会员端 APP");
		// The title link and the page link both carry ic=8 plus the user id, matching the code in
		// the share text.
		oks.setTitleUrl(MyConstant.urlShareAppToBoss + "?ic=8" + user.getId());
		oks.setText("您有应酬，我派助理，您有面子。邀请码 8" + user.getId());
		oks.setImageUrl(MyConstant.IMAGE_URL + "/app_boss_icon.png");
		oks.setUrl(MyConstant.urlShareAppToBoss + "?ic=8" + user.getId());
		// 启动分享GUI
		oks.show(PersonalCenterInviteBossActivity.this);
	}

	/**
	 * 加载邀请数量接口API
	 */
	private void loadInviteNum() {
		// 请求对象
		InviteNumReq msgObj = new InviteNumReq();

		// 设置通用请求参数
		msgObj.setToken(user.getToken());
		// Type "M" asks for the member invite count; the token identifies the logged-in user.
		msgObj.setUserType("M");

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
					// A network failure only shows a toast, and the count keeps its previous text.
					AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
				}
				public void handleResponse(String response, int id){
					// An empty body is reported without being decoded.
					if (AbStrUtil.isEmpty(response)) {
						AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
					} else{
						try {
							InviteNumRes res = MsgEncodeUtil.msgObjDecode(response, InviteNumRes.class);
							// The reply is used only when UserTokenCheck.check returns true for
							// its code; otherwise nothing more happens here.
							if (UserTokenCheck.check(activity, res.getRetCode())) {
								if (res.getRetCode() != 0) {
									AbToastUtil.showToast(context,
											res.getRetMsg());
								} else {
									// A null inviteNum shows "--"; otherwise the number is shown
									// as is, so 12 shows "12".
									memberNum.setText(res.getInviteNum() == null ? "--" : res.getInviteNum() + "");
								}
							}
						} catch (Exception e) {
							// Any exception while decoding or reading the reply lands here with
							// the generic failure toast.
							AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
						}
					}
				}
			});
	}
}
