/*
 * Lets the user fill a cart from four tabbed goods fragments, tie the cart to a table and a
 * serving mode, and then open the shopping cart screen. The cart, goods list, user and preferences
 * sit in static fields, so fragments and other screens reach them through the class. The cart and
 * the chosen table are also kept as JSON in the default SharedPreferences. onCreate restores the
 * cart, then applyIntentTable takes the table from the launch extras or the stored copy and
 * repaints the header and totals, while onResume repaints from the stored table only. Table
 * pickers answer on request code 2, which stores the pick and reruns applyIntentTable.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.NullStringToEmptyAdapterFactory;
import com.selrano.paizhuli.adapter.ScrollViewPagerAdapter;
import com.selrano.paizhuli.fragment.BaseScrollFragment;
import com.selrano.paizhuli.fragment.BusiWineDrinksFragment;
import com.selrano.paizhuli.fragment.BusiWineItemFragment;
import com.selrano.paizhuli.fragment.BusiWinePackageFragment;
import com.selrano.paizhuli.fragment.BusiWineSnacksFragment;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.FrtPackageInfo;
import com.selrano.paizhuli.model.TableModel;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.util.ToolsUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.feezu.liuli.timeselector.TimeSelector;
import org.feezu.liuli.timeselector.Utils.DateUtil;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Handles clicks for every header button and label through the single onClick below.
 */
public class BusiFuncWineActivity extends AbBaseActivity implements View.OnClickListener {
	private ImageButton ibtnBack;
	/**
	 * instance and currentActivity point to the most recently created activity, which the static
	 * helpers and the popup colours depend on.
	 */
	public static BusiFuncWineActivity instance;
	/**
	 * Set in onCreate, or on demand by the static helpers from BusiInfoActivity.mContext when they
	 * run before any onCreate.
	 */
	public static SharedPreferences sharedPreferences;
	private Button btnSelectTable, btnSettlement;
	private LinearLayout layoutSelectedTable, layoutSelect, layoutSpinnerSelectedTable, layoutSelect1;
	private static Activity currentActivity;

	private TextView tvSpinnerSelect, tvCurrentSelectType, tvSelectedTable1, tvSelectedTableDate1, tvIsPromptly;
	/**
	 * Minimum spend of the table, read from extras with a default of 0 and passed on to pickers
	 * and the cart screen.
	 */
	public Double minChange;
	private Button btnSelectTable1, btnSelectTableNo;

	public TextView tvSelectTable, tvSelectDate;
	public TextView tvShoppingCart, tvWineNum, tvWineAmount;

	/**
	 * onCreate builds it with NullStringToEmptyAdapterFactory; helpers that run earlier fall back
	 * to a plain Gson without that factory.
	 */
	static Gson gson;
	private static Context appContext;

	/**
	 * 当前用户信息
	 */
	public static User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
		}
		setContentView(R.layout.busi_select_goods_activity);
		appContext = this;
		currentActivity = this;
		instance = this;
		app = (MyApplication) currentActivity.getApplication();
		// Must be set before getFrtGoodsInfo, because the cart storage key contains the user id;
		// with no user the stored cart is not loaded.
		mUser = app.getLoginUser();
		gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
		sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(appContext);
		progressDialog = new SweetAlertDialog(currentActivity, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		progressDialog.setTitleText("加载中...");
		progressDialog.setCancelable(false);
		// initViews has to run before applyIntentTable, which writes into the views it looks up.
		initViews();

		// The cart is restored first so that applyIntentTable counts the restored items in the
		// totals.
		getFrtGoodsInfo();

		applyIntentTable();

	}

	private MyApplication app;

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on each resume, since settlement can send the user to LoginActivity and come
		// back logged in.
		mUser = app.getLoginUser();
		// Repaints from the stored table rather than the intent, so a table saved by another
		// screen shows on return.
		refreshTableView();

	}

	/**
	 * Keyed by goods type followed by goods id as one string, e.g. type 2 and id 15 give "215"
	 * (see removeCartGoods); being static, it outlives this activity.
	 */
	public static HashMap<Object, FrtGoodsInfo> cartMap = new HashMap<Object, FrtGoodsInfo>();
	private SweetAlertDialog progressDialog;
	/**
	 * Goods list whose chosen flags drive bulk removal in removeCartGoods.
	 */
	public static List<FrtGoodsInfo> datas = new ArrayList<FrtGoodsInfo>();
	/**
	 * An empty id means no table is chosen, and settlement refuses to go on in that state.
	 */
	public String tableId = "";
	public String tableName = "";
	private TimeSelector timeSelector;

	/**
	 * 添加桌台
	 * 
	 * @param tab
	 */
	public static void AddTable(TableModel tab) {
		// Static helpers may run before onCreate, so preferences and Gson are created on demand.
		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}
		if (gson == null) {
			gson = new Gson();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Only a table with a non-empty id and name is written under "wineTablejson"; otherwise
		// nothing is committed and any earlier stored table stays.
		if (tab != null && tab != null && tab.getTableId() != null && tab.getTableName() != null
				&& tab.getTableId().length() > 0 && tab.getTableName().length() > 0) {
			String goodsjson = gson.toJson(tab);
			editor.putString("wineTablejson", goodsjson);
			editor.commit();
		}
	}

	/**
	 * Returns the table saved by AddTable, or null when none is stored.
	 */
	public static TableModel GetTable() {
		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}
		if (gson == null) {
			gson = new Gson();
		}
		String goodsjson = sharedPreferences.getString("wineTablejson", "");
		if (goodsjson != null && goodsjson.length() > 0) {
			return gson.fromJson(goodsjson, TableModel.class);
		}

		return null;
	}

	/**
	 * Deletes the stored table, then reads it back and logs the result as a check that the removal
	 * took effect.
	 */
	public static void removeLocationTable() {

		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.remove("wineTablejson");
		editor.commit();

		TableModel t = GetTable();
		if (t == null) {
			Log.e("TableModel", "null");
		} else {
			Log.e("TableModel", "----" + t.toString());
		}
	}

	/**
	 * 保存购物车
	 * 
	 * @param mContext
	 * @param mUser
	 */
	public static void AddFrtGoodsInfo(Context mContext, User mUser) {
		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}
		if (gson == null) {
			gson = new Gson();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The key is "<shop id>-<user id>", with the shop id defaulting to 0, so shop 7 and user
		// 42 give "7-42" and each user in each shop has a separate cart. An empty cart is saved as
		// an empty string, and with no user nothing is written.
		if (cartMap.size() > 0 && mUser != null) {
			String goodsjson = gson.toJson(cartMap);
			editor.putString(AbSharedUtil.getInt(mContext, "bs_current_shop_id", 0) + "-"
					+ String.valueOf(mUser.getId()), goodsjson);
		} else if (mUser != null) {
			editor.putString(
					AbSharedUtil.getInt(mContext, "bs_current_shop_id", 0) + "-" + String.valueOf(mUser.getId()), "");
		}
		editor.commit();

	}

	/**
	 * Reads the key that AddFrtGoodsInfo writes, taking the shop id through appContext.
	 */
	public void getFrtGoodsInfo() {
		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}
		if (gson == null) {
			gson = new Gson();
		}
		if (mUser != null) {
			String goodsjson = sharedPreferences.getString(
					AbSharedUtil.getInt(appContext, "bs_current_shop_id", 0) + "-" + String.valueOf(mUser.getId()), "");
			// An empty stored string leaves cartMap as it is, so items already in the static map
			// survive.
			if (goodsjson != null && goodsjson.length() > 0) {
				// The TypeToken keeps the generic map type so Gson rebuilds FrtGoodsInfo values
				// rather than plain maps.
				java.lang.reflect.Type type = new TypeToken<HashMap<Object, FrtGoodsInfo>>() {
				}.getType();
				cartMap = gson.fromJson(goodsjson, type);
			}
		}
	}

	/**
	 * Blanks only the stored cart for the current shop and user; the in-memory cartMap keeps its
	 * entries.
	 */
	public static void removeLocation() {

		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (mUser != null) {
			editor.putString(
					AbSharedUtil.getInt(appContext, "bs_current_shop_id", 0) + "-" + String.valueOf(mUser.getId()), "");
		}
		editor.commit();

	}

	public String tableType = "";// 桌台类型
	public String bookDate = "";// 预订日期
	/**
	 * Total quantity in cartMap, recomputed by applyIntentTable and refreshTableView.
	 */
	public Integer selectNum = 0;// 结算：选择的数量
	/**
	 * Sum of quantity times parsed sellPrice over cartMap.
	 */
	public double totalAmount = 0;// 结算：所有金额

	/**
	 * Paired with the mode: "0" goes with mode "1" and "1" with mode "2". It is sent to pickers
	 * and the cart as bookStatus.
	 */
	public String tableStatus = "0";
	/**
	 * Serving mode: "1" books a table, "2" sends goods to a table now. Null or missing values are
	 * read as "2".
	 */
	public String spinnerTableType = "2";// 下拉框的状态

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private ScrollableLayout scrollableLayout;
	private ScrollViewPagerAdapter pagerAdapter;

	private void initViews() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnBack.setOnClickListener(this);

		tvSelectTable = (TextView) findViewById(R.id.tv_selected_table);
		tvSelectTable.setOnClickListener(this);
		tvSelectDate = (TextView) findViewById(R.id.tv_selected_table_date);

		layoutSelectedTable = (LinearLayout) findViewById(R.id.layout_selected_table);

		layoutSelect = (LinearLayout) findViewById(R.id.layout_select);

		btnSelectTable = (Button) findViewById(R.id.btn_select_table);
		btnSelectTable.setOnClickListener(this);

		btnSettlement = (Button) findViewById(R.id.btn_settlement);
		btnSettlement.setOnClickListener(this);

		tvShoppingCart = (TextView) findViewById(R.id.tv_shopping_cart);
		tvShoppingCart.setOnClickListener(this);
		tvWineNum = (TextView) findViewById(R.id.tv_wine_num);
		tvWineAmount = (TextView) findViewById(R.id.tv_wine_amount);

		layoutSpinnerSelectedTable = (LinearLayout) findViewById(R.id.layout_spinner_selected_table);
		tvSpinnerSelect = (TextView) findViewById(R.id.tv_spinner_select);
		tvSpinnerSelect.setOnClickListener(this);
		tvCurrentSelectType = (TextView) findViewById(R.id.tv_current_select_type);
		tvCurrentSelectType.setOnClickListener(this);
		layoutSelect1 = (LinearLayout) findViewById(R.id.layout_select_1);
		tvSelectedTable1 = (TextView) findViewById(R.id.tv_selected_table_1);
		tvSelectedTableDate1 = (TextView) findViewById(R.id.tv_selected_table_date_1);
		tvSelectedTableDate1.setOnClickListener(this);
		tvIsPromptly = (TextView) findViewById(R.id.tv_is_promptly);
		// The date picker spans now to ten years ahead; its handler stores the returned text as
		// bookDate and shows it in the date label.
		timeSelector = new TimeSelector(BusiFuncWineActivity.this, new TimeSelector.ResultHandler() {
			@Override
			public void handle(String time) {
				bookDate = time;
				tvSelectedTableDate1.setText(time);
			}
		}, AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm"), AbDateUtil.getCurrentDateByOffset("yyyy-MM-dd HH:mm", Calendar.YEAR, 10));
		timeSelector.setMode(TimeSelector.MODE.YMD);
		timeSelector.setIsLoop(true);
		timeSelector.setTitle("选择日期");

		btnSelectTable1 = (Button) findViewById(R.id.btn_select_table_1);
		btnSelectTable1.setOnClickListener(this);
		btnSelectTableNo = (Button) findViewById(R.id.btn_select_table_no);
		btnSelectTableNo.setOnClickListener(this);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.tabPagerView);
		scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
		// Tab order follows the list built by createFragments.
		pagerAdapter = new ScrollViewPagerAdapter(getSupportFragmentManager(), getResources(), createFragments());

		viewPager.setAdapter(pagerAdapter);
		// With four pages, a limit of 4 keeps every fragment alive when the user switches tabs.
		viewPager.setOffscreenPageLimit(4);
		tabLayout.setupWithViewPager(viewPager);

		// The scrollable header asks the adapter whether the fragment on the current page can
		// scroll in that direction.
		scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				return pagerAdapter.canScrollVertically(viewPager.getCurrentItem(), direction);
			}
		});

	}

	/**
	 * Last resolved table; applyIntentTable can read its status before reassigning it.
	 */
	TableModel selectedTable = null;

	/**
	 * 获取上一界面传来的桌台信息
	 */
	private void applyIntentTable() {
		try {
			// Each extra replaces its field even when absent, so missing extras leave tableId,
			// tableName, bookDate and tableType null.
			tableId = getIntent().getStringExtra("tableId");
			tableName = getIntent().getStringExtra("tableName");
			bookDate = getIntent().getStringExtra("bookDay");
			tableType = getIntent().getStringExtra("tableType");
			minChange = getIntent().getDoubleExtra("minChange", 0);
			spinnerTableType = getIntent().getStringExtra("spinnerTableType") == null ? "2" : getIntent().getStringExtra(
					"spinnerTableType");
			// Mode maps to status "1" to "0" and "2" to "1"; any other mode takes the status of
			// selectedTable as left by an earlier call.
			if ("1".equals(spinnerTableType)) {
				tableStatus = "0";
			} else if ("2".equals(spinnerTableType)) {
				tableStatus = "1";
			} else {
				tableStatus = selectedTable.getTableStatus();
			}

			// Without a table in the extras, the stored table is used, and if none is stored the
			// fields stay null. With one, it is built and stored so that onResume and later
			// launches see it.
			if (tableId == null || tableName == null) {
				selectedTable = GetTable();
				if (selectedTable != null) {
					tableId = selectedTable.getTableId();
					tableName = selectedTable.getTableName();
					tableType = selectedTable.getTableType();
					bookDate = selectedTable.getBookDay();
					minChange = selectedTable.getMinChange();
					spinnerTableType = selectedTable.getSpinnerTableType() == null ? "2" : selectedTable
							.getSpinnerTableType();
					if ("1".equals(spinnerTableType)) {
						tableStatus = "0";
					} else if ("2".equals(spinnerTableType)) {
						tableStatus = "1";
					} else {
						tableStatus = selectedTable.getTableStatus();
					}
				}
			} else {
				selectedTable = new TableModel(tableId, tableName, tableType, minChange, bookDate, tableStatus,
						spinnerTableType, "", "");
				AddTable(selectedTable);
			}
		} catch (Exception e) {
			// Any exception in the block above lands here, and the same choice between stored
			// table and extras is made with whatever fields were already set.
			if (tableId == null || tableName == null) {
				selectedTable = GetTable();
				if (selectedTable != null) {
					tableId = selectedTable.getTableId();
					tableName = selectedTable.getTableName();
					tableType = selectedTable.getTableType();
					bookDate = selectedTable.getBookDay();
					minChange = selectedTable.getMinChange();
					spinnerTableType = selectedTable.getSpinnerTableType() == null ? "2" : selectedTable
							.getSpinnerTableType();
					if ("1".equals(spinnerTableType)) {
						tableStatus = "0";
					} else if ("2".equals(spinnerTableType)) {
						tableStatus = "1";
					} else {
						tableStatus = selectedTable.getTableStatus();
					}
				}
			} else {
				selectedTable = new TableModel(tableId, tableName, tableType, minChange, bookDate, tableStatus,
						spinnerTableType, "", "");
				AddTable(selectedTable);
			}
		}

		// The spinner layout is shown and layoutSelect1 is hidden every time this runs.
		layoutSelect1.setVisibility(View.GONE);
		layoutSpinnerSelectedTable.setVisibility(View.VISIBLE);

		// Without a type the name is still set but hidden; with one the label reads "type-name".
		if (tableType == null) {
			tvSelectedTable1.setText(tableName);
			tvSelectedTable1.setVisibility(View.INVISIBLE);
		} else {
			tvSelectedTable1.setText(tableType + "-" + tableName);
			tvSelectedTable1.setVisibility(View.VISIBLE);
		}
		// With no date, the booking prompt is shown when there is no table. When there is a table,
		// today's date in yyyy-MM-dd is shown and becomes bookDate.
		if (!"".equals(bookDate) && bookDate != null) {// 显示预定日期
			tvSelectedTableDate1.setText(bookDate);
		} else {
			if (AbStrUtil.isEmpty(tableId)) {
				tvSelectedTableDate1.setText("预订桌台下单");
			} else {
				// Writing today's date back means settlement's date check passes for a chosen
				// table.
				String current_date = DateUtil.format(new Date(), "yyyy-MM-dd");
				tvSelectedTableDate1.setText(current_date);
				bookDate = current_date;
			}
		}
		// This block runs after the date block and overrides its text and colour. Booking mode
		// shows the date in gray or a prompt in the primary colour, and send mode shows the
		// instant label in yellow. Other modes keep the date block's text.
		if (spinnerTableType == null || spinnerTableType.equals("1")) {
			tvCurrentSelectType.setText("预定桌台");
			if (bookDate != null && bookDate.length() > 0) {
				tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources().getColor(
						R.color.gray));
				tvSelectedTableDate1.setText(bookDate);
			} else {
				tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources().getColor(
						R.color.busiColorPrimary));
				tvSelectedTableDate1.setText("预定桌台下单");
			}

		} else if (spinnerTableType != null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")) {
			tvCurrentSelectType.setText("送至桌台");
			tvSelectedTableDate1.setText("即时出品");
			tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources().getColor(
					R.color.yellow));
		}

		// 统计购物车数量与金额
		if (cartMap != null && cartMap.size() > 0) {
			Integer numAll = 0;
			double amount = 0.0;
			for (Object k : cartMap.keySet()) {
				numAll = numAll + cartMap.get(k).getNum();
				amount = amount
						+ (cartMap.get(k).getNum() * Double.parseDouble(cartMap.get(k).getSellPrice()));

			}
			selectNum = numAll;
			totalAmount = amount;
			tvWineNum.setText("" + numAll);
			tvWineAmount.setText(ToolsUtil.doubleTrans2(amount));
		} else {
			selectNum = 0;
			totalAmount = 0.0;
			tvWineNum.setText("" + selectNum);
			tvWineAmount.setText(totalAmount + "");
		}
	}

	/**
	 * Same display and totals as applyIntentTable, but the table comes only from storage.
	 */
	private void refreshTableView() {
		selectedTable = GetTable();
		if (selectedTable != null) {
			tableId = selectedTable.getTableId();
			tableName = selectedTable.getTableName();
			tableType = selectedTable.getTableType();
			bookDate = selectedTable.getBookDay();
			minChange = selectedTable.getMinChange();
			spinnerTableType = selectedTable.getSpinnerTableType() == null ? "2" : selectedTable.getSpinnerTableType();
			if ("1".equals(spinnerTableType)) {
				tableStatus = "0";
			} else if ("2".equals(spinnerTableType)) {
				tableStatus = "1";
			} else {
				tableStatus = selectedTable.getTableStatus();
			}
		} else {
			// With nothing stored, the fields reset to no table in send mode, which maps to status
			// "1".
			tableId = "";
			tableName = null;
			tableType = null;
			bookDate = null;
			minChange = 0.0;
			spinnerTableType = "2";
			if ("1".equals(spinnerTableType)) {
				tableStatus = "0";
			} else if ("2".equals(spinnerTableType)) {
				tableStatus = "1";
			} else {
				tableStatus = null;
			}
		}

		layoutSelect1.setVisibility(View.GONE);
		layoutSpinnerSelectedTable.setVisibility(View.VISIBLE);

		if (tableType == null) {
			tvSelectedTable1.setText(tableName);
			tvSelectedTable1.setVisibility(View.INVISIBLE);
		} else {
			tvSelectedTable1.setText(tableType + "-" + tableName);
			tvSelectedTable1.setVisibility(View.VISIBLE);
		}
		if (!"".equals(bookDate) && bookDate != null) {// 显示预定日期
			tvSelectedTableDate1.setText(bookDate);
		} else {
			if (AbStrUtil.isEmpty(tableId)) {
				tvSelectedTableDate1.setText("预订桌台下单");
			} else {
				String current_date = DateUtil.format(new Date(), "yyyy-MM-dd");
				tvSelectedTableDate1.setText(current_date);
				bookDate = current_date;
			}
		}
		if (spinnerTableType == null || spinnerTableType.equals("1")) {
			tvCurrentSelectType.setText("预定桌台");
			if (bookDate != null && bookDate.length() > 0) {
				tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources().getColor(
						R.color.gray));
				tvSelectedTableDate1.setText(bookDate);
			} else {
				tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources().getColor(
						R.color.busiColorPrimary));
				tvSelectedTableDate1.setText("预定桌台下单");
			}

		} else if (spinnerTableType != null && spinnerTableType.length() > 0 && spinnerTableType.equals("2")) {
			tvCurrentSelectType.setText("送至桌台");
			tvSelectedTableDate1.setText("即时出品");
			tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources().getColor(
					R.color.yellow));
		}

		// 统计购物车数量与金额
		if (cartMap != null && cartMap.size() > 0) {
			Integer numAll = 0;
			double amount = 0.0;
			for (Object k : cartMap.keySet()) {
				numAll = numAll + cartMap.get(k).getNum();
				amount = amount
						+ (cartMap.get(k).getNum() * Double.parseDouble(cartMap.get(k).getSellPrice()));

			}
			selectNum = numAll;
			totalAmount = amount;
			tvWineNum.setText("" + numAll);
			tvWineAmount.setText(ToolsUtil.doubleTrans2(amount));
		} else {
			selectNum = 0;
			totalAmount = 0.0;
			tvWineNum.setText("" + selectNum);
			tvWineAmount.setText(totalAmount + "");
		}
	}

	/**
	 * Pages in tab order are package, item, drinks and snacks.
	 */
	private ArrayList<BaseScrollFragment> createFragments() {
		ArrayList<BaseScrollFragment> fragments = new ArrayList<BaseScrollFragment>();
		fragments.add(new BusiWinePackageFragment());
		fragments.add(new BusiWineItemFragment());
		fragments.add(new BusiWineDrinksFragment());
		fragments.add(new BusiWineSnacksFragment());
		return fragments;
	}

	/**
	 * Stores the package map under "barmappackageinfo"; a null or empty map writes nothing, so an
	 * earlier stored map stays.
	 */
	public void AddMapFrtPackageInfo(Map<Object, FrtPackageInfo> mapPackageInfo) {
		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}
		if (gson == null) {
			gson = new Gson();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (mapPackageInfo != null && mapPackageInfo.size() > 0) {
			String goodsjson = gson.toJson(mapPackageInfo);
			editor.putString("barmappackageinfo", goodsjson);
			editor.commit();
		}
	}

	/**
	 * Returns null when nothing is stored or when the JSON fails to parse, since the exception is
	 * swallowed.
	 */
	public static Map<Object, FrtPackageInfo> getMapFrtPackageInfo() {
		if (sharedPreferences == null) {
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(BusiInfoActivity.mContext);
		}
		if (gson == null) {
			gson = new Gson();
		}
		Map<Object, FrtPackageInfo> frtPackagemap = null;
		String goodsjson = sharedPreferences.getString("barmappackageinfo", "");
		if (goodsjson != null && goodsjson.length() > 0) {
			java.lang.reflect.Type type = new TypeToken<HashMap<Object, FrtPackageInfo>>() {
			}.getType();
			try {
				frtPackagemap = gson.fromJson(goodsjson, type);
			} catch (Exception e) {
			}
		}
		return frtPackagemap;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Every table picker below uses request code 2, which onActivityResult handles.
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.tv_spinner_select:
			showTableTypePopup();
			break;
		case R.id.tv_current_select_type:
			showTableTypePopup();
			break;
		case R.id.tv_selected_table_date_1:
			timeSelector.show();

			break;
		// Sends the current mode with the table; btn_select_table_no below sends the same extras
		// without the mode.
		case R.id.btn_select_table_1:
			intent = new Intent(currentActivity, BsSelectTableActivity.class);
			intent.putExtra("tableId", tableId);
			intent.putExtra("tableName", tableName);
			intent.putExtra("tableType", tableType);
			intent.putExtra("bookDay", bookDate);
			intent.putExtra("minChange", minChange);
			intent.putExtra("bookStatus", tableStatus);
			intent.putExtra("sourceFrom", "FuncWine");
			intent.putExtra("spinnerTableType", spinnerTableType);
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_select_table_no:
			intent = new Intent(currentActivity, BsSelectTableActivity.class);
			intent.putExtra("tableId", tableId);
			intent.putExtra("tableName", tableName);
			intent.putExtra("tableType", tableType);
			intent.putExtra("bookDay", bookDate);
			intent.putExtra("minChange", minChange);
			intent.putExtra("bookStatus", tableStatus);
			intent.putExtra("sourceFrom", "FuncWine");
			startActivityForResult(intent, 2);
			break;

		// The list screen gets only the id and name here, while btn_select_table also passes the
		// status and the date.
		case R.id.tv_selected_table:
			intent = new Intent(currentActivity, BusiSelectTableListActivity.class);
			intent.putExtra("tableId", tableId);
			intent.putExtra("tableName", tableName);
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_select_table:
			intent = new Intent(currentActivity, BusiSelectTableListActivity.class);
			intent.putExtra("tableId", tableId);
			intent.putExtra("tableName", tableName);
			intent.putExtra("tableStatus", tableStatus);
			intent.putExtra("bookDay", bookDate);
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_shopping_cart:
			// The whole cart map travels as an extra along with the table and the status; an empty
			// cart shows a warning instead.
			if (cartMap != null && cartMap.size() > 0) {
				intent = new Intent(appContext, BusiShoppingCartActivity.class);
				intent.putExtra("cartList", cartMap);
				intent.putExtra("tableId", tableId);
				intent.putExtra("tableName", tableName);
				intent.putExtra("tableType", tableType);
				intent.putExtra("bookDay", bookDate);
				intent.putExtra("minChange", minChange);
				intent.putExtra("spinnerTableType", spinnerTableType);
				intent.putExtra("bookStatus", tableStatus);
				startActivity(intent);
			} else {
				new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
						.setContentText("当前购物车没有任何商品。").show();
			}
			break;
		// Checks run in order: table, date, login, cart. The first one that fails shows its
		// warning or opens LoginActivity and stops. Unlike the cart label, this path does not pass
		// bookStatus.
		case R.id.btn_settlement:
			if (AbStrUtil.isEmpty(tableId)) {
				new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
						.setContentText("您还没有选择桌台。").show();
				return;
			}
			if (AbStrUtil.isEmpty(bookDate)) {
				new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
						.setContentText("您还没有选择日期。").show();
				return;
			}
			if (mUser == null) {
				startActivity(new Intent(appContext, LoginActivity.class));
				return;
			}
			if (cartMap != null && cartMap.size() > 0) {
				intent = new Intent(appContext, BusiShoppingCartActivity.class);
				intent.putExtra("cartList", cartMap);
				intent.putExtra("tableId", tableId);
				intent.putExtra("tableName", tableName);
				intent.putExtra("tableType", tableType);
				intent.putExtra("bookDay", bookDate);
				intent.putExtra("minChange", minChange);
				intent.putExtra("spinnerTableType", spinnerTableType);
				startActivity(intent);
			} else {
				new SweetAlertDialog(currentActivity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
						.setContentText("当前购物车没有任何商品。").show();
			}
			break;
		default:
			break;
		}
	}

	private void showTableTypePopup() {
		LayoutInflater layoutInflater = LayoutInflater.from(BusiFuncWineActivity.this);
		// 获取整个弹出菜单的布局内容
		View v = layoutInflater.inflate(R.layout.busi_select_table_type_popupwindow, null);
		// The popup is 320 by 250 pixels and focusable, and it is shown 10 pixels right of and
		// below tvSpinnerSelect.
		final PopupWindow popupWindow = new PopupWindow(v, 320, 250, true);
		WindowManager wm = (WindowManager) BusiFuncWineActivity.this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int showWidth = display.getWidth() / 2 - popupWindow.getWidth() / 2;// 弹窗距离屏幕左边距离
		popupWindow.showAsDropDown(BusiFuncWineActivity.this.tvSpinnerSelect, 10, 10);
		View btnBookTable = v.findViewById(R.id.btn_book_table);
		// Booking switches to mode "1" with status "0" at once. It fills the date the same way
		// applyIntentTable does and colours it in the primary colour.
		btnBookTable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvCurrentSelectType.setText("预订桌台");
				spinnerTableType = "1";
				tableStatus = "0";
				if (!"".equals(bookDate) && bookDate != null) {// 显示预定日期
					tvSelectedTableDate1.setText(bookDate);
				} else {
					if (AbStrUtil.isEmpty(tableId)) {
						tvSelectedTableDate1.setText("预订桌台下单");
					} else {
						String current_date = DateUtil.format(new Date(), "yyyy-MM-dd");
						tvSelectedTableDate1.setText(current_date);
						bookDate = current_date;
					}
				}

				tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources().getColor(
						R.color.busiColorPrimary));
				popupWindow.dismiss();

			}
		});
		View btnSendTable = v.findViewById(R.id.btn_send_table);
		// Sending switches to mode "2" with status "1" only when the dialog is confirmed.
		btnSendTable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SweetAlertDialog(currentActivity, SweetAlertDialog.NORMAL_TYPE).setTitleText("温馨提示")
						.setContentText("立即出品，无最低消费，请选择已在服务中的桌台。").setConfirmText("确定")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								tvCurrentSelectType.setText("送至桌台");
								spinnerTableType = "2";
								tableStatus = "1";
								tvSelectedTableDate1.setText("即时出品");
								tvSelectedTableDate1.setTextColor(BusiFuncWineActivity.currentActivity.getResources()
										.getColor(R.color.yellow));
								sweetAlertDialog.dismiss();
							}
						}).setCancelText("取消").show();
				// The popup closes right away, whether or not the dialog is later confirmed.
				popupWindow.dismiss();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// getStringExtra gives null for any extra the picker did not return, so a missing type
			// or date becomes null.
			if (resultCode == Activity.RESULT_OK && data != null) {
				tableId = data.getStringExtra("tableId");
				tableName = data.getStringExtra("tableName");
				tableType = data.getStringExtra("tableType");
				minChange = data.getDoubleExtra("minChange", 0);
				bookDate = data.getStringExtra("bookDay");
				// The current mode and status are kept with the returned table. The returned extras
				// replace the launch intent's, so applyIntentTable shows the picked table.
				selectedTable = new TableModel(tableId, tableName, tableType, minChange, bookDate, tableStatus,
						spinnerTableType, "", "");
				// Stored only when the returned id and name are non-empty, as AddTable requires.
				AddTable(selectedTable);
				getIntent().putExtras(data);
				applyIntentTable();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 购物车项移除操作
	 */
	public void removeCartGoods(String key) {
		// A null or empty key removes every entry in datas that is flagged chosen, building each
		// key as type plus id; any other key removes just that entry.
		if (key == null || "".equals(key)) {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).isChoosed()) {
					FrtGoodsInfo goods = datas.get(i);
					cartMap.remove("" + goods.getType() + goods.getId());
				}
			}
		} else {
			cartMap.remove(key);
		}
		// Clears tableId and the stored cart, then reruns applyIntentTable. That call refills the
		// table fields from the extras or the stored table and recounts totals from the remaining
		// cartMap.
		tableId = "";
		removeLocation();
		applyIntentTable();
	}

	/**
	 * Removes from CyBusiOrderDishesActivity.cartMap instead of this class's map. This screen's
	 * totals are not recounted, but the stored cart for this shop and user is still blanked.
	 */
	public void removeUpdateCartGoods(String key) {
		if (key == null || "".equals(key)) {
			for (int i = 0; i < datas.size(); i++) {
				if (datas.get(i).isChoosed()) {
					FrtGoodsInfo goods = datas.get(i);
					CyBusiOrderDishesActivity.cartMap.remove("" + goods.getType() + goods.getId());
				}
			}
		} else {
			CyBusiOrderDishesActivity.cartMap.remove(key);
		}
		tableId = "";
		removeLocation();
	}

}
