/*
 * Lets the user pick a bar table from a seat-plan picture, or from a separate list screen, and a
 * booking date, then passes the choice on. When the screen is resumed, a background thread
 * downloads the seat-plan image and hands it to the handler. The handler then fetches that date's
 * booking list and draws a free or taken marker on the plan for each table. Taps on the plan are
 * mapped back to image coordinates and checked against each table's touch rectangle. Which tables
 * can be picked depends on spinnerTableType and sourceFrom. On submit, the choice either opens the
 * wine screen or is returned as an activity result.
 */
package com.selrano.paizhuli.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtTableInfo;
import com.selrano.paizhuli.net.msg.GetBookTableListRes;
import com.selrano.paizhuli.net.msg.GetTableBookListReq;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.overtag.OverTagPoint;
import com.selrano.paizhuli.view.overtag.PinchImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * 酒吧选择桌台
 * 
 */
public class BsSelectTableActivity extends AbBaseActivity implements
		View.OnClickListener {

	/** Activity */
	private AppCompatActivity activity;
	/** Context */
	private Context context;
	/** 全局变量 */
	private MyApplication app;
	/** 消息处理 */
	private Handler uiHandler;
	/** 标题 */
	private TextView titleView;
	/** 后退 */
	private ImageButton backButton;
	/** 桌台图 */
	PinchImageView pinchImageView;
	// 日期、桌台号、最低消费说明
	private TextView dateView, tableView, minChargeView;
	private Button selectTableButton, submitButton;

	// 时间设置滚轮弹窗
	private TimeSelector dateSelector;
	// 桌台号， 桌台名，类型，日期, 消费说明
	private String tableId, tableName, tableType, bookDay, minChargeNote;// bookDay格式：yyyy-MM-dd
	// 最低消费
	private Double minCharge;
	// bookStatus:台位被预定状态
	private String sourceFrom = "start", bookStatus = "0";

	// 密度
	float density;
	// 闲忙状态
	private boolean busy = false;

	private String seatPlanName = "";

	/**
	 * Touch rectangles and marker positions, rebuilt on each booking-list load; index i matches
	 * index i of tableInfos, and the tap handler relies on that.
	 */
	ArrayList<OverTagPoint> overTagPoints = null;
	/**
	 * Booking list from the last successful response; a tap reads the table at the same index as
	 * the hit rectangle.
	 */
	List<FrtTableInfo> tableInfos = null;

	/**
	 * Mutable copy of the downloaded seat plan; markers are drawn straight onto it, so they stay
	 * on it across reloads.
	 */
	Bitmap seatPlanBitmap = null;
	public String spinnerTableType = "1"; // 2：即时出品

	/**
	 * Runs two steps in order. Message 0 carries the decoded plan and starts the booking-list
	 * request. Message 1 carries that list and draws the markers, so markers appear only after
	 * both steps succeed.
	 */
	public Handler handler = new Handler() {
		// 重写handlerMessage方法,根据msg中what的值判断是否执行后续操作
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					seatPlanBitmap = (Bitmap) msg.obj;
					loadBookTableList();
					break;
				case 1:
					// Cleared before the new list is read so that indices stay aligned with
					// tableInfos.
					if ( overTagPoints!= null ) {
						overTagPoints.clear();
					}
					tableInfos = (List<FrtTableInfo>) msg.obj;
					// Without a plan there is nothing to draw on, but tableInfos is still kept.
					if (seatPlanBitmap == null) {
						break;
					}
					Bitmap dotbitmap = seatPlanBitmap;
					Bitmap yesBitmap = loadScaledBitmap(R.mipmap.select_yes);
					Bitmap noBitmap = loadScaledBitmap(R.mipmap.select_no);
					// A Canvas needs a mutable bitmap, which is why loadSeatPlanImage copies the
					// decoded image with the mutable flag set.
					Canvas cas = new Canvas(dotbitmap);
					for (FrtTableInfo frtTableInfo : tableInfos) {
						String touchReg = frtTableInfo.getTouchRegion();
						// touchRegion holds four comma-separated integers: left, top, right,
						// bottom. For example, "10, 20, 60, 70" makes a hit box of 10<x<60 and
						// 20<y<70 in image pixels.
						String[] regs = touchReg.split(",");
						int lx = Integer.valueOf(regs[0].trim());
						int ty = Integer.valueOf(regs[1].trim());
						int x = Integer.valueOf(regs[2].trim());
						int y = Integer.valueOf(regs[3].trim());
						String mark = frtTableInfo.getMarkPoint();
						// markPoint holds "x,y" as decimals, which are cut down to ints.
						// "100.7,50.2" draws the marker with its corner at (90, 30) after the
						// −10/−20 offset.
						String[] marks = mark.split(",");
						double drawx = Double.valueOf(marks[0].trim());
						double drawy = Double.valueOf(marks[1].trim());
						OverTagPoint otp = new OverTagPoint(lx, ty, x, y,
								(int) drawx, (int) drawy);
						overTagPoints.add(otp);
						Bitmap tmpBm = noBitmap;
						// Status 1, 2 or 3 gets the "no" marker; any other value, including null,
						// gets the "yes" marker.
						if (!"1".equals(frtTableInfo.getBookStatus()) && !"2".equals(frtTableInfo.getBookStatus()) && !"3".equals(frtTableInfo.getBookStatus())) {
							tmpBm = yesBitmap;
						}
						cas.drawBitmap(tmpBm, otp.getDrawx() - 10, otp.getDrawy() - 20,null);
					}
					pinchImageView.setImageBitmap(dotbitmap);
					break;
				default:
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar color can only be set from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(getResources().getColor(
					R.color.busiColorPrimary));
		}
		setContentView(R.layout.busi_select_table_activity);
		// 密度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		activity = this;
		context = this;
		app = (MyApplication) getApplication();
		uiHandler = new Handler();

		// An exception here falls back to the not-booked status. Extras that are simply absent
		// come back as null, so sourceFrom and spinnerTableType may be null afterwards.
		try {
			tableId = getIntent().getStringExtra("tableId");
			tableName = getIntent().getStringExtra("tableName");
			bookDay = getIntent().getStringExtra("bookDay");
			tableType = getIntent().getStringExtra("tableType");
			// The extra key is spelled "minChange" throughout this screen, for both reading and
			// writing, and defaults to 0.
			minCharge = getIntent().getDoubleExtra("minChange", 0.00);
			sourceFrom = getIntent().getStringExtra("sourceFrom");
			bookStatus = getIntent().getStringExtra("bookStatus");
			spinnerTableType = getIntent().getStringExtra("spinnerTableType");
		} catch (Exception e) {
			bookStatus = "0";
		}
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*** 加载座位图 ***/
		loadSeatPlanImage();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_top_title);
		pinchImageView = (PinchImageView) findViewById(R.id.overSurfaceView);

		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setOnClickListener(this);

		selectTableButton = (Button) findViewById(R.id.btn_select_table);
		selectTableButton.setOnClickListener(this);

		dateView = (TextView) findViewById(R.id.tv_select_date);
		dateView.setOnClickListener(this);
		tableView = (TextView) findViewById(R.id.tv_table_no);
		minChargeView = (TextView) findViewById(R.id.tv_minChange);
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

		// 时间滚轮初始化
		dateSelector = new TimeSelector(activity,
				new TimeSelector.ResultHandler() {
					@Override
					public void handle(String time) {
						bookDay = time;
						dateView.setText(time);
						if (!"选择桌台".equals(tableView.getText().toString()))
							loadBookTableList();
					}
				}, AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm"),
						AbDateUtil.getCurrentDateByOffset("yyyy-MM-dd HH:mm",
								Calendar.DATE, 6));
		dateSelector.setMode(TimeSelector.MODE.YMD);
		dateSelector.setIsLoop(true);
		dateSelector.setTitle("选择日期");

		pinchImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns the screen tap into seat-plan pixel coordinates by undoing the view's
				// translate and scale. With transX=100, scaleX=2 and a tap at x=300, calX is
				// (300−100)/2 = 100. Y is divided by the X scale, so uniform scaling is assumed.
				Matrix m = pinchImageView.getCurrentImageMatrix(new Matrix());
				float[] values = new float[9];
				m.getValues(values);

				float scaleX = values[Matrix.MSCALE_X];
				float transX = values[Matrix.MTRANS_X];
				float transY = values[Matrix.MTRANS_Y];

				// The tap position is read from static fields on PinchImageView, not from the
				// click event.
				float x = PinchImageView.x, y = PinchImageView.y;
				float calX = (x - transX) * (1 / scaleX);
				float calY = (y - transY) * (1 / scaleX);

				String info = "matrix -> " + m + "\nreal axis -> x:" + calX
						+ "  y:" + calY;
				// Taps do nothing until both lists have loaded.
				if (overTagPoints != null && overTagPoints.size() > 0 && tableInfos != null && tableInfos.size() > 0) {
					for (int i = 0; i < overTagPoints.size(); i++) {
						OverTagPoint otp = overTagPoints.get(i);
						// 点击位置落在某个座位上，拿到该桌的详细信息
						int lx = otp.getLeftx(), x2 = otp.getRightx(), ty = otp.getLefty(), y2 = otp.getRighty();
						// The bounds are strict, so a tap exactly on an edge misses. The loop does
						// not stop at the first hit, so overlapping rectangles each apply their
						// result and the last one sets the final selection.
						if (calX > lx && calX < x2 && calY > ty && calY < y2) {
							FrtTableInfo tableInfo = tableInfos.get(i);
							// 即时出品只能送至已被预订的桌台（bookStatus不为0）
							if ( spinnerTableType!= null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")){
								if (!"0".equals(tableInfo.getBookStatus())) {
									tableView.setText(tableInfos.get(i).getName());
									tableId = tableInfo.getId() + "";
									tableName = tableInfo.getName();
									minCharge = tableInfo.getMinCharge();
									tableType = tableInfo.getTableType().getName();
									minChargeNote = "说明：该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
									minChargeNote = minChargeNote.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
									minChargeView.setText("说明：即时出品");
								} else {
									Toast.makeText(activity,"只能送至已被预订桌台", Toast.LENGTH_SHORT).show();
								}
							}
							else {
								// 酒吧取酒
								if ("FetchWine".equals(sourceFrom)) {
									if ("2".equals(tableInfo.getBookStatus()) || "3".equals(tableInfo.getBookStatus())) {
										tableView.setText(tableInfos.get(i).getName());
										tableId = tableInfo.getId() + "";
										tableName = tableInfo.getName();
										minCharge = tableInfo.getMinCharge();
										tableType = tableInfo.getTableType().getName();
										minChargeNote = "说明：该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
										minChargeNote = minChargeNote.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
										if (minCharge > 0)
											minChargeView.setText(Html.fromHtml(minChargeNote));
										else
											minChargeView.setText("说明：该桌台没有最低消费。");
									} else {
										Toast.makeText(activity,tableInfos.get(i).getName() + "桌台不能被取酒", Toast.LENGTH_SHORT).show();
									}
								} else {
									// 酒吧点酒只能选择未被预订的桌台（bookStatus为0）
									if ("0".equals(tableInfo.getBookStatus())) {
										tableView.setText(tableInfos.get(i).getName());
										tableId = tableInfo.getId() + "";
										tableName = tableInfo.getName();
										minCharge = tableInfo.getMinCharge();
										tableType = tableInfo.getTableType().getName();
										minChargeNote = "说明：该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
										minChargeNote = minChargeNote.replace("xxx", ToolsUtil.doubleTrans2(minCharge));
										if (minCharge > 0)
											minChargeView.setText(Html.fromHtml(minChargeNote));
										else
											minChargeView.setText("说明：该桌台没有最低消费。");
									} else {
										Toast.makeText(activity, tableInfos.get(i).getName() + "桌台已被预订", Toast.LENGTH_SHORT).show();
									}
								}
							}
				      }
					}
				}
			}
		});
	}

	private void initData() {
		// 加载本店座位布局名
		seatPlanName = AbSharedUtil.getString(context,"bs_current_shop_seat_plan", "");
		// Sets the table label and the minimum-charge text from the values passed in.
		// Instant-delivery mode always shows its own label, whatever the charge.
		if (tableId != null && !"".equals(tableId)) {
			if (tableType == null) {
				tableView.setText(tableName);
			} else {
				if ("".equals(tableName)) {
					tableView.setText("选择桌台");
				} else {
					tableView.setText(tableType + "-" + tableName);
				}
				tableView.setText(tableType + "-" + tableName);
			}
			minChargeNote = "说明：该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
			minChargeNote = minChargeNote.replace("xxx",
					ToolsUtil.doubleTrans2(minCharge));

			if ( spinnerTableType!= null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")){
				minChargeView.setText("说明：即时出品");
			} else {
				// minCharge is never null here, because getDoubleExtra defaults to 0.
				if (minCharge > 0) {
					minChargeView.setText(Html.fromHtml(minChargeNote));
				} else {
					minChargeView.setText("说明：该桌台没有最低消费。");
				}
			}
		} else {
			tableView.setText("选择桌台");
			minChargeView.setText("说明：该桌台没有最低消费。");
		}

		if (bookDay == null || "".equals(bookDay)) {
			// Defaults the booking day to today in yyyy-MM-dd form, the same form sent in the
			// booking-list request.
			bookDay = AbDateUtil.getCurrentDate("yyyy-MM-dd");
		}

		dateView.setText(bookDay);
		// Must exist before handler message 1 runs, because that handler adds to it without a null
		// check.
		overTagPoints = new ArrayList<OverTagPoint>();
	}

	/**
	 * 单击事件监听器
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back: {
			finish();

			break;
		}
		case R.id.btn_select_table: {

			// Opens the list-based picker with request code 1. Its answer is handled in
			// onActivityResult.
			Intent intent = new Intent(activity,BusiSelectTableListActivity.class);
			intent.putExtra("tableId", tableId);
			intent.putExtra("bookDay", bookDay);
			intent.putExtra("tableStatus", bookStatus == null ? "0": bookStatus);
			intent.putExtra("spinnerTableType", spinnerTableType == null ? "": spinnerTableType);
			intent.putExtra("busiType", "bar");// bar表示酒吧

			startActivityForResult(intent, 1);

			break;
		}
		case R.id.tv_select_date: {
			dateSelector.show();
			break;
		}
		case R.id.btn_submit: {
			submitSelection(tableId, bookDay);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Checks the date first, then the table, and shows a warning dialog for the first one missing.
	 * Otherwise it routes by sourceFrom. Empty or null opens the wine screen. "Cart" returns the
	 * choice to the caller. Any other value returns it along with the shared cart map. All three
	 * routes then finish this screen.
	 */
	private void submitSelection(String tableId, String bookDay) {
		if (AbStrUtil.isEmpty(bookDay)) {
			SweetAlertDialog sd = new SweetAlertDialog(activity,
					SweetAlertDialog.WARNING_TYPE);
			sd.setTitleText("温馨提示").setContentText("您还没有选预订日期。").show();
		} else if (AbStrUtil.isEmpty(tableId)) {
			SweetAlertDialog sd = new SweetAlertDialog(activity,
					SweetAlertDialog.WARNING_TYPE);
			sd.setTitleText("温馨提示").setContentText("您还没有选择桌台。").show();
		} else {
			// A null sourceFrom reaches the null check because "".equals(null) is false.
			if ("".equals(sourceFrom) || sourceFrom == null) {
				Intent intent = new Intent(activity, BusiFuncWineActivity.class);
				intent.putExtra("tableId", tableId);
				intent.putExtra("tableName", tableName);
				intent.putExtra("tableType", tableType);
				intent.putExtra("bookDay", bookDay);
				intent.putExtra("minChange", minCharge);
				intent.putExtra("tableStatus", bookStatus == null ? "0"	: bookStatus);
				intent.putExtra("spinnerTableType", spinnerTableType == null ? ""	: spinnerTableType);
				startActivity(intent);
			} else {
				if ("Cart".equals(sourceFrom)) {
					Intent intent = new Intent(activity,BusiShoppingCartActivity.class);
					intent.putExtra("tableId", tableId);
					intent.putExtra("tableName", tableName);
					intent.putExtra("tableType", tableType);
					intent.putExtra("bookDay", bookDay);
					intent.putExtra("minChange", minCharge);
					intent.putExtra("tableStatus", bookStatus == null ? "0"	: bookStatus);
					intent.putExtra("spinnerTableType", spinnerTableType == null ? ""	: spinnerTableType);
					setResult(RESULT_OK, intent);
				} else {
					Intent intent = new Intent();
					// Sends the static cart map held by BusiFuncWineActivity, whatever it holds at
					// this moment.
					intent.putExtra("cartList", BusiFuncWineActivity.cartMap);
					intent.putExtra("tableId", tableId);
					intent.putExtra("tableName", tableName);
					intent.putExtra("tableType", tableType);
					intent.putExtra("bookDay", bookDay);
					intent.putExtra("minChange", minCharge);
					intent.putExtra("tableStatus", bookStatus == null ? "0"	: bookStatus);
					intent.putExtra("spinnerTableType", spinnerTableType == null ? ""	: spinnerTableType);
					setResult(RESULT_OK, intent);
				}

			}
			finish();
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 获取选择桌台的返回
		case 1:
			// Only request code 1 is handled. A cancelled result or missing data leaves the
			// current selection unchanged.
			if (resultCode == RESULT_OK){
				if (data != null) {
					tableId = data.getStringExtra("tableId");
					tableName = data.getStringExtra("tableName");
					tableType = data.getStringExtra("tableType");
					if (tableType == null) {
						tableView.setText(tableName);
					} else {
						tableView.setText(tableType + "-" + tableName);
					}
					minCharge = data.getDoubleExtra("minChange", 0.00);
					minChargeNote = "说明：该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
					minChargeNote = minChargeNote.replace("xxx",ToolsUtil.doubleTrans2(minCharge));

					// Unlike initData, this path does not clear bookStatus, so the status passed
					// on submit stays as it was received.
					if (spinnerTableType!= null && spinnerTableType.length() > 0 && spinnerTableType.equals("2") ) {
						minChargeView.setText("说明：即时出品。");
					} else {
						if (data.getDoubleExtra("minChange", 0.00) > 0)
							minChargeView.setText(Html.fromHtml(minChargeNote));
						else
							minChargeView.setText("说明：该桌台没有最低消费。");
					}
				}
			}
				break;
		}
	}

	/**
	 * Requests the booking list for the current shop, read from preferences with a default of 0,
	 * and for bookDay. A success code of 0 hands the list to the handler as message 1. Error codes
	 * show the server message, and decode failures show a generic toast.
	 */
	private void loadBookTableList() {
		GetTableBookListReq getBookTableListReq = new GetTableBookListReq();
		getBookTableListReq.setBusiId(AbSharedUtil.getInt(context,"bs_current_shop_id", 0));
		getBookTableListReq.setBookDay(bookDay); // 设置查询日期
		// 加载桌台预订列表
		OkHttpUtils
				.post()
				.url(MyConstant.SERVER_URL)
				.addParams("data",
						MsgEncodeUtil.msgObjEncode(getBookTableListReq))
				.build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定");
					}

					@Override
					public void onResponse(String response, int id) {
						handleBookTableResponse(response, id);
					}

					public void handleBookTableResponse(String response, int id) {
						if (AbStrUtil.isEmpty(response)) {
							AbToastUtil.showToast(context, "数据加载失败，请稍后再试");
						} else {
							try {
								GetBookTableListRes res = MsgEncodeUtil
										.msgObjDecode(response,
												GetBookTableListRes.class);
								if (res.getRetCode() == 0) {
									// This local variable hides the field. The field is set only
									// when the handler runs message 1.
									List<FrtTableInfo> tableInfos = res
											.getList();
									Message msg = handler.obtainMessage();
									msg.obj = tableInfos;
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									AbToastUtil.showToast(context,
											res.getRetMsg());
								}
							} catch (Exception e) {
								AbToastUtil.showToast(context, "数据加载失败，请稍后再试");
								Log.e("BsSelectTableActivity",
										"GetTableBookList error", e);
							}

						}
					}
				});
	}

	/**
	 * Network access runs off the main thread, and the result comes back through handler message
	 * 0. A failed HTTP status or an undecodable image ends quietly, with no plan and no booking
	 * request.
	 */
	private void loadSeatPlanImage() {
		/*** 异步加载座位图 ***/
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MyConstant.IMAGE_URL + seatPlanName;

				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder().get().url(url).build();
				try {
					Response responses = client.newCall(request).execute();
					if (responses.isSuccessful()) {
						Bitmap bitmap = BitmapFactory.decodeStream(responses
								.body().byteStream());
						if (bitmap == null) {
							return;
						}
						// Decoded bitmaps may be immutable, and the handler draws on this one with
						// a Canvas, so a mutable ARGB_8888 copy is sent instead.
						bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						Message msg = handler.obtainMessage();
						msg.obj = bitmap;
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Resizes a marker resource to 25×25 pixels whatever its source size. A 50×100 image scales by
	 * 0.5 and 0.25.
	 */
	private Bitmap loadScaledBitmap(int resId) {
		Bitmap tmp = BitmapFactory.decodeResource(getResources(), resId);
		int w = tmp.getWidth();
		int h = tmp.getHeight();
		Matrix mx = new Matrix();
		mx.postScale(25 / (float) w, 25 / (float) h);
		Bitmap resBitmap = Bitmap.createBitmap(tmp, 0, 0, w, h, mx, true);
		int rw = resBitmap.getWidth();
		int rh = resBitmap.getHeight();
		return resBitmap;
	}
}
