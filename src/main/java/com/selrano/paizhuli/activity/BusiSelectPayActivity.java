/*
 * Lets the user pay for one order, given by the orderId and payAmount intent extras, from the
 * wallet balance, through Alipay or through WeChat Pay. onCreate reads the extras and builds a
 * shared progress dialog, and onResume reloads the logged-in user and redraws the amount and
 * balance. The check boxes record the chosen method in paymentMethod, and submit dispatches to the
 * matching pay method. Each pay method posts an encoded request to the server through OkHttpUtils
 * and handles the reply in an asynchronous callback. Alipay results return from a worker thread
 * through payHandler, which then asks the server about the order; wallet success refreshes the
 * cached member before the success screen opens.
 */
package com.selrano.paizhuli.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MBalancePaymentReq;
import com.selrano.paizhuli.net.msg.MBsOrderAliPayReq;
import com.selrano.paizhuli.net.msg.MBsOrderAliPayRes;
import com.selrano.paizhuli.net.msg.MBsOrderWxPayReq;
import com.selrano.paizhuli.net.msg.MBsOrderWxPayRes;
import com.selrano.paizhuli.net.msg.MBusiOrderInfoReq;
import com.selrano.paizhuli.net.msg.MGetMemberInfoReq;
import com.selrano.paizhuli.net.msg.MGetMemberInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.AppUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.selrano.paizhuli.util.PayResult;
import com.selrano.paizhuli.util.ToolsUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.Map;

import okhttp3.Call;

/**
 * The activity is its own click listener for the top-up, cancel and submit buttons, and the pay
 * methods read the paymentMethod, orderId and payAmount fields it holds.
 */
public class BusiSelectPayActivity extends AbBaseActivity implements View.OnClickListener {

	// 上下文信息Context
	private Context context;
	// 上下文信息Activity
	private Activity activity;
	// 本地缓存数据
	private MyApplication app;
	// 订单号
	private TextView payOrderNoText;
	// 支付金额
	private TextView payAmountText;
	// 钱包
	private TextView walletValueText;
	// 余额不足
	private LinearLayout lackOfBalancePrompt;
	// 钱包支付勾选框
	private CheckBox walletCheckBox;
	// 支付宝支付勾选框
	private CheckBox alipayCheckBox;
	// 微信支付勾选框
	private CheckBox wechatCheckBox;
	// 金额不足时充值按钮
	private Button topUpButton;
	// 取消按钮
	private Button cancelButton;
	// 支付按钮
	private Button submitButton;
	// 支付处理中...
	private SweetAlertDialog progressDialog;

	// 当前用户
	private User user;
	// 微信支付
	private IWXAPI wxApi;

	// 支付方式
	private String paymentMethod = "Wallet";
	// 订单号
	private Integer orderId = 0;
	// 支付金额
	private double payAmount = 0;

	/**
	 * Created with the activity on the main thread, so finishRunnable posted here closes the
	 * screen on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * Posted with a 3000 ms delay once a WeChat reply passes the token check, whether or not the
	 * WeChat request was actually sent.
	 */
	Runnable finishRunnable = new Runnable() {
		public void run() {
			BusiSelectPayActivity.this.finish();
		}
	};

	/**
	 * 支付结果处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled; payWithAliPay's worker thread sends it with the Map
			// returned by PayTask.payV2.
			switch (msg.what) {
			case 1:
				PayResult superResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于交易数据，需要验证签名，并解析data数据，data数据需要验证orderID和回传签名
				 */
				String resultInfo = superResult.getResult();// 同步返回需要验证的信息

				System.out.print("resultInfo=" + resultInfo);

				String resultStatus = superResult.getResultStatus();
				// The three listed status values all lead to a server-side order query rather than
				// a local success message, so the server reply in queryOrderInfo decides what the
				// user sees; any other status shows a failure toast.
				if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000")
						|| TextUtils.equals(resultStatus, "6004")) {
					// The result string is parsed twice: first as a whole JSON object, then its
					// alipay_trade_app_pay_response member is parsed again to reach out_trade_no.
					JSONObject json = JSON
							.parseObject(JSON.parseObject(resultInfo).get("alipay_trade_app_pay_response").toString());
					String out_trade_no;
					if (json != null) {
						// A missing out_trade_no becomes an empty string rather than null.
						out_trade_no = json.get("out_trade_no") == null ? "" : json.get("out_trade_no").toString(); // 商户订单号，商户网站订单系统中唯一订单号
						@SuppressWarnings("unused")
						String trade_no = json.get("trade_no") == null ? "" : json.get("trade_no").toString(); // 支付宝交易凭证号
						// Confirmation uses the order number Alipay echoed back, not the orderId
						// field.
						queryOrderInfo(out_trade_no);
					} else {
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					// 其它状态值则为支付失败
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.title).setVisibility(View.GONE);
		// 隐藏标题栏
		setContentView(R.layout.select_pay_dialog);

		activity = this;
		context = this;
		app = (MyApplication) activity.getApplication();
		// Both values come from the launching intent; a missing extra gives 0.
		orderId = this.getIntent().getIntExtra("orderId", 0);
		payAmount = this.getIntent().getDoubleExtra("payAmount", 0);
		// Created and registered once here and reused by payWithWeChat to send the PayReq.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// One non-cancelable dialog is shared by the request methods, so the show and dismiss
		// calls of different requests all act on this same instance.
		progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		progressDialog.setTitleText("处理中...");
		progressDialog.setCancelable(false);
		// Must follow setContentView, because every lookup in initViews searches the
		// select_pay_dialog layout.
		initViews();

	}

	/**
	 * 读取当前用户并刷新界面
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 读取当前用户
		user = app.getLoginUser();
		// Reading user again on each resume means that returning from the top-up screen shows the
		// new balance, since refreshView reads user.getMoney().
		refreshView();

	}

	/**
	 * Each check box listener reacts only to becoming checked: it unchecks the other two and
	 * stores its method name. Unchecking does nothing, so paymentMethod keeps the last checked
	 * choice even when no box is ticked.
	 */
	private void initViews() {

		payOrderNoText = (TextView) findViewById(R.id.tv_pay_order_no);
		payAmountText = (TextView) findViewById(R.id.tv_order_pay_amount);
		walletValueText = (TextView) findViewById(R.id.tv_wallet_value);
		lackOfBalancePrompt = (LinearLayout) findViewById(R.id.layout_lack_of_balance_prompt);

		walletCheckBox = (CheckBox) findViewById(R.id.cb_wallet_chose);
		walletCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Unchecking the others fires their listeners with isChecked false, which
					// their if skips, and re-checking this box changes nothing, so the listeners
					// do not loop.
					wechatCheckBox.setChecked(false);
					alipayCheckBox.setChecked(false);
					walletCheckBox.setChecked(true);
					paymentMethod = "Wallet";
				}
			}
		});

		alipayCheckBox = (CheckBox) findViewById(R.id.cb_alipay_chose);
		alipayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					walletCheckBox.setChecked(false);
					wechatCheckBox.setChecked(false);
					alipayCheckBox.setChecked(true);
					paymentMethod = "AliPay";
				}
			}
		});

		wechatCheckBox = (CheckBox) findViewById(R.id.cb_wechat_chose);
		wechatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					walletCheckBox.setChecked(false);
					alipayCheckBox.setChecked(false);
					wechatCheckBox.setChecked(true);
					paymentMethod = "WeChat";
				}
			}
		});

		// All three buttons route to this activity's onClick.
		topUpButton = (Button) findViewById(R.id.btn_top_up);
		topUpButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.btn_pay_cancel);
		cancelButton.setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btn_pay_submit);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 加载订单详情
	 */
	private void refreshView() {

		payOrderNoText.setText("" + orderId);
		payAmountText.setText("¥" + ToolsUtil.doubleTrans2(Double.valueOf(payAmount)));
		// The test is strict less-than: with money 80 and payAmount 100 the prompt shows; with
		// money 100 it is hidden.
		if (user.getMoney() < payAmount) {
			lackOfBalancePrompt.setVisibility(View.VISIBLE);
		} else {
			lackOfBalancePrompt.setVisibility(View.GONE);
		}

		// The balance is shown as the raw double, without the doubleTrans2 formatting used for the
		// amount.
		walletValueText.setText("￥" + user.getMoney());

	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消
		case R.id.btn_pay_cancel:
			finish();
			break;

		case R.id.btn_pay_submit:
			// The wallet balance is checked again at submit time; if it is short, a dialog offers
			// the top-up screen instead of calling payWithBalance.
			if ("Wallet".equals(paymentMethod)) {
				// 账户余额不足
				if (user.getMoney() < payAmount) {
					new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
							.setContentText("您账户余额不足,是否前往充值？").setConfirmText("充值").setCancelText("取消")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									Intent intent = new Intent(activity, MyWalletTopUpActivity.class);
									startActivity(intent);
								}
							}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							}).show();

				} else {
					payWithBalance();
				}

			} else if ("AliPay".equals(paymentMethod)) {
				payWithAliPay();
			} else if ("WeChat".equals(paymentMethod)) {
				payWithWeChat();
			} else {
				// Reached only if paymentMethod holds a value other than the three names, which
				// are the only values the listeners store.
				Toast.makeText(activity, "请选择付款方式", Toast.LENGTH_SHORT).show();
			}

			break;
		// 充值
		case R.id.btn_top_up:
			startActivity(new Intent(activity, MyWalletTopUpActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 微信支付
	 */
	private void payWithWeChat() {

		// The button is disabled with setClickable(false), and the end of this method calls
		// setClickable(true). The network call is asynchronous, so that line runs before any
		// response arrives.
		submitButton.setClickable(false);

		// Only the token and orderId are sent; the server's reply carries the signed fields the
		// WeChat request needs.
		MBsOrderWxPayReq req = new MBsOrderWxPayReq();
		req.setToken(user.getToken());
		req.setOrderId(this.orderId);

		try {
			OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(String response, int id) {
							handleResponse(response, id);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
									.setContentText("支付失败，请确保连接网络。").show();
							progressDialog.dismiss();
						}

						public void handleResponse(String data, int id) {

							MBsOrderWxPayRes res = MsgEncodeUtil.msgObjDecode(data, MBsOrderWxPayRes.class);
							// All handling is gated on UserTokenCheck.check; when it returns false
							// nothing below runs, including the dismiss and the delayed finish.
							if (UserTokenCheck.check(activity, res.getRetCode())) {
								if (res.getRetCode() != 0) {
									new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
											.setContentText(res.getRetMsg()).show();
								} else {
									// The server map uses lowercase keys, copied field by field
									// into the SDK request.
									PayReq req = new PayReq();
									Map<?, ?> map = res.getMap();
									req.appId = map.get("appid").toString();
									req.partnerId = map.get("partnerid").toString();
									req.prepayId = map.get("prepayid").toString();
									req.nonceStr = map.get("noncestr").toString();
									req.sign = map.get("sign").toString();
									req.timeStamp = map.get("timestamp").toString();
									req.packageValue = map.get("package").toString();

									if (AppUtil.isWXAppInstalledAndSupported(context)) {
										// 微信支付所需的最低微信API版本
										boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
										if (isPaySupported) {
											wxApi.sendReq(req);
										} else {
											Toast.makeText(context, "您的微信版本太低，不支持微信支付功能", Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(context, "您还没有安装微信，请先安装微信客户端", Toast.LENGTH_SHORT).show();
									}
								}
								progressDialog.dismiss();
								// After any reply that passes the token check, success or error,
								// the screen closes three seconds later; this code never reads the
								// WeChat payment outcome.
								handler.postDelayed(finishRunnable, 3000);
							}
						}
					});

		} catch (Exception e) {
			// This catch covers only failures while building and enqueuing the request, such as
			// encoding; exceptions inside the callback run later and are not caught here.
			Log.e("PAY_GET", "异常：" + e.getMessage());
			new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。")
					.show();
			progressDialog.dismiss();
		}
		submitButton.setClickable(true);
	}

	/**
	 * 支付宝支付
	 */
	private void payWithAliPay() {
		submitButton.setClickable(false);

		// Unlike payWithWeChat, this path shows the progress dialog before the request.
		progressDialog.show();

		MBsOrderAliPayReq req = new MBsOrderAliPayReq();
		req.setToken(user.getToken());
		req.setOrderId(this.orderId);

		try {
			OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(String response, int id) {
							handleResponse(response, id);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
									.setContentText("支付失败，请确保连接网络。").show();
							progressDialog.dismiss();
						}

						public void handleResponse(String data, int id) {

							MBsOrderAliPayRes res = MsgEncodeUtil.msgObjDecode(data, MBsOrderAliPayRes.class);
							if (UserTokenCheck.check(activity, res.getRetCode())) {
								if (res.getRetCode() != 0) {
									new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
											.setContentText(res.getRetMsg()).show();
								} else {
									// The signed order string from the server goes unchanged to
									// the Alipay SDK.
									final String orderString = res.getOrderString();
									Runnable payRunnable = new Runnable() {

										@Override
										public void run() {
											// payV2 blocks until the Alipay flow ends, so it runs
											// on a new thread; the true argument asks the SDK to
											// show its loading indicator.
											PayTask alipay = new PayTask(BusiSelectPayActivity.this.activity);
											Map<String, String> result = alipay.payV2(orderString, true);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = result;
											// payHandler was created on the main thread, so the
											// result is processed there, not on this worker
											// thread.
											payHandler.sendMessage(msg);
										}
									};

									Thread payThread = new Thread(payRunnable);
									payThread.start();

								}
								// Dismissed as soon as the worker thread starts, before Alipay
								// returns; queryOrderInfo shows the dialog again later.
								progressDialog.dismiss();
							}
						}
					});

		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。")
					.show();
			progressDialog.dismiss();
		}
		submitButton.setClickable(true);
	}

	/**
	 * 查询订单信息
	 */
	private void queryOrderInfo(String orderNo) {

		progressDialog.show();

		MBusiOrderInfoReq req = new MBusiOrderInfoReq();
		req.setToken(user.getToken());
		// orderNo is parsed as an int, for example "1024" becomes 1024; a non-numeric or empty
		// value throws NumberFormatException here, outside the try below.
		req.setOrderId(Integer.parseInt(orderNo));

		try {
			OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(String response, int id) {
							handleResponse(response, id);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
									.setContentText("查询支付详情失败，请确保连接网络。").show();
							progressDialog.dismiss();
							// Unlike the pay methods' error paths, a network failure during this
							// query also closes the activity.
							finish();
						}

						public void handleResponse(String data, int id) {

							if (AbStrUtil.isEmpty(data)) {
								new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
										.setContentText("支付数据加载失败，请确保连接网络。").show();
								progressDialog.dismiss();
							} else {
								try {
									BaseRes res = MsgEncodeUtil.msgObjDecode(data, BaseRes.class);
									// A nonzero return code shows the server message and leaves
									// the screen open so the user can retry.
									if (res.getRetCode() != 0) {
										AbToastUtil.showToast(context, res.getRetMsg());
										progressDialog.dismiss();
									} else {
										Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
										// 通知用户模块，刷新我的界面
										EventBus.getDefault().post(new ChatMessageEvent("Pay", "付款成功"));
										progressDialog.dismiss();
										// On success the payment-success screen opens and this
										// activity closes.
										Intent intent = new Intent(BusiSelectPayActivity.this,
												BusiPaymentSuccess.class);
										startActivity(intent);
										finish();
									}
								} catch (Exception e) {
									progressDialog.dismiss();
								}
							}
						}
					});

		} catch (Exception e) {
			new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。")
					.show();
			progressDialog.dismiss();
		}
	}

	/**
	 * 余额支付
	 */
	private void payWithBalance() {

		// The button is re-enabled at the end of this method, right after the request is enqueued,
		// not when the reply arrives.
		submitButton.setClickable(false);

		progressDialog.show();

		MBalancePaymentReq req = new MBalancePaymentReq();
		req.setToken(user.getToken());
		req.setOrderId(this.orderId);

		try {
			OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(String response, int id) {
							handleResponse(response, id);
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
									.setContentText("支付失败，请确保连接网络。").show();
							progressDialog.dismiss();
						}

						public void handleResponse(String data, int id) {

							if (AbStrUtil.isEmpty(data)) {
								new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("")
										.setContentText("支付数据加载失败，请确保连接网络。").show();
								progressDialog.dismiss();
							} else {
								try {
									BaseRes res = MsgEncodeUtil.msgObjDecode(data, BaseRes.class);
									if (res.getRetCode() != 0) {
										AbToastUtil.showToast(context, res.getRetMsg());
										progressDialog.dismiss();
									} else {
										// finish only schedules closing, so the lines after it
										// still run and refreshMemberInfo can still use this
										// activity's fields.
										finish();
										Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
										// 通知用户模块，刷新我的界面
										EventBus.getDefault().post(new ChatMessageEvent("Pay", "付款成功"));
										// 刷新用户会员信息
										refreshMemberInfo();
										// The dialog is dismissed here, before the member refresh
										// replies; refreshMemberInfo shows no progress of its own.
										progressDialog.dismiss();
									}
								} catch (Exception e) {
									progressDialog.dismiss();
								}
							}
						}
					});

		} catch (Exception e) {
			Log.e("PAY_GET", "异常：" + e.getMessage());
			new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE).setTitleText("").setContentText("服务请求异常，请确稍后再试。")
					.show();
			progressDialog.dismiss();
		}
		submitButton.setClickable(true);
	}

	/**
	 * 刷新会员信息
	 */
	private void refreshMemberInfo() {

		// Only the token is sent; the reply carries the member record used to rebuild the cached
		// user.
		MGetMemberInfoReq req = new MGetMemberInfoReq();
		req.setToken(user.getToken());

		OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
					}

					public void handleResponse(String data, int id) {

						if (AbStrUtil.isEmpty(data)) {
							AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
						} else {
							try {
								MGetMemberInfoRes res = MsgEncodeUtil.msgObjDecode(data, MGetMemberInfoRes.class);

								if (res.getRetCode() != 0) {
									AbToastUtil.showToast(context, res.getRetMsg());
								} else {

									// 更新用户信息
									User user = new User();
									// This local user shadows the field, which is why the old
									// token is read below through BusiSelectPayActivity.this.user.
									BeanPropertiesUtil.copyProperties(res.getMember(), user);
									// 回填token
									user.setToken(BusiSelectPayActivity.this.user.getToken());
									// Replaces the cached user, so the next getLoginUser read
									// elsewhere shows the new balance. This assumes the
									// application object returns what setUser stored.
									app.setUser(user);

									// The success screen opens only when the member refresh
									// succeeds; on any failure only a toast appears, and the
									// activity, already finished in payWithBalance, closes without
									// it.
									Intent intent = new Intent(BusiSelectPayActivity.this, BusiPaymentSuccess.class);
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
							}
						}

					}
				});
	}
}
