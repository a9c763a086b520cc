/*
 * Shows one appointment or delay-order request to an assistant and follows it until the assistant
 * answers. onCreate reads the request's dates, texts, ids and starting respond state from the
 * launching intent. initData fills the request part of the screen, starts the countdown bar and
 * makes the first server refresh. A Handler task then repeats that refresh every 10 seconds
 * between onResume and onPause, and each successful reply goes to refreshData or refreshDelayData,
 * which redraw the assistant card and store the new respond value. flagType "D" routes every
 * request through the delay-order messages; any other value uses the appointment messages.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.FrtAppointment;
import com.selrano.paizhuli.model.FrtAssistantOrderDelay;
import com.selrano.paizhuli.model.FrtOrderAssistant;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MCancelAppointmentReq;
import com.selrano.paizhuli.net.msg.MCancelOrderDelayReq;
import com.selrano.paizhuli.net.msg.MRefreshAppointmentReq;
import com.selrano.paizhuli.net.msg.MRefreshAppointmentRes;
import com.selrano.paizhuli.net.msg.MRefreshDelayOrderReq;
import com.selrano.paizhuli.net.msg.MRefreshDelayOrderRes;
import com.selrano.paizhuli.net.msg.MUpdateMemberInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyDateUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.util.picasso.PicassoUtil;
import com.selrano.paizhuli.view.CountDownProgress;
import com.selrano.paizhuli.view.FlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;

import okhttp3.Call;

/**
 * 单次预约（或延时）窗口
 */
public class SeparateBookingActivity extends AbBaseActivity implements
		View.OnClickListener {
	private Context context;
	private Activity activity;
	/**
	 * Both context and activity hold this activity; app supplies the logged-in user whose token
	 * goes into every request.
	 */
	private MyApplication app;

	private Date startDate;// 开始时间
	private Date endDate;// 结束时间
	/**
	 * initData counts the progress bar down from the current time to this instant.
	 */
	private Date reqEndDate;// 响应结束时间
	/**
	 * Filled by initData; the start text goes into the date view and the end text into the time
	 * view.
	 */
	private String startDateText;
	private String endDateText;
	private String reqEndDateText;
	private String nowText;
	/**
	 * "D" selects the delay-order flow for titles, refreshes and cancellation; any other value,
	 * null included, selects the appointment flow.
	 */
	private String flagType;
	/**
	 * The refresh methods do not read this field; they declare a local of the same name taken from
	 * the server object, which hides it.
	 */
	private FrtOrderAssistant assistant;
	private String address;
	private String remarks;
	private String title;
	/**
	 * "1" means accepted, "2" refused, anything else still pending. It starts from the intent and
	 * each refresh overwrites it, and onResume, initData and onClick branch on it.
	 */
	private String respond;
	/**
	 * Read from the intent with default 0; the followed-assistant check uses this id, not the
	 * assistant in the server reply.
	 */
	private Integer assistantId;
	/**
	 * Read from the "id" extra with default 0, and sent either as the appointment id or as the
	 * delay id depending on flagType.
	 */
	private Integer bookingId;

	private ImageButton backButton;
	private TextView titleView;
	private Button menuButton;
	private TextView commentsView; // 取消预约
	private CountDownProgress countDownProgress; // 倒计时进度条

	// 预约信息部件
	private TextView serviceDateView; // 预约日期
	private TextView serviceTimeView; // 预约时间
	private TextView serviceAddressView; // 预约地址
	private TextView serviceExplainView; // 要求说明
	private TextView serviceTitleView; // 预约标题
	private TextView responsePromptView; // 响应提示
	private ImageView responseIconView; // 响应图标

	// 助理信息部件
	private ImageView avatarView; // 头像
	private TextView assisNameView; // 助理昵称
	private TextView assisInfoView; // 其他信息
	private TextView assisMoneyView; // 预约或延时价格
	private FlowLayout serviceFlowLayout; // 相关服务
	private LinearLayout focusedLayout; // 被关注标识
	private LinearLayout checkboxLayout; // 勾选标识
	private LinearLayout doCommentsLayout;// 底部操作按钮
	/**
	 * Shown only for the first refresh, see firstLoad; both refresh callbacks dismiss it on every
	 * outcome.
	 */
	private SweetAlertDialog loadingDialog;

	/**
	 * Can be negative when reqEndDate is already past, since it is plain end minus now.
	 */
	private int countdownSeconds = 0; // 倒计时总秒数

	/**
	 * Cleared by the first refresh call, so the timed refreshes run without a loading dialog.
	 */
	private boolean firstLoad = true;

	/**
	 * The extras must be read and the dialog built before initData runs, because initData formats
	 * the dates and its first refresh shows loadingDialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views.
		setContentView(R.layout.separate_booking_activity);
		context = this;
		activity = this;
		app = (MyApplication) activity.getApplication(); // 获取Application
		Intent intent = getIntent();
		startDate = (Date) intent.getSerializableExtra("startDate");
		endDate = (Date) intent.getSerializableExtra("endDate");
		reqEndDate = (Date) intent.getSerializableExtra("reqEndDate");
		address = intent.getStringExtra("address");
		remarks = intent.getStringExtra("remarks");
		title = intent.getStringExtra("title");
		respond = intent.getStringExtra("respond");
		assistant = (FrtOrderAssistant) intent.getSerializableExtra("assistant");
		assistantId = intent.getIntExtra("assistantId", 0);
		bookingId = intent.getIntExtra("id", 0);
		flagType = intent.getStringExtra("flagType");

		loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.getProgressHelper().setBarColor(R.color.processBarColor);
		loadingDialog.setTitleText("正在加载...");
		loadingDialog.setCancelable(false);

		// initViews has to run first, since initData writes text into the views it finds.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// The refresh loop is scheduled only while the respond value is not "1". That field is set
		// in onCreate from the launching intent, and each server refresh updates it.
		if (!"1".equals(respond)) {
			// The task reposts itself, so this single post starts a loop that runs every 10
			// seconds until onPause or the back button removes it. The first timed refresh comes
			// 10 seconds after resuming because initData has already sent the first request.
			handler.postDelayed(refreshTask, 10000);
		}
		super.onResume();
	}

	private void initViews() {
		// 按钮信息部件
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		// Only the back button and the bottom action layout get click listeners, and both go to
		// this activity's onClick.
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this); // 响应点击事件
		titleView = (TextView) findViewById(R.id.tv_top_title);
		menuButton = (Button) findViewById(R.id.btn_menu);
		// INVISIBLE keeps the menu button's space in the top bar, unlike the GONE used for the
		// checkbox below.
		menuButton.setVisibility(View.INVISIBLE);
		commentsView = (TextView) findViewById(R.id.tv_do_comments);
		countDownProgress = (CountDownProgress) findViewById(R.id.progress_count_down);

		// 预约信息部件
		serviceDateView = (TextView) findViewById(R.id.tv_service_date_value);
		serviceTimeView = (TextView) findViewById(R.id.tv_service_time_value);
		serviceAddressView = (TextView) findViewById(R.id.tv_service_address_value);
		serviceExplainView = (TextView) findViewById(R.id.tv_service_explain_value);
		serviceTitleView = (TextView) findViewById(R.id.tv_service_title);
		responsePromptView = (TextView) findViewById(R.id.tv_response_prompt);
		responseIconView = (ImageView) findViewById(R.id.iv_response_icon);

		// 助理信息部件
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		assisNameView = (TextView) findViewById(R.id.tv_assis_name);
        assisMoneyView = (TextView) findViewById(R.id.tv_assis_money);
		assisInfoView = (TextView) findViewById(R.id.tv_assis_info);
		serviceFlowLayout = (FlowLayout) findViewById(R.id.fl_service);
		checkboxLayout = (LinearLayout) findViewById(R.id.layout_checkbox);
		checkboxLayout.setVisibility(View.GONE);
		focusedLayout = (LinearLayout) findViewById(R.id.layout_focused);
		doCommentsLayout = (LinearLayout) findViewById(R.id.layout_do_comments);
		// The whole bottom layout is clickable, so onClick matches on R.id.layout_do_comments
		// rather than on the text view inside it.
		doCommentsLayout.setOnClickListener(this);
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化窗口数据
	 */
	public void initData() {
		// Sets the texts that depend on flagType, then the countdown and the first refresh; the
		// server reply may overwrite the title and button text later.
		if ("D".equals(flagType)) {
			titleView.setText("延时订单申请");
			commentsView.setText("取消延时申请");
		} else {
			titleView.setText(R.string.separate_booking_title);
            commentsView.setText("取消预约");
		}
		// 显示日期对象
		startDateText = MyDateUtil.getStrDate(startDate, "yyyy-MM-dd HH:mm");
		endDateText = MyDateUtil.getStrDate(endDate, "yyyy-MM-dd HH:mm");
		reqEndDateText = MyDateUtil.getStrDate(reqEndDate, "yyyy-MM-dd HH:mm:ss");
		nowText = MyDateUtil.formatDateTime(new Date());

		// 进度条从当前time点开始递减
		int temp = (int) ((reqEndDate.getTime() - (new Date()).getTime()) / 1000);
		countdownSeconds = temp;
		// Answered requests ("1" or "2") start the bar with zero time, and only a pending request
		// gets the remaining milliseconds. respond is passed as well so the view receives the
		// state; all three finish listeners do nothing.
		if ("1".equals(respond)) {
			countDownProgress.setCountdownTime(0, respond);
			countDownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
                @Override
                public void countdownFinished() {
                }
            });
		} else if ("2".equals(respond)) {
			countDownProgress.setCountdownTime(0, respond);
			countDownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
                @Override
                public void countdownFinished() {
                }
            });
		} else {
			// The 1000L literal makes the product a long, so large second counts do not overflow
			// int arithmetic.
			countDownProgress.setCountdownTime(countdownSeconds * 1000L, respond);
			countDownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
                @Override
                public void countdownFinished() {
                }
            });
		}
		// 刷新数据消息
		if ("D".equals(flagType)) {
			// This first call is the one made while firstLoad is still true, so it shows the
			// loading dialog. The request is asynchronous: the request fields below are filled
			// from the intent at once, and the assistant card is filled when the reply arrives.
			refreshDelayOrder();
		} else {
			refreshAppointment();
		}
		serviceDateView.setText(startDateText);
		serviceTimeView.setText(endDateText);
		serviceAddressView.setText(address);
		serviceExplainView.setText(remarks);
		serviceTitleView.setText(title);
	}

	/**
	 * 刷新数据
	 * @param mAppointment 预约对象
	 */
	public void refreshData(FrtAppointment mAppointment) {
		// 刷新助理头像、关注等
		FrtOrderAssistant assistant = mAppointment.getAssistant();
		// Runs inside refreshAppointment's try block, so any exception thrown here outside the
		// inner catch ends up as the "数据加载失败" toast. With no assistant in the reply, the name and
		// title become empty strings.
		assisNameView.setText(assistant != null? assistant.getNickname() : "");
		// Replaces the title set by initData with "预约" followed by the nickname.
		titleView.setText(assistant != null? "预约" + assistant.getNickname() : "");
		// 图像载入
		if (assistant != null) {
			// The default avatar serves both while loading and when the image fails.
			PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(assistant.getAvatar()))
					.placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(avatarView);
		}
		// 拼接信息串
		String info = "";
		// Each present part is added with a leading slash. For example, age 25 and working life 3,
		// with no height or weight, build "/25岁/3年工作经验", and the substring below turns it into
		// "25岁/3年工作经验".
		if (assistant != null) {
			// 根据出生日期计算年龄
			int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
			if (age > 0) {
				info = info + "/" + age + "岁";
			}
			// 身高
			if (assistant.getHeight() != null && assistant.getHeight() > 0) {
				// The null check inside the call repeats the condition on the line above, so the
				// value passed is always the positive height.
				info = info + "/" + ToolsUtil.doubleTrans(assistant.getHeight() == null ? 0 : assistant.getHeight())
						+ "厘米";
			}
			// 体重
			if (assistant.getWeight() != null && assistant.getWeight() > 0) {
				info = info + "/" + ToolsUtil.doubleTrans(assistant.getWeight() == null ? 0 : assistant.getWeight())
						+ "公斤";
			}
			// 工作经验
			if (assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0) {
				info = info + "/" + assistant.getWorkingLife() + "年工作经验";
			}
		}
		// An empty result, either no assistant or no positive values, shows "..." instead.
		if (info.length() == 0) {
			info = "...";
		} else {
			// 去掉第一个 '/'
			info = info.substring(1);
		}
		assisInfoView.setText(info);
		// 关注标识的显隐
		if (AttentionMgr.getInstance().getAttentionById(context, assistantId) != null) {
			focusedLayout.setVisibility(View.VISIBLE);
		} else {
			focusedLayout.setVisibility(View.GONE);
		}
        // 刷新预约金额
        assisMoneyView.setText("¥" + ToolsUtil.doubleTrans2(mAppointment.getApplyPrice()));

		// 填充相关服务布局
		serviceFlowLayout.removeAllViews();
		// The flow layout is cleared first, so the refresh every 10 seconds replaces the chips
		// instead of adding duplicates. A null or empty serviceIds skips the section and leaves it
		// empty.
		String serviceIds = (assistant!=null)? assistant.getServiceIds() : "";
		if (!AbStrUtil.isEmpty(serviceIds)) {
			try {
				// The value is a JSON array of objects, each with a group id "pid" and an id array
				// "sid". For example, [{"pid":1,"sid":[3,4]}] yields up to two chips for services
				// 3 and 4, both colored and backed by group 1's map entries.
				JSONArray jsonArray = JSON.parseArray(serviceIds);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					JSONArray jsonArray2 = jsonObj.getJSONArray("sid");
					Integer pid = jsonObj.getInteger("pid");
					if (jsonArray2 != null && jsonArray2.size() > 0) {
						for (Object serviceItem : jsonArray2) {
							// An entry that is not an Integer throws here, and the catch below
							// handles it.
							int serviceId = (Integer) serviceItem;
							AllService service = ServiceMgr.getInstance()
									.getServiceById(context, serviceId);
							// Ids that ServiceMgr does not know are skipped silently.
							if (service != null) {
								LinearLayout item = (LinearLayout) activity.getLayoutInflater().inflate(
										R.layout.service2_item, null);
								TextView nameView = (TextView) item
										.findViewById(R.id.tv_service_name);
								nameView.setText(service.getServiceName());
								nameView.setTextColor(context.getResources().getColor(
										MyConstant.serviceColorMap.get(pid)));
								nameView.setBackgroundResource(MyConstant.serviceBgMap.get(pid));
								serviceFlowLayout.addView(item);
							}
						}
					}
				}
			} catch (Exception e) {
				// Parsing stops at the first failure, and the chips already added stay on screen.
				e.printStackTrace();
			}
		}
		// 根据服务端的响应状态刷新窗口
		respond = mAppointment.getRespond();
		if ("1".equals(respond)) {
			responseIconView.setVisibility(View.VISIBLE);
			responseIconView.setBackgroundResource(R.mipmap.ic_accepted);
			responsePromptView.setText(R.string.response_prompt_accepted);
			responsePromptView.setTextColor(Color.parseColor("#ff6aefac"));
            // Once answered, the button shows the OK text, and onClick then only closes the
            // window.
            commentsView.setText(R.string.dialog_ok);
		} else if ("2".equals(respond)) {
			responseIconView.setVisibility(View.VISIBLE);
			responseIconView.setBackgroundResource(R.mipmap.ic_refused);
			responsePromptView.setText(R.string.response_prompt_refused);
			responsePromptView.setTextColor(Color.RED);
            commentsView.setText(R.string.dialog_ok);
		} else {
			responseIconView.setVisibility(View.GONE);
			responsePromptView.setText(R.string.response_prompt_ok);
			responsePromptView.setTextColor(Color.parseColor("#0dcaf2"));
            commentsView.setText(R.string.booking_cancel);
        }
	}

	/**
	 * 刷新数据
	 * @param frtAssistantOrderDelay 延时对象
	 */
	public void refreshDelayData(FrtAssistantOrderDelay frtAssistantOrderDelay) {
		// 刷新助理头像、关注等
		FrtOrderAssistant assistant = frtAssistantOrderDelay.getAssistant();
		assisNameView.setText(assistant != null ? assistant.getNickname() : "");
		// The delay flow keeps a fixed title instead of the nickname-based one used for
		// appointments.
		titleView.setText("延时订单申请");
		// 图像载入
		if (assistant != null) {
			PicassoUtil.getPicasso(context).load(PicassoUtil.getImageUrl(assistant.getAvatar()))
					.placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(avatarView);
		}
		// 拼接信息串
		String info = "";
		if (assistant != null) {
			// 根据出生日期计算年龄
			int age = MyDateUtil.getAgeByBirthday(assistant.getBirthday());
			if (age > 0) {
				info = info + "/" + age + "岁";
			}
			// 身高
			if (assistant.getHeight() != null && assistant.getHeight() > 0) {
				info = info + "/" + ToolsUtil.doubleTrans(assistant.getHeight() == null ? 0 : assistant.getHeight())
						+ "厘米";
			}
			// 体重
			if (assistant.getWeight() != null && assistant.getWeight() > 0) {
				info = info + "/" + ToolsUtil.doubleTrans(assistant.getWeight() == null ? 0 : assistant.getWeight())
						+ "公斤";
			}
			// 工作经验
			if (assistant.getWorkingLife() != null && assistant.getWorkingLife() > 0) {
				info = info + "/" + assistant.getWorkingLife() + "年工作经验";
			}
		}
		if (info.length() == 0) {
			info = "...";
		} else {
			// 去掉第一个 '/'
			info = info.substring(1);
		}
		assisInfoView.setText(info);
		// 关注标识的显隐
		if (AttentionMgr.getInstance().getAttentionById(context, assistantId) != null) {
			focusedLayout.setVisibility(View.VISIBLE);
		} else {
			focusedLayout.setVisibility(View.GONE);
		}
		// The price comes from the delay object's money, while appointments show applyPrice.
		assisMoneyView.setText("¥" + ToolsUtil.doubleTrans2(frtAssistantOrderDelay.getMoney()));

		// 填充相关服务布局
		serviceFlowLayout.removeAllViews();
		// Unlike the appointment chips, only each group's pid is resolved, giving one chip per
		// group with an image from serviceImgMap; the "sid" lists are ignored.
		String serviceIds = (assistant!=null)? assistant.getServiceIds() : "";
		if (!AbStrUtil.isEmpty(serviceIds)) {
			try {
				JSONArray jsonArray = JSON.parseArray(serviceIds);
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Integer pid = jsonObj.getInteger("pid");
					AllService service = ServiceMgr.getInstance().getServiceById(context, pid);
					if (service != null) {
						LinearLayout item = (LinearLayout) activity.getLayoutInflater().inflate(
								R.layout.service1_item, null);
						ImageView imgView = (ImageView) item.findViewById(R.id.iv_service_img);
						TextView nameView = (TextView) item.findViewById(R.id.tv_service_name);
						nameView.setText(service.getServiceName());
						imgView.setImageResource(MyConstant.serviceImgMap.get(pid));
						serviceFlowLayout.addView(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 根据服务端的响应状态刷新窗口
		respond = frtAssistantOrderDelay.getRespond();
		if ("1".equals(respond)) {
			responseIconView.setVisibility(View.VISIBLE);
			responseIconView.setBackgroundResource(R.mipmap.ic_accepted);
			responsePromptView.setText("延时成功，对方已经接受您的邀请！");
			responsePromptView.setTextColor(Color.parseColor("#ff6aefac"));
			commentsView.setText(R.string.dialog_ok);
		} else if ("2".equals(respond)) {
			responseIconView.setVisibility(View.VISIBLE);
			responseIconView.setBackgroundResource(R.mipmap.ic_refused);
			responsePromptView.setText("很抱歉，对方没有接受您的邀请！");
			responsePromptView.setTextColor(Color.RED);
			commentsView.setText(R.string.dialog_ok);
		} else {
			responseIconView.setVisibility(View.GONE);
			responsePromptView.setText("申请中，等待商务助理的响应...");
			responsePromptView.setTextColor(Color.parseColor("#0dcaf2"));
			commentsView.setText("取消延时申请");
		}
	}

	/**
	 * Stops the bar's countdown and removes any pending refresh, so no polling runs while the
	 * window is in the background; onResume posts the task again.
	 */
	protected void onPause() {
		super.onPause();
		// 去除countDownProgress对象的倒计时
		countDownProgress.countdownMethodEnd();
		handler.removeCallbacks(refreshTask);
	}

	// 处理点击事件
	public void onClick(View v) {
		// The back button also removes the pending refresh before finishing, so no timed request
		// is sent for a closing window.
		switch (v.getId()) {
		case R.id.ibtn_back:
			handler.removeCallbacks(refreshTask);
			finish();
			break;
		case R.id.layout_do_comments:
			// The latest respond value decides between closing the window and offering
			// cancellation. For an answered request the button only closes the window.
			if ("1".equals(respond) || "2".equals(respond)) {
				finish();
			} else {
				if ("D".equals(flagType)) {
					// Cancellation goes through a confirmation dialog. Choosing "是" starts the
					// server call and closes this dialog at once, and the call's callback shows
					// the outcome in a new dialog.
					new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
						.setTitleText("温馨提示").setContentText("是否确定要取消该延时申请？").setConfirmText("是")
						.setCancelText("否").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							// 取消延时申请
							public void onClick(SweetAlertDialog sDialog) {
								cancelDelayOrder();
								sDialog.cancel();
							}
						})
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.cancel();
							}
						}).show();
				} else {
					new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
						.setTitleText("温馨提示").setContentText("是否确定要取消该预约？").setConfirmText("是")
						.setCancelText("否").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							// 取消预约
							public void onClick(SweetAlertDialog sDialog) {
								cancelAppointment();
								sDialog.cancel();
							}
						})
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.cancel();
							}
						}).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 取消预约
	 */
	private void cancelAppointment() {
		final MCancelAppointmentReq req = new MCancelAppointmentReq();
		// getLoginUser must return a user here, because its token is read directly.
		req.setToken(app.getLoginUser().getToken());
		req.setAppointmentId(bookingId);
		// The request object is encoded by MsgEncodeUtil into the single "data" form parameter
		// posted to SERVER_URL; the other three requests in this class use the same form.
		OkHttpUtils.post().url(MyConstant.SERVER_URL)
				.addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
				.execute(new StringCallback() {
					public void onResponse(String response, int id) {
						// onResponse hands the body to a helper method declared on the same
						// anonymous callback.
						handleResponse(response, id);
					}

					// Transport failures show the network hint and leave the window open, so the
					// user can press the button again.
					public void onError(Call call, Exception e, int id) {
						new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("").setContentText("取消失败，请确保连接网络。").show();
					}

					public void handleResponse(String response, int id) {
						if (AbStrUtil.isEmpty(response)) {
							new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
						} else {
							try {
								// Only retCode and retMsg of the decoded reply are read; a decode
								// failure falls to the catch and shows the generic error.
								MUpdateMemberInfoRes res = MsgEncodeUtil.msgObjDecode(response,
									MUpdateMemberInfoRes.class);
								if (res.getRetCode() != 0) {
									new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
										.setTitleText("").setContentText(res.getRetMsg()).show();
								} else {
									// "是" opens QueryAssistantActivity to start a new booking, and
									// "否" only closes. This window finishes in both cases.
									new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
										.setContentText("该预约已成功关闭,是否重新发起预约").setConfirmText("是")
										.setCancelText("否").setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											public void onClick(SweetAlertDialog sDialog) {
												// 重新发起预约
												Intent intent = new Intent(context, QueryAssistantActivity.class);
												startActivity(intent);
												finish();
												sDialog.cancel();
											}
										}).setCancelClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												finish();
											}
										}).show();
								}
							} catch (Exception ex) {
								new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
										.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
							}
						}
					}
				});
	}

	/**
	 * 取消延时预约
	 */
	private void cancelDelayOrder() {
		final MCancelOrderDelayReq req = new MCancelOrderDelayReq();
		req.setToken(app.getLoginUser().getToken());
		// The same bookingId is sent, here as the delay id.
		req.setDelayId(bookingId);
		OkHttpUtils.post().url(MyConstant.SERVER_URL)
				.addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
				.execute(new StringCallback() {
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					public void onError(Call call, Exception e, int id) {
						new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
							.setTitleText("错误").setContentText("取消失败，请确保连接网络。").show();
					}

					public void handleResponse(String response, int id) {
						if (AbStrUtil.isEmpty(response)) {
							new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
								.setTitleText("错误").setContentText("服务请求异常，请确稍后再试。").show();
						} else {
							try {
								// The reply is decoded as the base response type, since only the
								// return code and message are needed.
								BaseRes res = MsgEncodeUtil.msgObjDecode(response,
										BaseRes.class);
								if (res.getRetCode() != 0) {
									new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
											.setTitleText("错误").setContentText(res.getRetMsg()).show();
								} else {
									// This success dialog has just one button, and confirming it
									// always reopens QueryAssistantActivity and closes this
									// window.
									new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
											.setTitleText("提示").setContentText("该申请已成功取消")
											.setConfirmText("确定")
											.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
												public void onClick(SweetAlertDialog sDialog) {
													// 重新发起预约
													Intent intent = new Intent(context, QueryAssistantActivity.class);
													startActivity(intent);
													finish();
													sDialog.cancel();
												}
											}).show();
								}
							} catch (Exception ex) {
								new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
											.setTitleText("").setContentText("服务请求异常，请确稍后再试。").show();
							}
						}
					}
				});
	}

	/**
	 * 刷新预约请求
	 */
	private void refreshAppointment() {
		final MRefreshAppointmentReq req = new MRefreshAppointmentReq();
		req.setToken(app.getLoginUser().getToken());
		req.setAppointmentId(bookingId);

		// firstLoad is cleared before the request is sent, so overlapping timed refreshes never
		// reopen the dialog.
		if (firstLoad) {
			loadingDialog.show();
			firstLoad = false;
		}
		OkHttpUtils.post().url(MyConstant.SERVER_URL)
				.addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
				.execute(new StringCallback() {
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					public void onError(Call call, Exception e, int id) {
						AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
						loadingDialog.dismiss();
					}

					public void handleResponse(String response, int id) {
						if (AbStrUtil.isEmpty(response)) {
							AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
							loadingDialog.dismiss();
						} else {
							// The dialog is dismissed before decoding, so it closes whether or not
							// the decode and redraw below succeed.
							loadingDialog.dismiss();
							try {
								MRefreshAppointmentRes res = MsgEncodeUtil.msgObjDecode(response,
										MRefreshAppointmentRes.class);
								// A nonzero return code only shows its message; the screen keeps
								// its previous state, and polling continues.
								if (res.getRetCode() != 0) {
									AbToastUtil.showToast(context, res.getRetMsg());
								} else {
									FrtAppointment mAppointment = res.getAppointment();
									// A successful reply redraws the card and stores the new
									// respond value through refreshData.
									refreshData(mAppointment);
								}
							} catch (Exception ex) {
								AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
							}
						}
					}
				});
	}

	/**
	 * 刷新延迟订单消息
	 */
	private void refreshDelayOrder() {
		final MRefreshDelayOrderReq req = new MRefreshDelayOrderReq();
		req.setToken(app.getLoginUser().getToken());
		req.setDelayId(bookingId);

		// Mirrors refreshAppointment, with the delay id and the delay reply type.
		if (firstLoad) {
			loadingDialog.show();
			firstLoad = false;
		}
		OkHttpUtils.post().url(MyConstant.SERVER_URL)
				.addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
				.execute(new StringCallback() {
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					public void onError(Call call, Exception e, int id) {
						AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
						loadingDialog.dismiss();
					}

					public void handleResponse(String response, int id) {
						if (AbStrUtil.isEmpty(response)) {
							AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
							loadingDialog.dismiss();
						} else {
							loadingDialog.dismiss();
							try {
								MRefreshDelayOrderRes res = MsgEncodeUtil.msgObjDecode(response,
										MRefreshDelayOrderRes.class);
								if (res.getRetCode() != 0) {
									AbToastUtil.showToast(context, res.getRetMsg());
								} else {
									FrtAssistantOrderDelay assistantOrderDelay = res.getAssistantOrderDelay();
									// A successful reply is handed to refreshDelayData, which also
									// updates respond.
									refreshDelayData(assistantOrderDelay);
								}
							} catch (Exception ex) {
								AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
							}
						}
					}
				});
	}

	/**
	 * 定时刷新，每十秒查询一次
	 */
	Handler handler = new Handler();
	/**
	 * The Handler is created during field setup on the thread that builds the activity, so the
	 * task runs on that thread's looper. It reposts itself before requesting, so an error or empty
	 * reply does not end the loop; it never checks respond, so only removeCallbacks stops it.
	 */
	Runnable refreshTask = new Runnable() {
		public void run() {
			handler.postDelayed(refreshTask, 10000);
			// 刷新订单消息
			if ("D".equals(flagType)) {
				refreshDelayOrder();
			} else {
				refreshAppointment();
			}
		}
	};
}
