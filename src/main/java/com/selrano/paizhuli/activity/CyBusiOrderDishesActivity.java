/*
 * Lets a user collect goods into a cart, attach a table or booking to the order, and hand both to
 * the settlement screen. The cart lives in the static cartMap: getFrtGoodsInfo loads it from
 * SharedPreferences under a "shopId-userId" key, and AddFrtGoodsInfo writes it back. The chosen
 * table is saved as JSON under "tablejson" by AddTable and read by GetTable. initTableState builds
 * the screen from intent extras, while refreshTableState rebuilds it from the stored table on
 * resume, on results and on a CLEAR_TABLE event. The static fields and helpers are shared with
 * fragments and other screens; when onCreate has not run, the helpers fall back to
 * CyBusiInfoActivity.mContext for preferences and to a plain Gson.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.NullStringToEmptyAdapterFactory;
import com.selrano.paizhuli.adapter.ScrollViewPagerAdapter;
import com.selrano.paizhuli.fragment.BaseScrollFragment;
import com.selrano.paizhuli.fragment.CyBusiWineDishesFragment;
import com.selrano.paizhuli.fragment.CyBusiWineItemFragment;
import com.selrano.paizhuli.fragment.CyBusiWinePackageFragment;
import com.selrano.paizhuli.fragment.CyBusiWineTeaFragment;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.FrtBusiGoodsType;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.FrtPackageInfo;
import com.selrano.paizhuli.model.TableModel;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.util.ToolsUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.feezu.liuli.timeselector.Utils.DateUtil;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Every click is routed through onClick, which switches on the view id; the tab pages are
 * BaseScrollFragment instances held in the fragments list.
 */
public class CyBusiOrderDishesActivity extends AbBaseActivity implements View.OnClickListener {
	
    private Activity activity ;
    private MyApplication application;
    private SweetAlertDialog loadingDialog;
    private TextView titleView;
    private ImageButton backButton;
    
	private LinearLayout reserveLayout;
	private LinearLayout deliveryLayout;

	private LinearLayout noTableLayout;
	private LinearLayout haveTableLayout;
	private Button selectTableButton;
	private Button selectReserveTableButton;
    private Button selectTableValueButton;
    private Button selectReserveTableValueButton;// 选择预订台号

	private TextView tableTypeView;
	private TextView selectedTableView;
	private TextView selectedDateView;
    private TextView promptView;
	private TextView categoryView;
	
	private Button settlementButton;// 结算
	
	private TabLayout tabLayout;
    private ViewPager viewPager;
    private ScrollableLayout scrollableLayout;

    private ScrollViewPagerAdapter pagerAdapter;

    public TextView tvShoppingCart;
    public TextView tvWineNum;
    public TextView tvWineAmount;
	
    /**
     * Re-read from the application in both onCreate and onResume; null means nobody is logged in,
     * which sends table picking, settlement and the cart link to LoginActivity and stops cart
     * saving.
     */
    public static User mUser;
    /**
     * Built in onCreate with NullStringToEmptyAdapterFactory; the static helpers create a plain
     * Gson only when this is still null.
     */
    static Gson gson;
    public static SharedPreferences sharedPreferences = null;
    /**
     * Points at the most recently created instance so other code can reach the running screen.
     */
    public static CyBusiOrderDishesActivity instance;
    
    public String tableName = "";
    public String tableType = "";
    public String bookDate = "";
    public String tableRemark = "";
    /**
     * Boxed minimum charge; getDoubleExtra supplies 0.0 when the extra is absent, and a value
     * above zero switches the prompt to the minimum-charge text.
     */
    public Double minChange;

	/**
	 * Empty or null means no table: the delivery layout is shown instead of the reserve layout,
	 * and settlement is refused. removeCartGoods resets it to "" and a CLEAR_TABLE event resets it
	 * to null.
	 */
	public static String tableId = "";

	// 显示的总价,显示的总数量
	public Integer selectNum = 0;
	/**
	 * Sum of unit price times quantity over cartMap; it is recomputed from scratch by
	 * initTableState and refreshTableState, never updated incrementally here.
	 */
	public double totalAmount = 0;

	/**
	 * refreshTableState shows the booking titles only when this is "0"; any other value shows the
	 * add-dishes titles and prompt.
	 */
	public String tableStatus = "0";//状态

	/**
	 * Keys are the item type followed by the item id as one string (type 2, id 15 gives "215"),
	 * which is how removeCartGoods finds chosen items; getFrtGoodsInfo can replace the whole map
	 * with the stored copy.
	 */
	public static HashMap<Object, FrtGoodsInfo> cartMap = new HashMap<Object, FrtGoodsInfo>();
	/**
	 * Scanned by the removal methods when no cart id is given; each element whose isChoosed() is
	 * true is dropped from cartMap.
	 */
	public static List<FrtGoodsInfo> datas = new ArrayList<FrtGoodsInfo>();

	/**
	 * Holds a string index into the four labels used for categoryView; null or "" is treated as
	 * "0".
	 */
	public String mCurrentCategory = "0";// 商品分类
	private String remarkText = "";
	private String bookDateText= "";
	private String categoryText= "";
    private String statusText = "";

    public String spinnerTableType = "1";
    public String opTable = "2";
    /**
     * Set in onCreate so static helpers such as removeLocation and removeUpdateCartGoods can read
     * the shop id without an instance.
     */
    private static Context appContext;

    TableModel currentTable = null;

    /**
     * The static fields are set first because every later step reads them. initViews must run
     * before initTableState, which writes into the views, and the cart is loaded before
     * initTableState so the totals it shows include stored items.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		// Do something for lollipop and above versions
    	    Window window = getWindow();
    		window.setStatusBarColor(getResources().getColor(R.color.busiColorPrimary));
    	}
        setContentView(R.layout.cy_busi_order_dishes_activity);
        appContext = this;
        activity = this;
        instance = this;
    	application = (MyApplication) activity.getApplication();
    	mUser = application.getLoginUser();
        // With this factory the Gson used for cart and table JSON treats null strings as empty,
        // unlike the fallback plain Gson in the static helpers.
        gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>()).create();
        sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(appContext);
    	// 注册事件
        EventBus.getDefault().register(this);
        // 加载进度
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("加载中...");
        loadingDialog.setCancelable(false);
        initViews();
        getFrtGoodsInfo();
        initTableState();
    }
    
    /**
     * The user may have logged in on another screen, and child screens may have stored a different
     * table, so both are re-read each time the screen returns.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	mUser = application.getLoginUser();
        refreshTableState();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
    	// Only the views the click handler and table-state code touch are kept in fields; each
    	// clickable one is wired to this activity's onClick.
    	titleView = (TextView) findViewById(R.id.tv_top_title);
    	backButton = (ImageButton) findViewById(R.id.ibtn_back);
    	backButton.setOnClickListener(this);
    	
    	// 外卖布局
		deliveryLayout = (LinearLayout) findViewById(R.id.layout_delivery);

		// 预定布局
		noTableLayout = (LinearLayout) findViewById(R.id.layout_no_table_button);
		selectTableButton = (Button) findViewById(R.id.btn_select_table);
		selectTableButton.setOnClickListener(this);
		// 预定
		selectReserveTableButton = (Button) findViewById(R.id.btn_select_reserve_table);// 预定选择台号按钮
		selectReserveTableButton.setOnClickListener(this);
		reserveLayout = (LinearLayout) findViewById(R.id.layout_reserve);
		
		haveTableLayout = (LinearLayout) findViewById(R.id.layout_have_table_button);
		tableTypeView = (TextView) findViewById(R.id.tv_table_type);
		selectedTableView = (TextView) findViewById(R.id.tv_selected_table);
		selectedDateView = (TextView) findViewById(R.id.tv_selected_table_date);
		categoryView = (TextView) findViewById(R.id.tv_dishes_category);
		promptView = (TextView) findViewById(R.id.tv_selected_table_prompt);
		
		selectTableValueButton = (Button) findViewById(R.id.btn_select_table_value);
		selectTableValueButton.setOnClickListener(this);
		
		selectReserveTableValueButton = (Button) findViewById(R.id.btn_select_reserve_table_value);
		selectReserveTableValueButton.setOnClickListener(this);

		settlementButton = (Button) findViewById(R.id.btn_settlement);
		settlementButton.setOnClickListener(this);

		tvShoppingCart = (TextView)findViewById(R.id.tv_shopping_cart);
		tvShoppingCart.setOnClickListener(this);
		
		tvWineNum = (TextView)findViewById(R.id.tv_wine_num);
		tvWineAmount = (TextView)findViewById(R.id.tv_wine_amount);
		
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.tabPagerView);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);

        // createFragments also fills the fragments field, which the tab loop, the tab listener and
        // the delayed task below all index, so this must run before them.
        pagerAdapter = new ScrollViewPagerAdapter(
                getSupportFragmentManager(),
                getResources(),
                createFragments()
        );

        viewPager.setAdapter(pagerAdapter);
        // Three pages on each side of the current one stay alive, and the pager holds at most four
        // pages, so every page keeps its fragment once created.
        viewPager.setOffscreenPageLimit(3);
        // This creates one tab per adapter page, so getTabAt(i) is valid only for i below
        // fragments.size().
        tabLayout.setupWithViewPager(viewPager);
        
        LayoutInflater inflater = activity.getLayoutInflater();
    	// tab数据
    	List<FrtBusiGoodsType> goodsTypes = JSONArray.parseArray(AbSharedUtil.getString(appContext, "bs_goods_type_data", ""), FrtBusiGoodsType.class);
		// The stored goods types are ordered by their sort field before tabs are labelled, so tab
		// i gets the i-th type in sort order.
		if(goodsTypes!=null && goodsTypes.size()>0){
			Collections.sort(goodsTypes, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					FrtBusiGoodsType u1 = (FrtBusiGoodsType) o1;
					FrtBusiGoodsType u2 = (FrtBusiGoodsType) o2;
					int result = -1;
					if(u1.getSort()!=null && u2.getSort()!=null){
						result = u1.getSort().compareTo(u2.getSort());
					}
					return result;
				}
		    });
		}

		// Tabs are indexed by type position, so this loop stops at the last goods page; extra
		// types get no tab. If the stored JSON is empty, goodsTypes is null and the loop is skipped.
		for (int i = 0; goodsTypes != null && i < goodsTypes.size() && i < fragments.size() - 1; i++) {
			View view = inflater.inflate(R.layout.tab_item_view, null);
			TextView textView = (TextView) view.findViewById(R.id.tv_title);
			textView.setText(goodsTypes.get(i).getName());
			tabLayout.getTabAt(i).setCustomView(view);
			
			List<FrtBusiGoodsType> childrenList = goodsTypes.get(i).getSecType();
			String secTypeName = "";
			String secTypeId = "";
			// Builds comma-joined names and ids with a trailing comma; children "A" (id 7) and "B"
			// (id 8) give "A,B," and "7,8,".
			for(int j=0;j < childrenList.size();j++){
				secTypeName += childrenList.get(j).getName() + ",";
				secTypeId += childrenList.get(j).getId() + ",";
			}
			if(!"".equals(secTypeName)){
				// The tab text then carries the sub-type labels (for example "全部,A,B,"), which the
				// selection listener hands to the page as mCurrentSecType; with no children the
				// text stays the adapter title.
				tabLayout.getTabAt(i).setText("全部," + secTypeName);
			}
			
			// The tag puts the parent type id first, then the child ids; parent 3 with children 7
			// and 8 gives "3,7,8,".
			String tagStr = goodsTypes.get(i).getId() + "," + secTypeId;
			tabLayout.getTabAt(i).setTag(tagStr);
		}
		// 套餐 tab: the last page, titled by its fragment
		View packageTab = inflater.inflate(R.layout.tab_item_view, null);
		((TextView) packageTab.findViewById(R.id.tv_title)).setText(pagerAdapter.getPageTitle(fragments.size() - 1));
		// The package page is always last, so it takes the index after the goods pages whatever
		// their count.
		tabLayout.getTabAt(fragments.size() - 1).setCustomView(packageTab);
		
		// When a tab is selected, its title is highlighted and its text and tag are copied into
		// the static fields of the matching page before addCategory runs. Each index is checked
		// against the fragment type expected there, because with fewer goods types the package
		// page can sit at index 0, 1 or 2.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
		    @Override
		    public void onTabSelected(TabLayout.Tab tab) {
		    	TextView textView = (TextView)tab.getCustomView().findViewById(R.id.tv_title);
		    	textView.setTextColor(getResources().getColor(R.color.busiText1));
		    	if(tab.getPosition() == 0 && fragments.get(0) instanceof CyBusiWineDishesFragment){
		    		CyBusiWineDishesFragment fmt = (CyBusiWineDishesFragment) fragments.get(0);
		    		CyBusiWineDishesFragment.mCurrentSecType = tab.getText().toString();
		    		CyBusiWineDishesFragment.mCurrentSecTypeIds = tab.getTag().toString();
		    		fmt.addCategory();
		    	}
		    	if(tab.getPosition() == 1 && fragments.get(1) instanceof CyBusiWineItemFragment){
		    		CyBusiWineItemFragment fmt = (CyBusiWineItemFragment) fragments.get(1);
		    		CyBusiWineItemFragment.mCurrentSecType = tab.getText().toString();
		    		CyBusiWineItemFragment.mCurrentSecTypeIds = tab.getTag().toString();
		    		fmt.addCategory();
		    	}
		    	if(tab.getPosition() == 2 && fragments.get(2) instanceof CyBusiWineTeaFragment){
		    		CyBusiWineTeaFragment fmt = (CyBusiWineTeaFragment) fragments.get(2);
		    		CyBusiWineTeaFragment.mCurrentSecType = tab.getText().toString();
		    		CyBusiWineTeaFragment.mCurrentSecTypeIds = tab.getTag().toString();
		    		fmt.addCategory();
		    	}
		    }
		
		    @Override
		    public void onTabUnselected(TabLayout.Tab tab) {
		    	// Unselected tabs revert to gray so only the current tab's title uses the
		    	// highlight color.
		    	TextView textView = (TextView)tab.getCustomView().findViewById(R.id.tv_title);
		    	textView.setTextColor(getResources().getColor(R.color.gray));
		    }
		
		    @Override
		    public void onTabReselected(TabLayout.Tab tab) {

		    }
		});
		
        // The scrollable header asks the visible page whether it can still scroll, so the
        // collapsing header and the page's inner list hand scrolling to each other.
        scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                return pagerAdapter.canScrollVertically(viewPager.getCurrentItem(), direction);
            }
        });
        
        viewPager.setCurrentItem(0);

		// Tab 0 is already selected when the listener is added, so the listener does not fire for
		// it; the same setup for the first page is posted here to run 500 ms later.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
		    public void run() {
				// When no goods types are stored, page 0 is the package page and there is no
				// category state to push.
				if(!(fragments.get(0) instanceof CyBusiWineDishesFragment)) return;
				TextView textView = (TextView)tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_title);
		    	textView.setTextColor(getResources().getColor(R.color.busiText1));
		        CyBusiWineDishesFragment fmt = (CyBusiWineDishesFragment) fragments.get(0);
		        CyBusiWineDishesFragment.mCurrentSecType = tabLayout.getTabAt(0).getText().toString();
		        CyBusiWineDishesFragment.mCurrentSecTypeIds = tabLayout.getTabAt(0).getTag().toString();
		        fmt.addCategory();
		    }
        }, 500);
    }
    
    /**
     * 初始化操作台号
     */
    private void initTableState() {
		// Booking mode is chosen when both tableId and tableName extras are present; otherwise the
		// stored table, if any, drives add-dishes mode. Any exception falls into the catch block,
		// which repeats this branching with whatever fields were assigned before the throw.
		try{
			tableId = getIntent().getStringExtra("tableId");
			tableName = getIntent().getStringExtra("tableName");
			tableRemark = getIntent().getStringExtra("tableRemark")==null?"":getIntent().getStringExtra("tableRemark");
			bookDate = getIntent().getStringExtra("bookDay");
			tableType = getIntent().getStringExtra("tableType");
			// The default of 0.0 makes a missing extra behave as "no minimum charge" in the prompt
			// below.
			minChange = getIntent().getDoubleExtra("minChange", 0.0);
			tableStatus = getIntent().getStringExtra("bookStatus");
			spinnerTableType = getIntent().getStringExtra("spinnerTableType");
			
			mCurrentCategory = getIntent().getStringExtra("mCurrentCategory");
			// In booking mode neither table-button row is shown, because the table comes from the
			// caller rather than from a picker.
			if(tableId!=null && tableName!=null){//是预定
				noTableLayout.setVisibility(View.GONE);
				haveTableLayout.setVisibility(View.GONE);
				titleView.setText("预定桌台");
				tableTypeView.setText("预定桌台");
				String minChargeTemplate = "该桌台最低消费<font color=\"#9912b4\">xxx</font>元";
				// The "xxx" placeholder inside the color markup is replaced by the formatted
				// minimum, and Html.fromHtml renders the amount in the given color.
				String minChargeHint = minChargeTemplate.replace("xxx", ToolsUtil.doubleTrans2(minChange));
				if(minChange > 0){
					if(!"".equals(tableRemark)){
						String changStr = "说明：该桌台最低消费<font color=\"#9912b4\">xxx</font>元,适合<font color=\"#9912b4\">xx</font>人左右";
						// "xxx" must be replaced before "xx", because "xx" also matches inside
						// "xxx"; in the other order a remark of "6" would turn "xxx" into "6x".
						changStr = changStr.replace("xxx", ToolsUtil.doubleTrans2(minChange));
						changStr = changStr.replace("xx", tableRemark);
						promptView.setText(Html.fromHtml(changStr));
					}else{
						promptView.setText(Html.fromHtml(minChargeHint));
					}
				}else{
					if(!"".equals(tableRemark) && tableRemark!=null){
						String changStr = "该桌台没有最低消费。适合<font color=\"#9912b4\">xx</font>人左右";
						changStr = changStr.replace("xx", tableRemark);
						promptView.setText(Html.fromHtml(changStr));
					}else{
						promptView.setText("该桌台没有最低消费。");
					}
				}
				
				String[] mMonthArr = {"全部","中餐","晚餐","茗茶"};
				// The category string indexes the four labels; null or "" becomes 0 ("全部"), and
				// "2" selects "晚餐".
				Integer category = Integer.parseInt(mCurrentCategory!=null&&!"".equals(mCurrentCategory)?mCurrentCategory:"0");
				categoryView.setText(mMonthArr[category]);
				
				// Saving the booking through AddTable lets the later GetTable calls in onResume
				// and refreshTableState see the same table.
				currentTable = new TableModel(tableId, tableName, tableType, minChange, bookDate, tableStatus, spinnerTableType, mCurrentCategory, tableRemark);
				
				AddTable(currentTable);
				
			}else{
				titleView.setText("桌台添菜");
				tableTypeView.setText("添菜桌台");
				
				// Without booking extras the table comes from preferences; when none is stored,
				// the no-table buttons are shown so one can be picked.
				currentTable = GetTable();
				if(currentTable != null){
					noTableLayout.setVisibility(View.GONE);
					haveTableLayout.setVisibility(View.VISIBLE);
					
					tableId = currentTable.getTableId();
					tableName = currentTable.getTableName();
					tableType = currentTable.getTableType();
					tableRemark = getIntent().getStringExtra("tableRemark");
					bookDate = currentTable.getBookDay();
					tableStatus = currentTable.getTableStatus();
					minChange = currentTable.getMinChange();
					mCurrentCategory = currentTable.getCategoryType();
					spinnerTableType = currentTable.getSpinnerTableType();
					promptView.setText("添菜");
					promptView.setTextColor(getResources().getColor(R.color.busiColorPrimary));
					
					String[] mMonthArr = {"全部","中餐","晚餐","茗茶"};
					Integer category = Integer.parseInt(mCurrentCategory!=null&&!"".equals(mCurrentCategory)?mCurrentCategory:"0");
					categoryView.setText(mMonthArr[category]);
				}else{
					noTableLayout.setVisibility(View.VISIBLE);
					haveTableLayout.setVisibility(View.GONE);
				}
			}
		}catch (Exception e){
			// Same branching as above but without the minimum-charge prompt text; in the
			// add-dishes branch the category label is set even when no table is stored.
			if(tableId!=null && tableName!=null){
				noTableLayout.setVisibility(View.GONE);
				haveTableLayout.setVisibility(View.GONE);
				titleView.setText("预定桌台");
				tableTypeView.setText("预定桌台");
				
				currentTable = new TableModel(tableId, tableName, tableType, minChange, bookDate, tableStatus, spinnerTableType, mCurrentCategory, tableRemark);
				
				AddTable(currentTable);
				
			}else{
				titleView.setText("桌台添菜");
				tableTypeView.setText("添菜桌台");
				
				currentTable = GetTable();
				if(currentTable != null){
					noTableLayout.setVisibility(View.GONE);
					haveTableLayout.setVisibility(View.VISIBLE);
					
					tableId = currentTable.getTableId();
					tableName = currentTable.getTableName();
					tableType = currentTable.getTableType();
					bookDate = currentTable.getBookDay();
					tableStatus = currentTable.getTableStatus();
					minChange = currentTable.getMinChange();
					spinnerTableType = currentTable.getSpinnerTableType();
					mCurrentCategory = currentTable.getCategoryType();
					promptView.setText("添菜");
					promptView.setTextColor(getResources().getColor(R.color.busiColorPrimary));
	
				}else{
					noTableLayout.setVisibility(View.VISIBLE);
					haveTableLayout.setVisibility(View.GONE);
				}
				
				String[] mMonthArr = {"全部","中餐","晚餐","茗茶"};
				Integer category = Integer.parseInt(mCurrentCategory!=null&&!"".equals(mCurrentCategory)?mCurrentCategory:"0");
				categoryView.setText(mMonthArr[category]);
			}
		}
		
		// Layout choice depends only on whether a table id is set: none shows delivery, any shows
		// reserve.
		if(AbStrUtil.isEmpty(tableId)){
			deliveryLayout.setVisibility(View.VISIBLE);
			reserveLayout.setVisibility(View.GONE);
		}else{
			deliveryLayout.setVisibility(View.GONE);
			reserveLayout.setVisibility(View.VISIBLE);
		}
		
		// With no table type, the label is made INVISIBLE, which keeps its layout space while
		// hiding the bare name.
		if(tableType==null){
			selectedTableView.setText(tableName);
			selectedTableView.setVisibility(View.INVISIBLE);
		}else{
			selectedTableView.setText(tableType + "-" + tableName);
			selectedTableView.setVisibility(View.VISIBLE);
		}
		
		// An empty or null booking date is replaced by today in yyyy-MM-dd form, and the field is
		// updated too, so the date check on settlement then passes.
		if(!"".equals(bookDate) && bookDate!=null ){
			selectedDateView.setText(bookDate);
		}else{
			String todayStr = DateUtil.format(new Date(),"yyyy-MM-dd");
			selectedDateView.setText(todayStr);
			bookDate = todayStr;
		}
		

		// Totals are rebuilt from the cart: entries (2 × "12.5") and (1 × "30") give selectNum 3
		// and totalAmount 55.0. The price strings go through Double.parseDouble outside the try
		// above, so a non-numeric price throws here.
		if(cartMap!=null && cartMap.size() > 0){
			Integer tempSelectNum = 0;
			double tempTotalAmount = 0;
			for(Object  key : cartMap.keySet()){
        		tempSelectNum += cartMap.get(key).getNum();   // 总数量
            	double sellPrice = Double.parseDouble(cartMap.get(key).getSellPrice());// 单价
            	double mul = (sellPrice)*(cartMap.get(key).getNum());   // 总金额
            	tempTotalAmount += mul;
			}
			selectNum = tempSelectNum;
			totalAmount = tempTotalAmount;

			tvWineNum.setText(selectNum + "");
			tvWineAmount.setText(ToolsUtil.doubleTrans2(totalAmount));
		}else{
			selectNum = 0;
			totalAmount = 0;
			tvWineNum.setText(selectNum + "");
			tvWineAmount.setText(totalAmount + "");
		}
		
    }
    
    /**
     * 重新设置操作台号
     */
    private void refreshTableState() {
    	// Unlike initTableState, this ignores the intent and reloads fields only from the stored
    	// table; when none is stored, the current fields are kept and only the no-table buttons
    	// are shown.
    	currentTable = GetTable();
    	if(currentTable != null){// 如果有台号
    		tableId = currentTable.getTableId();
    		tableName = currentTable.getTableName();
    		tableType = currentTable.getTableType();
    		bookDate = currentTable.getBookDay();
    		tableStatus = currentTable.getTableStatus();
    		minChange = currentTable.getMinChange();
    		spinnerTableType = currentTable.getSpinnerTableType();
    		mCurrentCategory = currentTable.getCategoryType();
    		// Status "0" keeps the booking titles, and the prompt set earlier is left as it is;
    		// other statuses switch to add-dishes text.
    		if("0".equals(tableStatus)){
    			titleView.setText("预定桌台");
    			tableTypeView.setText("预定桌台");
    		}else{
    			titleView.setText("桌台添菜");
    			tableTypeView.setText("添菜桌台");
    			promptView.setText("添菜");
				promptView.setTextColor(getResources().getColor(R.color.busiColorPrimary));
    		}
    	}else{
    		noTableLayout.setVisibility(View.VISIBLE);
    		tableTypeView.setText("添菜桌台");
    	}
    	
    	// Same category mapping as in initTableState; a category restored from the stored table
    	// overrides the one taken from the intent.
    	String[] mMonthArr = {"全部","中餐","晚餐","茗茶"};
		Integer category = Integer.parseInt(mCurrentCategory!=null&&!"".equals(mCurrentCategory)?mCurrentCategory:"0");
		categoryView.setText(mMonthArr[category]);
		
		if(AbStrUtil.isEmpty(tableId)){
			deliveryLayout.setVisibility(View.VISIBLE);
			reserveLayout.setVisibility(View.GONE);
		}else{
			deliveryLayout.setVisibility(View.GONE);
			reserveLayout.setVisibility(View.VISIBLE);
		}
		
		if(tableType==null){
			selectedTableView.setText(tableName);
			selectedTableView.setVisibility(View.INVISIBLE);
		}else{
			selectedTableView.setText(tableType + "-" + tableName);
			selectedTableView.setVisibility(View.VISIBLE);
		}
		
		if(!"".equals(bookDate) && bookDate!=null ){
			selectedDateView.setText(bookDate);
		}else{
			String todayStr = DateUtil.format(new Date(),"yyyy-MM-dd");
			selectedDateView.setText(todayStr);
			bookDate = todayStr;
		}
    	
		// Same total computation as in initTableState, so a cart changed on another screen is
		// reflected when this screen resumes.
		if(cartMap!=null && cartMap.size() > 0){
			Integer tempSelectNum = 0;
			double tempTotalAmount = 0;
			for(Object  key : cartMap.keySet()){
        		tempSelectNum += cartMap.get(key).getNum();   // 总数量
            	double sellPrice = Double.parseDouble(cartMap.get(key).getSellPrice());// 单价
            	double mul = (sellPrice)*(cartMap.get(key).getNum());   // 总金额
            	tempTotalAmount += mul;
			}
			selectNum = tempSelectNum;
			totalAmount = tempTotalAmount;
			
			tvWineNum.setText(selectNum + "");
			tvWineAmount.setText(ToolsUtil.doubleTrans2(totalAmount));
		}else{
			selectNum = 0;
			totalAmount = 0;
			tvWineNum.setText(selectNum + "");
			tvWineAmount.setText(totalAmount + "");
		}
		
    }
    
	/**
	 * Filled by createFragments and read by index from initViews; its size is the number of pages
	 * and tabs.
	 */
	ArrayList<BaseScrollFragment> fragments;
    /**
     * The three fragment slots are filled whatever the stored type count is; one goods page is
     * returned per stored type, at most three, followed by the package page.
     */
    private ArrayList<BaseScrollFragment> createFragments() {
        // The field is assigned here so initViews can use it after the adapter is built.
        fragments = new ArrayList<>();
        
    	// tab数据
    	List<FrtBusiGoodsType> types = JSONArray.parseArray(AbSharedUtil.getString(appContext, "bs_goods_type_data", ""), FrtBusiGoodsType.class);
    	if(types == null){
    		types = new ArrayList<FrtBusiGoodsType>();
    	}
    	
        // The array has at least three slots, so the three fixed goods pages always fit even when
        // fewer types are stored.
        final BaseScrollFragment[] f = new BaseScrollFragment[Math.max(types.size(), 3)];
        
        CyBusiWineDishesFragment fm = new CyBusiWineDishesFragment();
        CyBusiWineItemFragment fmt = new CyBusiWineItemFragment();
        CyBusiWineTeaFragment teaFragment = new CyBusiWineTeaFragment();
        f[0] = fm;
        f[1] = fmt;
        f[2] = teaFragment;
        
		int size;
		// Five stored types give three goods pages plus the package page, four in total; zero
		// types give the package page alone.
		if(types.size() > 3){
			size = 3;
		}else{
			size = types.size();
		}
		
        for (int i = 0; i < size; i++) {
            fragments.add(f[i]);
        }
        // The package page is appended last, which initViews relies on when it labels the tab at
        // fragments.size() - 1.
        fragments.add(new CyBusiWinePackageFragment());
        
        return fragments;
    }
    /**
     * Static, so picker screens can save a table without this activity; it writes only when id and
     * name are both non-empty, and otherwise leaves the previously stored table in place.
     */
    public static void AddTable(TableModel tab){
		if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	if(gson == null){
    		gson = new Gson();
    	}
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	if(tab!=null && tab != null && tab.getTableId()!=null && tab.getTableName()!=null && tab.getTableId().length() > 0 && tab.getTableName().length() > 0){
    		String userStr = gson.toJson(tab);
    		editor.putString("tablejson", userStr);
    		// commit writes synchronously, so a GetTable call right after sees the new value.
    		editor.commit();
    	}
    }
    /**
     * Returns null when nothing is stored under "tablejson" or the stored string is empty; a parse
     * failure from Gson is not caught here.
     */
    public static TableModel GetTable(){
    	TableModel currentTable = null;
    	
    	if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	if(gson == null){
    		gson = new Gson();
    	}
    	String tableJson = sharedPreferences.getString("tablejson", "");
    	
    	if(tableJson !=null && tableJson.length() > 0){
    		currentTable = gson.fromJson(tableJson, TableModel.class);
    		return currentTable;
    	}
		return null;
    }
    /**
     * Deleting the key makes GetTable return null, so refreshTableState then shows the no-table
     * buttons.
     */
    public static void removeLocationTable(){
    	if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("tablejson");
		editor.commit();
    }
    
    /**
     * The cart is stored per shop and per user under the key "shopId-userId", for example
     * "12-345"; the shop id defaults to 0. An empty cart writes an empty string instead of
     * removing the key; with no user nothing is written.
     */
    public static void AddFrtGoodsInfo(Context mContext,User user){
		if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	if(gson == null){
    		gson = new Gson();
    	}
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	// The whole map is serialized on every call, replacing the stored copy rather than merging
    	// with it.
    	if(cartMap.size() > 0 && user != null){
    		String cartList = gson.toJson(cartMap);
    		editor.putString(AbSharedUtil.getInt(mContext, "bs_current_shop_id", 0) + "-" + user.getId(), cartList);
    		editor.commit();
    	}else if(user != null){
			editor.putString(AbSharedUtil.getInt(mContext, "bs_current_shop_id", 0) + "-" + user.getId(), "");
			editor.commit();
		}
    }

    /**
     * The stored cart replaces cartMap only when a user is set and a non-empty string is stored;
     * otherwise cartMap keeps whatever items it already holds in this process.
     */
    public void getFrtGoodsInfo(){
		if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	if(gson == null){
    		gson = new Gson();
    	}
    	if(mUser != null){
    		String cartListStr = sharedPreferences.getString(AbSharedUtil.getInt(appContext, "bs_current_shop_id", 0) + "-" + mUser.getId(), "");
    		if(cartListStr !=null && cartListStr.length() > 0){
    			TypeToken<HashMap<Object,FrtGoodsInfo>> obj = new TypeToken<HashMap<Object,FrtGoodsInfo>>(){};
    			// The TypeToken keeps the generic map type at runtime, so values come back as
    			// FrtGoodsInfo objects.
    			cartMap = (HashMap<Object, FrtGoodsInfo>) gson.fromJson(cartListStr, obj.getType());
    		}
    	}
    }

    /**
     * Blanks the stored cart for the current shop and user by writing an empty string; the stored
     * table and the in-memory cartMap are left unchanged. It reads the shop id through appContext,
     * which onCreate sets.
     */
    public static void removeLocation(){
    	if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	SharedPreferences.Editor editor = sharedPreferences.edit();
		if(mUser != null){
			editor.putString(AbSharedUtil.getInt(appContext, "bs_current_shop_id", 0) + "-" + mUser.getId(), "");
			editor.commit();
		}
    }
    
    /**
     * A null or empty map writes nothing, so the previous "mappackageinfo" value survives.
     */
    public void AddMapFrtPackageInfo(Map<Object,FrtPackageInfo> packageInfo){
		if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	if(gson == null){
    		gson = new Gson();
    	}
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	
    	if(packageInfo !=null && packageInfo.size() > 0){
    		String packageJson = gson.toJson(packageInfo);
    		editor.putString("mappackageinfo", packageJson);
    		editor.commit();
    	}
    }
    /**
     * Returns null when nothing is stored or when parsing throws, because the exception is
     * swallowed; callers must handle null.
     */
    public static Map<Object,FrtPackageInfo> getMapFrtPackageInfo(){
    	Map<Object,FrtPackageInfo> packageInfo = null;
    	
    	if(sharedPreferences == null){
			sharedPreferences = AbSharedUtil.getDefaultSharedPreferences(CyBusiInfoActivity.mContext);
		}
    	if(gson == null){
    		gson = new Gson();
    	}
    	String packageJson = sharedPreferences.getString("mappackageinfo", "");
    	
    	if(packageJson !=null && packageJson.length() > 0){
    		TypeToken<HashMap<Object,FrtPackageInfo>> obj = new TypeToken<HashMap<Object,FrtPackageInfo>>(){};
    		try {
    			packageInfo = gson.fromJson(packageJson, obj.getType());
    		} catch (Exception e) {}
    	}
    	return packageInfo;
    }

	/**
	 * Unregistering here pairs with the register call in onCreate, so a destroyed instance no
	 * longer receives events.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册事件
        EventBus.getDefault().unregister(this);
    }
    
    
    /**
     * 处理消息事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent action) {
    	action.getMsg();
    	// Clearing sets tableId to null, but refreshTableState then reloads from preferences, so
    	// the id stays null only when no table is stored.
    	if("CLEAR_TABLE".equals(action.getMsgType())){
    		// 清空桌台时
    		tableId = null;
    		refreshTableState();
    	}
    }
	
    /**
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		// Request code 4 (btn_select_table) makes onActivityResult only refresh from the stored
		// table, while code 2 also re-runs initTableState; the reserve buttons pass the current
		// table so the picker can start from it.
		switch (v.getId()) {
			case R.id.ibtn_back:
				finish();
				break;
			// Picking from the booking list requires a login, while the reserve-table picker below
			// opens without one.
			case R.id.btn_select_table:
	            if(mUser == null){
	            	startActivity(new Intent(appContext, LoginActivity.class));
	    		}else{
					Intent intent = new Intent(activity, CyCustomerSelectBookingTableListActivity.class);
	    			startActivityForResult(intent, 4);
	    		}
				break;
			case R.id.btn_select_reserve_table:// 预定
				Intent bookOneIntent = new Intent(activity, CySelectTableActivity.class);
				bookOneIntent.putExtra("tableId", tableId);
				bookOneIntent.putExtra("tableName", tableName);
				bookOneIntent.putExtra("tableType", tableType);
				bookOneIntent.putExtra("bookDay", bookDate);
				bookOneIntent.putExtra("minChange", minChange);
				bookOneIntent.putExtra("bookStatus", tableStatus);
				bookOneIntent.putExtra("sourceFrom", "FuncWine");
				bookOneIntent.putExtra("spinnerTableType", spinnerTableType);
				startActivityForResult(bookOneIntent, 2);
				break;
			case R.id.btn_select_table_value:
	            if(mUser == null){
	            	startActivity(new Intent(appContext, LoginActivity.class));
	    		}else{
					Intent intent = new Intent(activity, CyCustomerSelectBookingTableListActivity.class);
	    			startActivityForResult(intent, 2);
	    		}
				break;
			case R.id.btn_select_reserve_table_value:// 预定
				Intent bookTwoIntent = new Intent(activity, CySelectTableActivity.class);
				bookTwoIntent.putExtra("tableId", tableId);
				bookTwoIntent.putExtra("tableName", tableName);
				bookTwoIntent.putExtra("tableType", tableType);
				bookTwoIntent.putExtra("bookDay", bookDate);
				bookTwoIntent.putExtra("minChange", minChange);
				bookTwoIntent.putExtra("bookStatus", tableStatus);
				bookTwoIntent.putExtra("sourceFrom", "FuncWine");
				bookTwoIntent.putExtra("spinnerTableType", spinnerTableType);
				startActivityForResult(bookTwoIntent, 2);
				break;
			// Checks run in order: table, then date, then login, then a non-empty cart; only when
			// all pass are the cart map and table details sent to settlement.
			case R.id.btn_settlement: //结算
				if(AbStrUtil.isEmpty(tableId)){
					new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("您还没有选择桌台。").show();
				}else if(AbStrUtil.isEmpty(bookDate)){
					new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("您还没有选择日期。").show();
				}else if(mUser == null){
	    	    	startActivity(new Intent(appContext, LoginActivity.class));
	    		}else{
					if(cartMap!=null && cartMap.size() > 0){
						Intent settlementIntent = new Intent(appContext, CyBusiBookingSettleAccountActivity.class);
						settlementIntent.putExtra("cartList", cartMap);
						settlementIntent.putExtra("tableId", tableId);
						settlementIntent.putExtra("tableName", tableName);
						settlementIntent.putExtra("tableType", tableType);
						settlementIntent.putExtra("bookDay", bookDate);
						settlementIntent.putExtra("minChange", minChange);
						settlementIntent.putExtra("bookStatus", tableStatus);
						settlementIntent.putExtra("spinnerTableType", spinnerTableType);
						settlementIntent.putExtra("tableCategory", mCurrentCategory);
						settlementIntent.putExtra("tableRemark", tableRemark);
						startActivity(settlementIntent);
					}else{
						new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("当前购物车没有任何商品。").show();
					}
	    		}
				break;
			// Same hand-off as settlement but without the table and date checks, so a delivery
			// order with no table can still reach the settlement screen.
			case R.id.tv_shopping_cart:
	            if(mUser == null){
	    	    	startActivity(new Intent(appContext, LoginActivity.class));
	    		}else{
	    			if(cartMap!=null && cartMap.size() > 0){
	    				Intent settlementIntent = new Intent(appContext, CyBusiBookingSettleAccountActivity.class);
	    				settlementIntent.putExtra("cartList", cartMap);
	    				settlementIntent.putExtra("tableId", tableId);
						settlementIntent.putExtra("tableName", tableName);
						settlementIntent.putExtra("tableType", tableType);
						settlementIntent.putExtra("bookDay", bookDate);
						settlementIntent.putExtra("minChange", minChange);
						settlementIntent.putExtra("bookStatus", tableStatus);
						settlementIntent.putExtra("spinnerTableType", spinnerTableType);
						settlementIntent.putExtra("tableCategory", mCurrentCategory);
						settlementIntent.putExtra("tableRemark", tableRemark);
	    				startActivity(settlementIntent);
	    			}else{
	    				new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("当前购物车没有任何商品。").show();
	    			}
	    		}
				break;
			default:
				break;
		}
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results with any other resultCode, or without data, leave the current table untouched.
    	super.onActivityResult(requestCode, resultCode, data);
    	// Both results save the returned table before refreshing, so the state read back from
    	// preferences matches what was just picked. Code 2 re-runs initTableState on this
    	// activity's intent extras, which the result data replaces first.
    	switch (requestCode) {
	        case 2:
	            if (resultCode == Activity.RESULT_OK && data!=null) {
	            	tableId = data.getStringExtra("tableId");
	            	tableName = data.getStringExtra("tableName");
	    			tableType = data.getStringExtra("tableType");
	    			minChange = data.getDoubleExtra("minChange", 0.0);
	    			bookDate = data.getStringExtra("bookDay");
	    			spinnerTableType = data.getStringExtra("spinnerTableType");
	    			mCurrentCategory = data.getStringExtra("mCurrentCategory");
	    			tableStatus = data.getStringExtra("bookStatus");
	    			tableRemark = data.getStringExtra("tableRemark");
	            	
	    			currentTable = new TableModel(tableId, tableName, tableType, minChange, bookDate, tableStatus, spinnerTableType, mCurrentCategory, tableRemark);
	    			
	    			AddTable(currentTable);
	    			
	            	// Merging the result into this activity's intent gives initTableState new
	            	// tableId and tableName extras, so it takes the booking branch and redraws the
	            	// minimum-charge prompt.
	            	getIntent().putExtras(data);
	            	initTableState();
	            }
	            break;
	        case 4:
	            if (resultCode == Activity.RESULT_OK && data!=null) {
	            	tableId = data.getStringExtra("tableId");
	            	tableName = data.getStringExtra("tableName");
	    			tableType = data.getStringExtra("tableType");
	    			minChange = data.getDoubleExtra("minChange", 0.0);
	    			bookDate = data.getStringExtra("bookDay");
	    			spinnerTableType = data.getStringExtra("spinnerTableType");
	    			mCurrentCategory = data.getStringExtra("mCurrentCategory");
	    			tableStatus = data.getStringExtra("bookStatus");
	    			tableRemark = data.getStringExtra("tableRemark");
	            	
	    			currentTable = new TableModel(tableId, tableName, tableType, minChange, bookDate, tableStatus, spinnerTableType, mCurrentCategory, tableRemark);
	    			
	    			AddTable(currentTable);
	    			
	            	// Code 4 only refreshes from the table that was just stored, leaving the
	            	// intent extras as they were.
	            	refreshTableState();
	            }
	            break;
	        default:
	            break;
    	}
	}
    

	/**
	 * 移除购物车商品
	 */
	public void removeCartGoods(String mCartId) {
		// With no id, every chosen item in datas is removed by its type-plus-id key (type 2, id 15
		// gives "215") and the cart is saved after each removal; otherwise only the given key is
		// removed.
		if(mCartId == null || "".equals(mCartId)){
			for(int i=0;i<datas.size();i++ ){
				if(datas.get(i).isChoosed()){
					FrtGoodsInfo cart = (FrtGoodsInfo) datas.get(i);
					cartMap.remove("" + cart.getType() + cart.getId());
					AddFrtGoodsInfo(appContext,mUser);
				}
			}
		}else{
			cartMap.remove(mCartId);
			AddFrtGoodsInfo(appContext,mUser);
		}
		
		// After removal the table is dropped and the stored cart for this shop and user is blanked
		// by removeLocation, while cartMap keeps the remaining items; initTableState then redraws
		// from the intent.
		tableId = "";
		removeLocation();
		
		initTableState();
	}
	
	/**
	 * 移除购物车商品
	 */
	public static void removeUpdateCartGoods(String mCartId) {
		// Same removal as removeCartGoods but static and with no screen refresh, so it can run
		// from code that holds no instance; it relies on appContext and mUser set by an earlier
		// onCreate.
		if(mCartId == null || "".equals(mCartId)){
			for(int i=0;i<datas.size();i++ ){
				if(datas.get(i).isChoosed()){
					FrtGoodsInfo cart = (FrtGoodsInfo) datas.get(i);
					cartMap.remove("" + cart.getType() + cart.getId());
					AddFrtGoodsInfo(appContext,mUser);
				}
			}
		}else{
			cartMap.remove(mCartId);
			AddFrtGoodsInfo(appContext,mUser);
		}
		
		tableId = "";
		removeLocation();
	}
	
}
