/*
 * Edits one profile field chosen by the "flag" extra, showing either a text box or a male/female
 * radio group prefilled from the "data" extra. On save, onClick puts the edited value into a fresh
 * FrtMember, and saveMemberInfo copies its fields into an update request, encodes it and posts it
 * to the server. On success the returned member replaces the application's stored user, with the
 * current token carried over, and the screen closes. Both onResume and the server reply are
 * checked with UserTokenCheck, and the screen closes when onResume's check fails.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtMember;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MUpdateMemberInfoReq;
import com.selrano.paizhuli.net.msg.MUpdateMemberInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 个人资料编辑页面
 *
 */
public class PersonalDataEditActivity extends AbBaseActivity implements View.OnClickListener {
	private Context context;
	private Activity activity;
	private MyApplication app;
	
	private ImageButton backButton;// 返回
	private TextView titleView;// 标题
	private Button menuButton; // 保存
	
	private LinearLayout contentLayout;// 输入内容
	private LinearLayout sexLayout;// 性别
	private EditText contentEdit;// 输入框
	private RadioGroup sexGroup;// 性别选项
	private RadioButton maleButton;// 男
	private RadioButton femaleButton;// 女
	
	/**
	 * Selects the field: 1 nickname, 2 sex, 3 to 8 other titles; save writes a member field only
	 * for 1, 2, 4 and 5.
	 */
	private Integer editFlag;
	/**
	 * Current value passed in; "未设置" is treated as no value.
	 */
	private String data;
	/**
	 * Value last placed into the member; for sex it is "1" for male and "2" otherwise.
	 */
	private String value;
	/**
	 * Label text of the checked radio button, compared with "男" on save to choose the sex code.
	 */
	private String sex = "男";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_edit);
		context = this;
		activity = this;
		app = (MyApplication) getApplicationContext();
		
		Intent intent = getIntent();
		// A missing extra gives 0, which falls to the default title and the text-box layout.
		editFlag = intent.getIntExtra("flag", 0);
		data = intent.getStringExtra("data");
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Token验证
		if (!UserTokenCheck.check(app)) {
			finish();
		}
	}

	/**
	 * 初始化UI组件
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setVisibility(View.VISIBLE);// 显示返回按钮
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_top_title);

		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		sexLayout = (LinearLayout) findViewById(R.id.layout_sex);

		sexGroup = (RadioGroup) findViewById(R.id.radioGroup_sex);
		maleButton = (RadioButton) findViewById(R.id.rbtn_male);
		femaleButton = (RadioButton) findViewById(R.id.rbtn_female);

		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.setText(data);
		
		// In text mode the "未设置" placeholder becomes an empty box, and the cursor is put after the
		// text so typing appends.
		if (editFlag != 2) {
			if ("未设置".equals(data)) {
				contentEdit.setText("");
			} else {
				contentEdit.setText(data);
			}
			contentEdit.setSelection(contentEdit.getText().length());
		} else {
			// This check is overridden below, where the stored user's sex sets both buttons.
			if ("未设置".equals(data)) {
				femaleButton.setChecked(true);
			}
		}
		
		switch (editFlag) {
		case 1:
			titleView.setText("昵称");
			break;
		case 2:
			titleView.setText("性别");
			break;
		case 3:
			titleView.setText("常驻城市");
			break;
		case 4:
			titleView.setText("行业");
			break;
		case 5:
			titleView.setText("职务");
			break;
		case 6:
			titleView.setText("年龄");
			break;
		case 7:
			titleView.setText("姓名");
			break;
		case 8:
			titleView.setText("身份证");
			break;
		default:
			titleView.setText("个人资料");
			break;
		}

		if (editFlag != 2) {// 编辑框
			contentLayout.setVisibility(View.VISIBLE);
			sexLayout.setVisibility(View.GONE);
		} else {// 性别
			contentLayout.setVisibility(View.GONE);
			sexLayout.setVisibility(View.VISIBLE);

			// Stored sex "1" selects male; any other value, including null, selects female,
			// matching the codes written on save.
			if ("1".equals(app.getLoginUser().getSex())) {
				maleButton.setChecked(true);
				femaleButton.setChecked(false);
			} else {
				femaleButton.setChecked(true);
				maleButton.setChecked(false);
				// The listener is set below, after these checks, so the field follows them here.
				sex = femaleButton.getText().toString();
			}
		}

		menuButton = (Button) findViewById(R.id.btn_menu);
		menuButton.setText("保存");
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(this);

		// 性别选择监听器
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (maleButton.getId() == checkedId) {
					sex = maleButton.getText().toString();
				} else if (femaleButton.getId() == checkedId) {
					sex = femaleButton.getText().toString();
				}
			}
		});
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// Built anew on each click, so only the field edited here is set on it.
		FrtMember member = new FrtMember();
		switch (v.getId()) {
		case R.id.ibtn_back:// 返回
			finish();
			break;
		case R.id.btn_menu:// 保存
			switch (editFlag) {
			case 1:
				value = contentEdit.getText().toString();
				member.setNickname(value);
				break;
			case 2:
				// Example: the "男" label gives "1"; the "女" label gives "2".
				if ("男".equals(sex)) {
					value = "1";
				} else {
					value = "2";
				}
				member.setSex(value);
				break;
			case 4:
				value = contentEdit.getText().toString();
				member.setIndustry(value);
				break;
			case 5:
				value = contentEdit.getText().toString();
				member.setDuties(value);
				break;
			default:
				break;
			}
			// Sent whatever the text is, including an empty string.
			saveMemberInfo(member);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存会员信息
	 */
	private void saveMemberInfo(FrtMember member) {
		MUpdateMemberInfoReq req = new MUpdateMemberInfoReq();
		// The request carries the login token plus the four member fields, of which only the
		// edited one was set here.
		req.setToken(app.getLoginUser().getToken());
		req.setNickname(member.getNickname());
		req.setSex(member.getSex());
		req.setIndustry(member.getIndustry());
		req.setDuties(member.getDuties());
		// The whole request is encoded into the single "data" parameter; the callbacks below
		// report the outcome.
		OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
								.setContentText("修改失败，请确保连接网络。").show();
					}
					@Override
					public void onResponse(String response, int id) {
						// An empty body leaves the screen open with an error dialog.
						if (AbStrUtil.isEmpty(response)) {
							new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
									.setContentText("服务请求异常，请确稍后再试。").show();
						} else {
							try {
								// 响应信息对象解码
								MUpdateMemberInfoRes res = MsgEncodeUtil.msgObjDecode(response,
										MUpdateMemberInfoRes.class);
								// Token验证
								if (UserTokenCheck.check(activity, res.getRetCode())) {
									// A non-zero code shows the server's message and keeps the
									// screen open for another try.
									if (res.getRetCode() != 0) {
										new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
												.setTitleText("").setContentText(res.getRetMsg()).show();
									} else {
										// 更新本地保存的用户信息
										User user = new User();
										user.setToken(app.getLoginUser().getToken());
										BeanPropertiesUtil.copyProperties(res.getMember(), user);
										app.setUser(user);
										// Closing happens only after the stored user is replaced.
										activity.finish();
									}
								}
							} catch (Exception e) {
								// Any failure while decoding or copying the reply ends here with
								// the generic error dialog.
								new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
										.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
							}
						}
					}
				});
	}
}
