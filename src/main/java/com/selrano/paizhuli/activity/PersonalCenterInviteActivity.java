/*
 * Shows the logged-in user's invite code and lets them copy it or share either the member app or
 * the assistant app. onCreate caches the application and login user, then initViews wires the back
 * button, both app tiles and the copy button to this activity, and onClick routes each click by
 * view id. copyInviteCode reads the code back from its TextView, so the clipboard holds what is
 * displayed. shareApp builds the code again from the user id and fills a one-key share dialog for
 * the chosen app.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.User;

/**
 * "邀请更多用户"
 */

public class PersonalCenterInviteActivity extends AbBaseActivity implements View.OnClickListener {

	private Context context;
	private Activity activity;

	// 返回按钮
	private ImageButton backButton;
	private Button copyButton;

	private ImageButton menuButton;

	// 页面标题
	private TextView topTitle;

	/**
	 * Tiles for the member and assistant apps; each click opens a share dialog for its own app.
	 */
	private LinearLayout bossAppLayout;
	private LinearLayout assisAppLayout;

	// 邀请码
	private TextView inviteCode;

	private User user;
	private MyApplication app;

	// 系统剪切板
	private ClipboardManager clipboardManager;
	private ClipData clipData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_invitation);

		context = getApplicationContext();
		activity = PersonalCenterInviteActivity.this;
		app = (MyApplication) activity.getApplication();
		user = app.getLoginUser();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		topTitle = (TextView) findViewById(R.id.tv_top_title);
		topTitle.setText("邀请更多用户");

		menuButton = (ImageButton) findViewById(R.id.ibtn_menu);
		// INVISIBLE hides the menu icon but keeps its space in the title bar layout.
		menuButton.setVisibility(View.INVISIBLE);

		bossAppLayout = (LinearLayout) findViewById(R.id.layout_boss_app);
		bossAppLayout.setOnClickListener(this);

		assisAppLayout = (LinearLayout) findViewById(R.id.layout_assis_app);
		assisAppLayout.setOnClickListener(this);

		inviteCode = (TextView) findViewById(R.id.tv_invite_code);
		// The code is "8" followed by the user id, so id 45 shows 845; shareApp builds the same
		// string for its links and text.
		inviteCode.setText("8" + app.getLoginUser().getId());
		copyButton = (Button) findViewById(R.id.btn_copy);
		copyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only views given this listener in initViews arrive here; any other id falls to default
		// and does nothing.
		switch (v.getId()){
			case R.id.ibtn_back:
				finish();
				break;
			case R.id.layout_boss_app:
				shareApp("BOSS");
				break;
			case R.id.layout_assis_app:
				shareApp("ASSISTANT");
				break;
			case R.id.btn_copy:
				copyInviteCode();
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
		// Copies the text as it is shown, so the clipboard holds exactly the code on screen.
		clipData = ClipData.newPlainText("text", inviteCode.getText().toString());
		clipboardManager.setPrimaryClip(clipData);
		AbToastUtil.showToast(activity, "复制成功");
	}
	
	/**
	 * 分享APP到其他好友
	 */
	private void shareApp(String type){

		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// QZone and Sina Weibo are left out of the share list for both apps.
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(SinaWeibo.NAME);

		// Only the exact string "BOSS" selects the member app; every other value, "ASSISTANT"
		// included, takes the assistant branch.
		if("BOSS".equals(type)){
			oks.setTitle("”派助理“”会员端 APP");
			// The link's ic parameter carries the prefixed code, so id 123 gives ?ic=8123, the same
			// code that the share text shows.
			oks.setTitleUrl(MyConstant.urlShareAppToBoss + "?ic=8" + user.getId());
			oks.setText("您有应酬 我派助理 您有面子。邀请码8" + user.getId());

			oks.setImageUrl(MyConstant.IMAGE_URL + "/app_boss_icon.png");
			oks.setUrl(MyConstant.urlShareAppToBoss + "?ic=8" + user.getId());
		} else {
			oks.setTitle("”派助理“”助理端 APP");
			oks.setTitleUrl(MyConstant.urlShareAppToAssis + "?ic=8" + user.getId());
			oks.setText("加入派助理，自由轻松赚钱。邀请码8" + user.getId());

			oks.setImageUrl(MyConstant.IMAGE_URL + "/app_assistant_icon.png");
			oks.setUrl(MyConstant.urlShareAppToAssis + "?ic=8" + user.getId());
		}
		// 启动分享GUI
		oks.show(PersonalCenterInviteActivity.this);
	}
}
