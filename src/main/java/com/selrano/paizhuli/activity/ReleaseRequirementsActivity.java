/*
 * Collects a broadcast service request (chosen services, a start and end time, a gender
 * preference, an address and a remark) and posts it to the server. Hot-service tags and the
 * service picker both feed a comma-separated id string and a space-separated name string. The date
 * picker returns a day, start hour and hour length, from which the start and end strings are
 * built, and the map search can fill in the address. On submit the ids are grouped by parent into
 * JSON, wrapped with the token and area, encoded and posted. The reply decides which dialog
 * appears and whether the screen closes.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.ServiceMgr;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AllService;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.net.msg.MSendRequirementReq;
import com.selrano.paizhuli.net.msg.MUpdateMemberInfoRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.selrano.paizhuli.view.FlowLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import okhttp3.Call;

/**
 * Receives clicks for the form's own views and dispatches on view id in onClick; the hot tags and
 * dialogs use their own listeners.
 */
public class ReleaseRequirementsActivity extends AbBaseActivity
		implements OnClickListener {

	private Context context;
	private Activity activity;
	private MyApplication app;
	private FlowLayout hotLayout;
	private ImageButton backButton,menuButton;
	private TextView topTitle;
	private Button classButton;// 选择分类按钮
	private TextView serviceView,releaseDateView,endDateView,
	dressCode1View,dressCode2View,dressCode3View,dressCode4View;
	private ImageButton searchMapButton;
	
	private EditText addressEdit,explainEdit;// 底部输入框
	private TextView inputCountView;// 底部输入字数限制标志
	private LinearLayout releaseLayout;// 底部提交按钮
	private RadioGroup sexGroup;
	private RadioButton maleRadio,femaleRadio,noLimitRadio;
	
	/**
	 * Text as it stood just before the latest edit; afterTextChanged checks its length against
	 * maxLength.
	 */
	private CharSequence previousText;
	/**
	 * Caret range read after each edit, used to delete the character before the caret and then put
	 * the caret back.
	 */
	private int selectionStart;
	private int selectionEnd;
	
	/**
	 * Also drives the remaining-count label, e.g. 37 characters typed shows 100 - 37 = 63.
	 */
	private final int maxLength=100;//说明字数限制
	
	/**
	 * Ids joined by commas with no spaces, e.g. "6,53". An empty string means nothing is chosen,
	 * which blocks submit. serviceNames keeps the same order, joined by spaces.
	 */
	private String serviceIds="";
	private String serviceNames="";
	/**
	 * startDateTime and endDateTime use the "yyyy-MM-dd HH:mm" form; seconds are added only when
	 * the request is built.
	 */
	private String selectDay,startDateTime,endDateTime;
	private Integer hourStart,hourLength;
	/**
	 * "1" for male, "2" for female, empty for no limit, as set by the radio group listener.
	 */
	private String sex="";
	
	/**
	 * Ids shown as hot tags at startup; an id that ServiceMgr does not resolve produces no tag.
	 */
	private String defaultServiceIds="6,7,8,53,55,56";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_requirements);
		
		this.context=this;
		this.activity=this;
		this.app = (MyApplication) this.getApplication();
		
		this.initViews();
		// Runs after initViews because it fills hotLayout, which initViews looks up.
		this.loadHotServices(defaultServiceIds);
	}
		
	
	private void initViews(){
		hotLayout=(FlowLayout) findViewById(R.id.fl_hot);// 初始化热门列表放置框
		
		backButton=(ImageButton)this.findViewById(R.id.ibtn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);	
		
		topTitle=(TextView)this.findViewById(R.id.tv_top_title);
		topTitle.setText(R.string.title_release_requirement);		
		
		menuButton=(ImageButton)this.findViewById(R.id.ibtn_menu);
		menuButton.setImageResource(R.mipmap.ic_help);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(this);	
		
		// 初始化
		classButton = (Button) this.findViewById(R.id.btn_class);
		classButton.setOnClickListener(this);

		serviceView = (TextView) this.findViewById(R.id.tv_service);//服务类别
		serviceView.setOnClickListener(this);
		
		releaseDateView=(TextView)this.findViewById(R.id.tv_release_date);//发布日期
		releaseDateView.setOnClickListener(this);
		
		endDateView=(TextView)this.findViewById(R.id.tv_end_date);//结束日期
		endDateView.setOnClickListener(this);
		
		sexGroup = (RadioGroup) this.findViewById(R.id.radioGroup_sex);
		maleRadio = (RadioButton) this.findViewById(R.id.rbtn_male);
		femaleRadio = (RadioButton) this.findViewById(R.id.rbtn_female);
		noLimitRadio = (RadioButton) this.findViewById(R.id.rbtn_no);

		sexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
				// Compares the checked id with each button's id; any other id, including a cleared
				// group, resets sex to empty.
				if(maleRadio.getId()==radioId){
					sex="1";
				}else if(femaleRadio.getId()==radioId){
					sex="2";
				}else{
					sex="";
				}
			}
		});
		
		inputCountView=(TextView)this.findViewById(R.id.tv_input_num);// 底部输入剩余字数
		addressEdit=(EditText)this.findViewById(R.id.et_release_address);// 底部地址输入
		explainEdit=(EditText)this.findViewById(R.id.et_release_explain);// 底部说明输入		
		explainEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
								int count) {
				// Updates on every change, so typed text, appended dress-code tags and
				// programmatic setText all refresh the count.
				inputCountView.setText((maxLength - s.length()) + "");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
				previousText=s;
			}
						
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = explainEdit.getSelectionStart();
				selectionEnd = explainEdit.getSelectionEnd();
				if ( previousText.length()>maxLength) {
					// 超出限制时删掉光标前的一个字符并恢复光标位置
					AbToastUtil.showToast(context,"你输入的字数已经超过了限制！");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// Writing the trimmed text back moves the caret, so the saved start position
					// is reapplied right after.
					explainEdit.setText(s);
					explainEdit.setSelection(tempSelection);
				}
			}
		});
		
		dressCode1View=(TextView)this.findViewById(R.id.tv_dress_code_1);
		dressCode1View.setOnClickListener(this);
		dressCode2View=(TextView)this.findViewById(R.id.tv_dress_code_2);
		dressCode2View.setOnClickListener(this);
		dressCode3View=(TextView)this.findViewById(R.id.tv_dress_code_3);
		dressCode3View.setOnClickListener(this);
		dressCode4View=(TextView)this.findViewById(R.id.tv_dress_code_4);
		dressCode4View.setOnClickListener(this);
		
		releaseLayout=(LinearLayout)this.findViewById(R.id.layout_release);// 底部提交
		releaseLayout.setOnClickListener(this);
		
		searchMapButton=(ImageButton)this.findViewById(R.id.ibtn_search_map);
		searchMapButton.setOnClickListener(this);			
	}
	
	//初始化热门服务
	private void loadHotServices(String defaultServiceIds){
		// Cleared first so calling this again does not duplicate tags.
		hotLayout.removeAllViews();
		if (AbStrUtil.isEmpty(defaultServiceIds))
			return;

		try {
			String serviceIdArry[] = defaultServiceIds.split(",");
			for (String serviceIdStr : serviceIdArry) {
				Integer serviceId = MyStrUtil.toInteger(serviceIdStr);

				// Resolves each id to a full service; unresolved ids are skipped by the null check
				// below.
				AllService service = ServiceMgr.getInstance().getServiceById(
						context, serviceId);

				if (service == null)
					continue;

				LinearLayout item = (LinearLayout) activity
						.getLayoutInflater().inflate(R.layout.service2_item,
								null);
				TextView serviceName = (TextView) item
						.findViewById(R.id.tv_service_name);
				serviceName.setText(service.getServiceName());
				serviceName.setTextColor(context.getResources().getColor(
						R.color.service_itme0));
				serviceName
						.setBackgroundResource(R.drawable.service_item_bg0_shape);

				// Each tag captures its own service, so tapping it adds exactly that service to
				// the selection.
				serviceName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addService(service);
					}
				});

				hotLayout.addView(item);
			}
		} catch (Exception e) {
			// An exception stops the loop; tags added before it stay in the layout.
			e.printStackTrace();
		}
	}	

	private void addService(AllService service) {
		if (service != null) {
			// The first service sets both strings outright so neither starts with a separator.
			if (AbStrUtil.isEmpty(serviceIds)) {
				serviceIds = "" + service.getId();
				serviceNames = service.getServiceName();
				serviceView.setText(serviceNames);
			} else {
				// Wrapping both sides in commas matches whole ids only: for ",6,53," the check for
				// ",5," fails, so 5 is still added even though "53" contains it.
				if (("," + serviceIds + ",").indexOf("," + service.getId()
						+ ",") < 0) {
					serviceIds += "," + service.getId();
					serviceNames += " " + service.getServiceName();
					serviceView.setText(serviceNames);
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		String inputStr;

		switch (view.getId()) {

		// Both date fields open the same picker under request code 3, and its result fills both
		// fields together.
		case R.id.tv_release_date://选择日期
		case R.id.tv_end_date:
			Intent dIntent = new Intent(context,SelectDateTime2Activity.class);
			dIntent.putExtra("from", "broadcast");
			startActivityForResult(dIntent, 3);
			break;			
		case R.id.ibtn_search_map:
			Intent sIntent=new Intent(context,ShareLocActivity.class);
			ServiceArea currArea = AreaMgr.getInstance().getCurrArea(context);
			// Falls back to the default city code when no current area is known.
			String cityCode = currArea == null ? MyConstant.DEFAULT_CITY_CODE : currArea.getCode();
			double[] lonLat = AreaMgr.getInstance().getLotLat(context);
			
			sIntent.putExtra("cityCode", cityCode);
			// Index 0 is sent as longitude and index 1 as latitude; the result comes back under
			// request code 4.
			sIntent.putExtra("lon", lonLat[0]);
			sIntent.putExtra("lat", lonLat[1]);
			inputStr = addressEdit.getText().toString();
			sIntent.putExtra("key", AbStrUtil.isEmpty(inputStr) ? "" : inputStr);// 如果地址输入框中有输入，则把输入作为关键字搜索
			startActivityForResult(sIntent, 4);
			break;			
		case R.id.tv_dress_code_1:
			// Each dress-code tag appends its text plus a comma to the remark, and the text
			// watcher then updates the remaining count.
			explainEdit.append(getResources().getString(R.string.dress_code_1)+",");
			break;	
		case R.id.tv_dress_code_2:
			inputStr = explainEdit.getText().toString();
			explainEdit.append(getResources().getString(R.string.dress_code_2)+",");
			break;	
		case R.id.tv_dress_code_3:
			inputStr = explainEdit.getText().toString();
			explainEdit.append(getResources().getString(R.string.dress_code_3)+",");
			break;	
		case R.id.tv_dress_code_4:
			inputStr = explainEdit.getText().toString();
			explainEdit.append(getResources().getString(R.string.dress_code_4)+",");
			break;				
		// Checks run in order (services, start, end, address), and the first failure shows a toast
		// and sends nothing. Submit uses serviceIds, not the displayed service text.
		case R.id.layout_release: // 发布需求
			String serviceNameStr = serviceView.getText().toString();
			String releaseDateStr = releaseDateView.getText().toString();
			String endDateStr = endDateView.getText().toString();
			String addressStr = addressEdit.getText().toString();
			
			if (AbStrUtil.isEmpty(serviceIds)) {
				AbToastUtil.showToast(context, "请选择服务分类");

			} else if ("".equals(releaseDateStr)) {
				AbToastUtil.showToast(context, "请选择日期");
			}else if ("".equals(endDateStr)) {
				AbToastUtil.showToast(context, "请选择时间");
			} else if ("".equals(addressStr)) {
				AbToastUtil.showToast(context, "请输入地址");
				addressEdit.setFocusable(true);// 让他得到焦点
				break;
			} else {
				this.submitRequirement();
			}
			break;
		case R.id.ibtn_back: // 返回
			this.finish();
			break;
		case R.id.ibtn_menu:
			Intent ruleIntent=new Intent(context,ShowWebActivity.class);
			ruleIntent.putExtra("title", "广播需求规则");
			ruleIntent.putExtra("webUrl", "http://www.rules-host.example/business_rules_02.html");
			startActivity(ruleIntent);
			break;
		case R.id.btn_class:		
		case R.id.tv_service://选择服务分类
			// Passes the current id string along; a result under request code 1 replaces both the
			// ids and the names.
			Intent qzIntent = new Intent(context, SelectService2Activity.class);
			qzIntent.putExtra("serviceIds", serviceIds);
			startActivityForResult(qzIntent, 1);

			break;
		default:
			break;
		}
	}

	//按类别组装服务列表json
	private String buildServicesJson(){
		/*
		[{pid=1, sid=[]},
		{pid=2, sid=[2, 3, 4, 5, 6]},
		{pid=7, sid=[32, 33, 34, 35, 53, 54, 55, 56, 5, 36, 94, 245]},
		{pid=8, sid=[37, 38, 95]},
		{pid=10, sid=[41, 78, 233]}]
		*/
		String json="";
		// With no selection the result is an empty string, not an empty JSON array.
		if(AbStrUtil.isEmpty(serviceIds)){
			return json;
		}else{			
			AllService tempService;
			HashMap<Integer,ArrayList<Integer>> servicesHashMap=new HashMap<Integer,ArrayList<Integer>>();
			ArrayList<Integer> tempSidArryList=null;
			
			String serviceIdArry[] = serviceIds.split(",");			
			for (String serviceIdStr : serviceIdArry) {
				Integer serviceId = MyStrUtil.toInteger(serviceIdStr);
				tempService = ServiceMgr.getInstance().getServiceById(context, serviceId);
				// A level-1 service registers its own id as a key without adding itself, so it can
				// appear with an empty sid list. Other services are added under their parent id.
				// If 7 is level 1 and 53 and 55 have parent 7, then "7,53,55" gives one entry, pid
				// 7 with sid [53, 55].
				if(tempService.getLevel()==1){
					tempSidArryList=servicesHashMap.get(tempService.getId());//父类的时候用id作为key
					if(null==tempSidArryList){
						tempSidArryList=new ArrayList<Integer>();
						servicesHashMap.put(tempService.getId(), tempSidArryList);
					}					
				}else{
					tempSidArryList=servicesHashMap.get(tempService.getPid());//子类的时候用pid作为key
					if(null==tempSidArryList){
						tempSidArryList=new ArrayList<Integer>();
						servicesHashMap.put(tempService.getPid(), tempSidArryList);
					}
					tempSidArryList.add(tempService.getId());
				}							
			}

			// Entries follow HashMap order, so the array order need not match the order of
			// selection.
			if(servicesHashMap.size()>0){
				Iterator<Entry<Integer, ArrayList<Integer>>> entries = servicesHashMap.entrySet().iterator();
				ArrayList<HashMap<String, Object>> servicesList=new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> servicesMap=null;
				while (entries.hasNext()) {
					Entry<Integer, ArrayList<Integer>> entry = entries.next();
					servicesMap=new  HashMap<String, Object>();
					servicesMap.put("pid", entry.getKey());
					servicesMap.put("sid", entry.getValue());
					
					servicesList.add(servicesMap);
				}
				// Produces an array of objects, each with a pid number and a sid list, as in the
				// sample above.
				json=JSON.toJSONString(servicesList);				
			}			
		}
		
		return json;
	}
	
	//提交广播需求
	private void submitRequirement(){
		MSendRequirementReq sEvent = new MSendRequirementReq();
		// Needs a logged-in user, because the token is read from app.getLoginUser().
		sEvent.setToken(app.getLoginUser().getToken());
		sEvent.setCityId(AreaMgr.getInstance().getCurrCityId(context));
		// The province is the current area's parent id, or 2 when no current area is set.
		sEvent.setProviceId(AreaMgr.getInstance().getCurrArea(context)==null?2:AreaMgr.getInstance().getCurrArea(context).getParendId());
		
		// Adds seconds, so "09:00" becomes "09:00:00". If no time was picked, the null field is
		// sent with ":00" appended.
		sEvent.setStartDate(startDateTime+":00");
		sEvent.setEndDate(endDateTime+":00");
		sEvent.setAddress(addressEdit.getText().toString());
		sEvent.setRemarks(explainEdit.getText().toString());
		sEvent.setSex(sex);
		sEvent.setHourLength(hourLength);
		sEvent.setApplyType("1");//（广播）
		sEvent.setServices(this.buildServicesJson());
		// The title is whatever the service field currently shows, i.e. the space-joined names.
		sEvent.setTitle(serviceView.getText().toString());

		// call service
		OkHttpUtils.post().url(MyConstant.SERVER_URL)
				.addParams("data", MsgEncodeUtil.msgObjEncode(sEvent)).build()
				.execute(new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// Transport failures get only a dialog; the form keeps its input so the
						// user can retry.
						new SweetAlertDialog(activity,
								SweetAlertDialog.ERROR_TYPE)
								.setTitleText("").setContentText("需求发布失败，请确保连接网络。").show();
					}

					public void handleResponse(String response, int id) {
						// An empty body is treated as a server fault and nothing is decoded.
						if (AbStrUtil.isEmpty(response)) {// 服务端没数据时
							new SweetAlertDialog(activity,
									SweetAlertDialog.ERROR_TYPE)
									.setTitleText("").setContentText("服务请求异常，请确稍后再试。")
									.show();
							return;
						}

						try {
							MUpdateMemberInfoRes decreRes = MsgEncodeUtil
									.msgObjDecode(response,
											MUpdateMemberInfoRes.class);
							// When the token check fails the handler stops here and shows no
							// dialog of its own.
							if (!UserTokenCheck.check(activity,
									decreRes.getRetCode())) {
								return;
							}

							// A non-zero retCode shows the server's message and keeps the form
							// open. Zero shows success, and its close button finishes this
							// activity.
							if (decreRes.getRetCode() != 0) {
								new SweetAlertDialog(activity,
										SweetAlertDialog.ERROR_TYPE)
										.setTitleText("")
										.setContentText(decreRes.getRetMsg())
										.show();
							} else {
								new SweetAlertDialog(activity,
										SweetAlertDialog.SUCCESS_TYPE)
										.setTitleText("")
										.setContentText("需求发布成功,请等待助理响应...")
										.setConfirmText("关闭")
										.setConfirmClickListener(
												new SweetAlertDialog.OnSweetClickListener() {
													@Override
													public void onClick(
															SweetAlertDialog sweetAlertDialog) {
														activity.finish();
													}
												}).show();
							}
						} catch (Exception e) {
							// Decode failures and any other exception while handling the reply
							// fall back to the generic error dialog.
							new SweetAlertDialog(activity,
									SweetAlertDialog.ERROR_TYPE)
									.setTitleText("")
									.setContentText("服务请求异常，请确稍后再试。")
									.show();
						}
					}
				});		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			// The service picker is accepted only with RESULT_OK and a data intent; otherwise the
			// current selection stays.
			if (resultCode == RESULT_OK && null != data) {
				serviceIds = data.getStringExtra("serviceIds");
				serviceNames = data.getStringExtra("serviceNames");
				serviceView.setText(serviceNames);				
			}
			break;
		case 3:
			// The date picker signals success with result code 4 rather than RESULT_OK.
			if(resultCode==4 && null!=data){
				selectDay=data.getStringExtra("selectDay");
				// Defaults are a 3-hour length and hour 0 when the extras are missing.
				hourLength=data.getIntExtra("selectHourLength", 3);
				hourStart=data.getIntExtra("selectHourStart", 0);
				startDateTime=selectDay+" ";
				// Zero-pads single-digit hours: 9 gives " 09:00" and 14 gives " 14:00".
				if(hourStart<10)
					startDateTime+="0"+hourStart+":00";
				else
					startDateTime+=hourStart+":00";				
				// The end is the start shifted by hourLength hours, e.g. a 09:00 start with length
				// 3 gives 12:00.
				endDateTime=AbDateUtil.getStringByOffset(startDateTime,"yyyy-MM-dd HH:mm",Calendar.HOUR_OF_DAY, hourLength);
				releaseDateView.setText(startDateTime);
				endDateView.setText(endDateTime);
			}
			break;
		case 4:	
			if(resultCode==RESULT_OK && null!=data){				
				String title = data.getStringExtra("title");// 搜索的关键词
				// Only a non-empty title replaces the address, so cancelling the search keeps what
				// was typed.
				if (!AbStrUtil.isEmpty(title))
					addressEdit.setText(title);
			}			
			break;			
		}
	}	
}
