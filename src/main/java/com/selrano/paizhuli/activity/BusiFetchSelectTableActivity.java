/*
 * Lets the user pick a table for delivering stored wine, then sends a fetch request for the
 * storage record whose storageId came in the launching intent. Tapping the table label opens
 * BsSelectTableActivity with request code 2. Its result fills tableId, tableName, tableType,
 * minChange and bookDate, which are shown in the label and sent back on the next pick. Submit is
 * refused until a table id is set. It then shows a progress dialog, posts the encoded request, and
 * reuses that same dialog to show the error or success outcome.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MApplyakeStorageWineReq;
import com.selrano.paizhuli.net.msg.MLoginRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

public class BusiFetchSelectTableActivity extends AbBaseActivity implements View.OnClickListener{
	private Context context;
	private Activity activity;
	private MyApplication application; 
	
	private Button btnCancel, btnSubmit;
	private TextView tvSelectedTable;
	/**
	 * Empty strings mean no table has been picked yet; the submit check relies on tableId starting
	 * as "".
	 */
	private String tableId="", tableName="", tableType="";// 定单对应的 tableId, tableName, tableType
	private Double minChange;// minChange
	public String bookDate = ""; //查询条件
	private User user; //保存登录后返回User
	/**
	 * Stays 0 when the launching intent carries no storageId extra.
	 */
	private Integer storageId = 0 ; //传过来的storageId
	private SweetAlertDialog dialog; //声明提示框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.findViewById(R.id.title).setVisibility(View.GONE);
		setContentView(R.layout.busi_select_fetch_wine_dialog);
		
		activity = this;
		context = this;
		//获取全局
		application = (MyApplication) activity.getApplication();
		user = application.getLoginUser(); //赋值，登录后的user.class
		storageId = this.getIntent().getIntExtra("storageId", 0);
		
		initViews();
	}
	
	
	
	private void initViews(){
		//1.初始化控件
		tvSelectedTable = (TextView) findViewById(R.id.tv_selected_table_date);
			tvSelectedTable.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_fetch_cancel);
			btnCancel.setOnClickListener(this);	
		btnSubmit = (Button) findViewById(R.id.btn_fetch_submit);
			btnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selected_table_date:
			// Passes the current selection to the picker so it can show it; request code 2 must
			// match the case in onActivityResult.
			Intent intent = new Intent(activity, BsSelectTableActivity.class);
			intent.putExtra("tableId", tableId);
			intent.putExtra("tableName", tableName);
			intent.putExtra("tableType", tableType);
			intent.putExtra("bookDay", bookDate);
			intent.putExtra("minChange", minChange);
			intent.putExtra("bookStatus", "1");
			intent.putExtra("sourceFrom", "FetchWine");
			startActivityForResult(intent, 2);
			break;
			
		case R.id.btn_fetch_cancel:
			finish(); 
			break;
			
		case R.id.btn_fetch_submit:
			// Shows a toast and sends nothing until a table has been returned by the picker.
			if("".equals(tableId)){
				AbToastUtil.showToast(context, "请选择送酒桌台。");
				return ;
			}
			submitFetchRequest();// 申请取酒
			break;

		}
	}
	
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// A cancelled pick or missing data leaves the previous selection and label unchanged.
			if (resultCode == RESULT_OK && data != null) {
				// If the result has no tableId extra this becomes null, which passes the submit
				// check; submitFetchRequest then sends table id 0.
				tableId = data.getStringExtra("tableId");
				tableName = data.getStringExtra("tableName");
				tableType = data.getStringExtra("tableType");
				minChange = data.getDoubleExtra("minChange", 0);
				bookDate = data.getStringExtra("bookDay");
				// The label is built from the result, e.g. type "VIP" with name "8" shows "VIP-8";
				// with no type, an empty name restores the placeholder text.
				if (tableType == null || "".equals(tableType)) {
					if ("".equals(tableName)) {
						tvSelectedTable.setText("选择桌台");
					} else
						tvSelectedTable.setText(tableName);
				} else {
					String msg = tableType + "-" + tableName;
					tvSelectedTable.setText(msg);
				}
			}
			break;

		default:
			break;
		}

	}
	
	

	private void submitFetchRequest() {
		
		//Loading 提示
		dialog = new SweetAlertDialog(BusiFetchSelectTableActivity.this,
				SweetAlertDialog.PROGRESS_TYPE);
		dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		// Not cancelable, so the user cannot dismiss it while waiting; the HTTP callbacks later
		// turn this same dialog into the error or success message.
		dialog.setCancelable(false);
		//发送取酒请求
		MApplyakeStorageWineReq req = new MApplyakeStorageWineReq();
		req.setToken(user.getToken());// （必传）
		req.setStorageId(storageId);// 请求参数 某张订单的 storageId
		// Integer.parseInt throws NumberFormatException for a non-numeric id, and it is not caught
		// here.
		if(tableId!=null&&!"".equals(tableId)){
			req.setTableId(Integer.parseInt(tableId));// 请求参数 其中一个条件,选的桌台Id（非必传，取决于请求点）
		}else{
			req.setTableId(0);
		}
		
		dialog.setTitleText("申请取酒中...");
		dialog.show();
		// The whole request is encoded by MsgEncodeUtil into the single "data" form parameter
		// posted to the server URL.
		OkHttpUtils.post().url(MyConstant.SERVER_URL)
				.addParams("data", MsgEncodeUtil.msgObjEncode(req)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// A network or HTTP failure turns the progress dialog into an error alert.
						dialog.setTitleText("温馨提示").setContentText("申请取酒失败，请确保连接网络。").changeAlertType(SweetAlertDialog.ERROR_TYPE);
						return;
					}

					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					public void handleResponse(String response, int id) {
						// An empty body is handled like a decode failure, with the generic
						// service-error message.
						if (AbStrUtil.isEmpty(response)) {
							dialog.setTitleText("温馨提示").setContentText("服务请求异常，请确稍后再试。").changeAlertType(SweetAlertDialog.ERROR_TYPE);
							return ;
						}
						try {
							MLoginRes resp = MsgEncodeUtil.msgObjDecode(response, MLoginRes.class);
							// A non-zero retCode shows the server's own retMsg; only 0 counts as
							// success.
							if (resp.getRetCode() != 0) {
								dialog.setTitleText("温馨提示").setContentText(resp.getRetMsg()).changeAlertType(SweetAlertDialog.ERROR_TYPE);
							} else {
								//取酒提示
								dialog.setTitleText("温馨提示").setContentText("取酒成功，等待吧台出酒...").setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sweetAlertDialog) {
												finish();
												sweetAlertDialog.dismiss();												
												EventBus.getDefault().post(new ChatMessageEvent("2", "Fetch"));
												EventBus.getDefault().post(new ChatMessageEvent("Fetch","取酒成功"));
											}
										}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							}
						} catch (Exception e) {
							// Any exception while decoding or reading the response ends in the
							// generic service-error alert.
							dialog.setTitleText("温馨提示").setContentText("服务请求异常，请确稍后再试。").changeAlertType(SweetAlertDialog.ERROR_TYPE);
							return ;
						}
					}
				});
	}
}
