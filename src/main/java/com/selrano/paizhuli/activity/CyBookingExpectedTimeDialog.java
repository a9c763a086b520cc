/*
 * Collects a customer's name, mobile, sex, message and an arrival time for a booking, then returns
 * them to the calling activity. onCreate reads the meal category and booking day from the intent,
 * and initViews then setupMealOptions show the matching time block and preselect its first option.
 * Click listeners keep the shared fields expectedTime and customerSex current. On submit,
 * validateInput re-reads the text inputs, and only an empty error string lets the values go back
 * as RESULT_OK extras.
 */
package com.selrano.paizhuli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.User;

import java.text.SimpleDateFormat;

/**
 * 预约到店时间对话框设计类
 *
 */
@SuppressLint("SimpleDateFormat")
public class CyBookingExpectedTimeDialog extends AbBaseActivity implements OnClickListener {
	private Activity activity;
	private MyApplication app;
	private EditText nameInput;
	private EditText mobileInput;
	private RadioGroup sexGroup;
	private RadioButton maleButton;
	private RadioButton femaleButton;
	private EditText messageInput;
	private Button submitButton;
	private Button cancelButton;
	private User user;
	private LinearLayout layoutLunch;
	private LinearLayout layoutDinner;
	private LinearLayout layoutTea;

	private String customerName;
	private String customerMobile;
	/**
	 * Sex code kept in step by the group listener: "1" male, "2" female, "0" for any other checked
	 * id.
	 */
	private String customerSex = "1";// 默认男1
	private String customerMessage;
	private String category;
	private String bookDay;
	/**
	 * Holds the full "day time:00" string sent back on submit. For example, a button labelled
	 * 11:30 gives bookDay + " 11:30:00".
	 */
	private String expectedTime = "";
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.title).setVisibility(View.GONE);
		setContentView(R.layout.cy_booking_expected_time);
		activity = CyBookingExpectedTimeDialog.this;
		app = (MyApplication) activity.getApplication();
		user = app.getLoginUser();
		Intent intent = getIntent();
		// Only "1" (lunch), "2" (dinner) or "3" (tea) is handled; any other value, null included,
		// makes setupMealOptions toast and close.
		category = intent.getStringExtra("mCurrentCategory");
		bookDay = intent.getStringExtra("bookDay");

		// Order matters: initViews allocates the id and button arrays that setupMealOptions fills
		// and reads.
		initViews();
		setupMealOptions();
	}

	private void initViews() {
		layoutLunch = (LinearLayout) findViewById(R.id.layout_lunch);
		layoutDinner = (LinearLayout) findViewById(R.id.layout_dinner);
		layoutTea = (LinearLayout) findViewById(R.id.layout_tea);

		// These are independent checks; when none matches, all three blocks keep their
		// layout-defined visibility.
		if ("1".equals(category)) {
			layoutLunch.setVisibility(View.VISIBLE);
			layoutDinner.setVisibility(View.GONE);
			layoutTea.setVisibility(View.GONE);
		}
		if ("2".equals(category)) {
			layoutDinner.setVisibility(View.VISIBLE);
			layoutLunch.setVisibility(View.GONE);
			layoutTea.setVisibility(View.GONE);
		}
		if ("3".equals(category)) {
			layoutTea.setVisibility(View.VISIBLE);
			layoutLunch.setVisibility(View.GONE);
			layoutDinner.setVisibility(View.GONE);
		}

		// 初始化控件
		lunchRadioIds = new int[] { R.id.rbtn_lunch_rb_1, R.id.rbtn_lunch_rb_2, R.id.rbtn_lunch_rb_3, R.id.rbtn_lunch_rb_4,
				R.id.rbtn_lunch_rb_5 };
		dinnerRadioIds = new int[] { R.id.rbtn_dinner_rb_1, R.id.rbtn_dinner_rb_2, R.id.rbtn_dinner_rb_3, R.id.rbtn_dinner_rb_4, R.id.rbtn_dinner_rb_5,
				R.id.rbtn_dinner_rb_6, R.id.rbtn_dinner_rb_7, R.id.rbtn_dinner_rb_8, R.id.rbtn_dinner_rb_9 };
		teaRadioIds = new int[] { R.id.rbtn_tea_rb_1, R.id.rbtn_tea_rb_2, R.id.rbtn_tea_rb_3 };
		// Button arrays get 5, 9 and 3 slots, but only the active category's array is ever filled,
		// so the others stay all null.
		lunchButtons = new RadioButton[lunchRadioIds.length];
		dinnerButtons = new RadioButton[dinnerRadioIds.length];
		teaButtons = new RadioButton[teaRadioIds.length];
		nameInput = (EditText) findViewById(R.id.et_customer_name);
		mobileInput = (EditText) findViewById(R.id.et_customer_mobile);
		messageInput = (EditText) findViewById(R.id.et_message);
		sexGroup = (RadioGroup) findViewById(R.id.radioGroup_sex);
		maleButton = (RadioButton) findViewById(R.id.rbtn_male);
		maleButton.setOnClickListener(this);
		femaleButton = (RadioButton) findViewById(R.id.rbtn_female);
		femaleButton.setOnClickListener(this);
		// This listener is the only place customerSex changes after its default. Clearing the
		// group or checking an unknown id yields "0".
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int chekedId) {
				if (maleButton.getId() == chekedId) {
					customerSex = "1";
				} else if (femaleButton.getId() == chekedId) {
					customerSex = "2";
				} else {
					customerSex = "0";
				}

			}
		});
		// 处理点击事件
		submitButton = (Button) findViewById(R.id.btn_submit);
		// The male and female buttons also route clicks here, but onClick has no case for them, so
		// they do nothing beyond the group listener.
		submitButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
	}

	private void setupMealOptions() {
		// 1.填写信息
		if (user != null) {
			mobileInput.setText(user.getMobile().toString());
		}
		// 2.指定到店时间
		// 类型可选
		// 午餐指定到店时间
		if ("1".equals(category)) {
			for (int i = 0; i < lunchRadioIds.length; i++) {
				lunchButtons[i] = (RadioButton) findViewById(lunchRadioIds[i]);
			}
			for (int i = 0; i < lunchButtons.length; i++) {
				// Each listener scans the whole array. The clicked button sets expectedTime, and
				// every other button is unchecked, so only one time stays selected.
				lunchButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < lunchButtons.length; i++) {
							if (v.getId() == lunchButtons[i].getId()) {
								expectedTime = lunchButtons[i].getText().toString();
								// The click path joins bookDay as passed, while the preselected
								// value below reformats it through SimpleDateFormat.
								expectedTime = bookDay + " " + expectedTime + ":00";
							} else {
								lunchButtons[i].setChecked(false);
							}
						}
					}
				});

			}
			// Preselecting the first option means expectedTime is non-empty even if the user never
			// taps a time.
			lunchButtons[0].setChecked(true);
			expectedTime = lunchButtons[0].getText().toString();
			// Parsing and formatting normalises bookDay to yyyy-MM-dd. If the parse throws, the
			// error is swallowed and expectedTime stays the bare button text, with no day and no
			// ":00".
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				expectedTime = format.format(format.parse(bookDay).getTime()) + " " + expectedTime + ":00";
			} catch (Exception e) {
			}
		}
		// 晚餐指定到店时间
		else if ("2".equals(category)) {
			for (int i = 0; i < dinnerRadioIds.length; i++) {
				dinnerButtons[i] = (RadioButton) findViewById(dinnerRadioIds[i]);
			}
			// This repeats the lookup above and logs each button's label.
			for (int i = 0; i < dinnerRadioIds.length; i++) {
				dinnerButtons[i] = (RadioButton) findViewById(dinnerRadioIds[i]);
				Log.e("dinnerrb====", "" + dinnerButtons[i].getText());
			}
			for (int i = 0; i < dinnerButtons.length; i++) {
				dinnerButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < dinnerButtons.length; i++) {
							if (v.getId() == dinnerButtons[i].getId()) {
								expectedTime = dinnerButtons[i].getText().toString();
								expectedTime = bookDay + " " + expectedTime + ":00";
							} else {
								dinnerButtons[i].setChecked(false);
							}
						}
					}
				});
			}
			dinnerButtons[0].setChecked(true);
			expectedTime = dinnerButtons[0].getText().toString();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				expectedTime = format.format(format.parse(bookDay).getTime()) + " " + expectedTime + ":00";
			} catch (Exception e) {
			}
		}
		// 下午茶指定到店时间
		else if ("3".equals(category)) {
			for (int i = 0; i < teaRadioIds.length; i++) {
				teaButtons[i] = (RadioButton) findViewById(teaRadioIds[i]);
			}
			for (int i = 0; i < teaButtons.length; i++) {
				teaButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < teaButtons.length; i++) {
							if (v.getId() == teaButtons[i].getId()) {
								// Tea times come from a fixed index table, not the button label.
								// For example, index 1 gives "17:00" and then bookDay + "
								// 17:00:00". The initial value set below uses the first button's
								// label instead.
								switch (i) {
								case 0:
									expectedTime = "12:00";
									break;
								case 1:
									expectedTime = "17:00";
									break;
								case 2:
									expectedTime = "19:00";
									break;
								}
								expectedTime = bookDay + " " + expectedTime + ":00";
							} else {
								teaButtons[i].setChecked(false);
							}
						}
					}
				});
			}
			teaButtons[0].setChecked(true);
			expectedTime = teaButtons[0].getText().toString();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				expectedTime = format.format(format.parse(bookDay).getTime()) + " " + expectedTime + ":00";
			} catch (Exception e) {
			}
		} else {
			// Closes without setResult, so the caller sees the default cancelled result.
			AbToastUtil.showToast(activity, "\u9910\u6bb5\u7c7b\u578b\u9519\u8bef\u3002");
			finish();
		}

	}

	/**
	 * Returns "" when every check passes. Each later failing check overwrites the message, so with
	 * both name and mobile empty the mobile message is returned. It also refreshes the customer
	 * fields that onClick puts into the result.
	 */
	private String validateInput() {
		customerName = nameInput.getText().toString();
		customerMobile = mobileInput.getText().toString();
		customerMessage = messageInput.getText().toString();
		String errorHint = "";

		if (AbStrUtil.isEmpty(expectedTime)) {
			errorHint = "\u8bf7\u9009\u62e9\u5230\u5e97\u65f6\u95f4";
		}
		if (AbStrUtil.isEmpty(customerName)) {
			errorHint = "\u8bf7\u8f93\u5165\u8054\u7cfb\u4eba";
		}
		if (AbStrUtil.isEmpty(customerMobile)) {
			errorHint = "\u8bf7\u8f93\u5165\u8054\u7cfb\u4eba\u7535\u8bdd";
		}
		if (AbStrUtil.isEmpty(customerSex)) {
			errorHint = "\u8bf7\u9009\u62e9\u8054\u7cfb\u4eba\u6027\u522b";
		}
		return errorHint;
	}

	/**
	 * These are assigned in initViews, which runs before anything reads them.
	 */
	private int[] lunchRadioIds;
	private int[] dinnerRadioIds;
	private int[] teaRadioIds;
	private RadioButton[] lunchButtons;
	private RadioButton[] dinnerButtons;
	private RadioButton[] teaButtons;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// On failure, validateInput runs a second time just to get the message; it re-reads
			// the same inputs and returns the same text.
			if ("".equals(validateInput())) {
				Intent intent = new Intent();

				intent.putExtra("mCustomerName", customerName);
				intent.putExtra("mCustomerMobile", customerMobile);
				intent.putExtra("mCustomerSex", customerSex);
				intent.putExtra("mMessage", customerMessage);
				// The extra named expectedDate carries the combined day-and-time string, not a
				// date alone.
				intent.putExtra("expectedDate", expectedTime);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				AbToastUtil.showToast(activity, validateInput());
			}
			break;
		case R.id.btn_cancel:
			// Cancel returns no data, so the caller receives the default cancelled result.
			finish();
			break;
		}
	}
}
