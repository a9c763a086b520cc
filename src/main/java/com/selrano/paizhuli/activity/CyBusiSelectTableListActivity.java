/*
 * Lets the user pick one table for a booking. It posts a table-list request for the current shop,
 * booking day and status, then shows the returned tables under type headers in a four-column grid.
 * onCreate reads the preselected id, name, day and status from the intent and builds the grid in
 * initViews. loadTableData then fetches the list and replaces selectItems with the output of
 * loadFromNetTableData. Selection state lives both on the SelectTableItem objects and in
 * currentTableName and the selectedTable* fields, which the click handler, refreshSelection and
 * goSelectReturn read and write. Confirming needs a non-empty currentTableName, and the choice
 * goes back to the caller through setResult.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbDateUtil;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.andbase.library.util.AbViewUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.BusiSelectTableQuickAdapter;
import com.selrano.paizhuli.global.BusiTableMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtTableInfo;
import com.selrano.paizhuli.model.SelectTableItem;
import com.selrano.paizhuli.net.msg.GetBookTableListReq;
import com.selrano.paizhuli.net.msg.GetBookTableListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * 用户预定时候取餐台信息
 */

public class CyBusiSelectTableListActivity extends AbBaseActivity implements View.OnClickListener{

	private Context context;
	private Activity activity;
	private MyApplication app;

	private RecyclerView recyclerView;
	private BusiSelectTableQuickAdapter tableAdapter;
	/**
	 * Items the adapter draws and the click handler indexes by position; a successful load
	 * replaces the whole list, and the same object is handed to the adapter with setNewData so
	 * positions keep matching.
	 */
	private List<SelectTableItem> selectItems = new ArrayList<>();
	
	/**
	 * Maps getId of both header and table items to the item; it is recreated on every build, so
	 * stale entries from an earlier load do not survive.
	 */
	private HashMap<Integer, SelectTableItem> itemsById = new HashMap<>();
	private int pageNumber = 1;

	private TextView selectedTableText;
	//返回按钮
	private ImageButton backButton;
	//确认按钮
	private Button confirmButton;

	/**
	 * Drives the label and gates the confirm button; it starts as the intent's tableName, or ""
	 * when that extra is absent.
	 */
	private String currentTableName = "";
	/**
	 * Preselected or clicked table id as a string; list building parses it with
	 * MyStrUtil.toInteger to mark the matching item selected.
	 */
	private String selectedTableId;
	/**
	 * Stays null until a table is clicked in this screen; goSelectReturn fills it in when it is
	 * still null.
	 */
	private String selectedTableName;
	private Double minCharge;
	private String tableTypeName;

	/**
	 * 查询参数
	 */
	private String bookDay = "";
	/**
	 * Sent to the server as the book status filter; "0" when the intent gives none.
	 */
	private String tableStatus ="0";

	/**
	 * 加载提示窗口
	 */
	private SweetAlertDialog loadingDialog;

	/**
	 * 重写onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busi_select_table_list);
		
		app = (MyApplication) getApplicationContext();
		activity = this;
		context = this;

		// No default here: a null id means nothing is preselected, because the builders skip an
		// empty id.
		selectedTableId = getIntent().getStringExtra("tableId");
		currentTableName = getIntent().getStringExtra("tableName") == null ? "" : getIntent().getStringExtra("tableName");

		// Falls back to today's date in yyyy-MM-dd form, the format the request carries.
		bookDay = getIntent().getStringExtra("bookDay")==null? AbDateUtil.getCurrentDate("yyyy-MM-dd"):getIntent().getStringExtra("bookDay");
		tableStatus = getIntent().getStringExtra("tableStatus")==null?"0":getIntent().getStringExtra("tableStatus");

		// 初始化控件
		initViews();
		// Must run after initViews, because the response callback uses tableAdapter and
		// selectedTableText.
		loadTableData();
	}
	
	/**
	 * 初始化所有控件
	 */
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.btn_ok);
		confirmButton.setOnClickListener(this);

		selectedTableText = (TextView) findViewById(R.id.tv_selected_table);

		recyclerView = (RecyclerView) findViewById(R.id.rv_list);
		tableAdapter = new BusiSelectTableQuickAdapter(activity, selectItems);

		// Four columns; each item's getSpanSize decides its width, so an item returning 4 fills a
		// row and one returning 1 takes a quarter.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		recyclerView.setLayoutManager(layoutManager);

		tableAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {

			@Override
			public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				// The position indexes selectItems directly, which is only valid while the adapter
				// holds that same list.
				return selectItems.get(position).getSpanSize();
			}
		});

		recyclerView.setAdapter(tableAdapter);

		recyclerView.addOnItemTouchListener(new OnItemClickListener() {
			@Override
			public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

				final SelectTableItem clickItem = selectItems.get(position);
				// Selection only changes when an unselected type-2 item is clicked; clicking a
				// selected table or a header leaves every flag as it was.
				boolean newSelectedState = !clickItem.isSelected();
				// 类型2为桌台项，选中时只保留当前桌台为选中状态
				if (clickItem.getItemType() == 2 && newSelectedState) {
					// Clears every other item, headers included, so at most one table ends up
					// selected; the chosen table's name, minimum charge and type name are cached
					// here for goSelectReturn.
					for (int i = 0; i < selectItems.size(); i++) {
						if (selectItems.get(i).getItemType() == 2 && selectItems.get(i).getId() == clickItem.getId() ) {
							selectItems.get(i).setSelected(true);
							selectedTableId = clickItem.getId()+"";
							selectedTableName = selectItems.get(i).getTableInfo().getName();
							minCharge = selectItems.get(i).getTableInfo().getMinCharge();
							tableTypeName = selectItems.get(i).getTableInfo().getTableType().getName();
						} else {
							selectItems.get(i).setSelected(false);
						}

					}
				}

				// refreshSelection must run before updateSelectedText, since the label reads the
				// name it stores.
				refreshSelection();
				updateSelectedText();

				// The adapter is redrawn after a 300 ms delay rather than at once; the selection
				// flags are already set by this point.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tableAdapter.notifyDataSetChanged();
					}
				}, 300);
			}
		});

		// 添加一个尾部(占位)
		View footerView = new View(activity);
		footerView.setBackgroundResource(R.color.colorBg);

		// An 80 dp blank footer in the background colour adds empty space below the last grid row.
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
				DrawerLayout.LayoutParams.MATCH_PARENT,
				(int) AbViewUtil.dip2px(activity, 80));
		footerView.setLayoutParams(params);

		tableAdapter.addFooterView(footerView);
	}

	/**
	 * 将餐台分类和餐台信息相结合,并转化成为list类型的数据
	 * @param fromNetTableList 从网络获取的餐台信息
	 */
	public List<SelectTableItem> loadFromNetTableData(List<FrtTableInfo> fromNetTableList) {

		// Fresh map per build, so ids from a previous response are not kept.
		itemsById = new HashMap<>();
		
		Set<Integer> selectedIds = new HashSet<>();
		if (!AbStrUtil.isEmpty(selectedTableId)) {
			selectedIds.add(MyStrUtil.toInteger(selectedTableId));
		}

		List<SelectTableItem> items = new ArrayList<>();

		// key为桌台类型ID，value为该类型下的桌台信息
		Map<Integer, List<FrtTableInfo>> map = new HashMap<Integer, List<FrtTableInfo>>();
		List<FrtTableInfo> list;
		for (FrtTableInfo info : fromNetTableList) {
			// Groups tables by table type id; a type's list is created on its first table and put
			// back after each add.
			list = map.get(info.getTableType().getId());
			if (list == null) {
				list = new ArrayList<FrtTableInfo>();
			}
			// Each entry is copied field by field into a new FrtTableInfo; the table type object
			// is shared, not copied.
			FrtTableInfo frtTableInfo = new FrtTableInfo();
			frtTableInfo.setId(info.getId());
			frtTableInfo.setBusiId(info.getBusiId());
			frtTableInfo.setBusiName(info.getBusiName());
			frtTableInfo.setName(info.getName());
			frtTableInfo.setDescribe(info.getDescribe());
			frtTableInfo.setSeatNum(info.getSeatNum());
			frtTableInfo.setMinCharge(info.getMinCharge());
			frtTableInfo.setCover(info.getCover());
			frtTableInfo.setStatus(info.getStatus());
			frtTableInfo.setRemarks(info.getRemarks());
			frtTableInfo.setBookStatus(info.getBookStatus());
			frtTableInfo.setBookDay(info.getBookDay());

			frtTableInfo.setTableType(info.getTableType());

			list.add(frtTableInfo);
			map.put(info.getTableType().getId(), list);
		}

		for (Map.Entry<Integer, List<FrtTableInfo>> entry : map.entrySet()) {
			if (entry.getValue().size() > 0) {
				// A header item per non-empty type, labelled with the type name and carrying the
				// group's first table as its table info.
				SelectTableItem categorySelectItem = new SelectTableItem(1, 4, entry.getKey(), entry.getValue().get(0).getTableType().getName(), entry.getValue().get(0), entry.getKey());
				itemsById.put(categorySelectItem.getId(), categorySelectItem);

				items.add(categorySelectItem);
				// 选中判断
				if (selectedIds.contains(categorySelectItem.getId())) {
					categorySelectItem.setSelected(true);
				}
			}

			/* 添加数据 */
			if (entry.getValue().size() > 0) {
				for (FrtTableInfo tableInfo : entry.getValue()) {
					// Table items follow their header, so within a group the list reads header,
					// then tables in response order.
					SelectTableItem selectItem = new SelectTableItem(2, 1, tableInfo.getId(), tableInfo.getName(), tableInfo, entry.getKey());
					itemsById.put(selectItem.getId(), selectItem);
					items.add(selectItem);
					// 选中判断
					if (selectedIds.contains(selectItem.getId())) {
						selectItem.setSelected(true);
					}
				}
			}
		}

		// Sorts by pId descending (t1 against t); Collections.sort is stable, so items with equal
		// pId keep the header-then-tables order they were added in.
		Collections.sort(items, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareItems((SelectTableItem) o1, (SelectTableItem) o2);
			}

			public int compareItems(SelectTableItem t, SelectTableItem t1) {
				return t1.getpId().compareTo(t.getpId());
			}

		});
		// This runs over the field selectItems, which still holds the previous list because the
		// caller assigns the result only afterwards; on the first load that list is empty, so the
		// label shows the intent's tableName.
		refreshSelection();
		updateSelectedText();
		return items;
	}

	public List<SelectTableItem> getServiceData() {

		itemsById = new HashMap<>();

		Set<Integer> selectedIds = new HashSet<>();
		if (!AbStrUtil.isEmpty(selectedTableId)) {
			selectedIds.add(MyStrUtil.toInteger(selectedTableId));
		}

		List<SelectTableItem> items = new ArrayList<>();

		// Same grouping as loadFromNetTableData, but fed from BusiTableMgr's list instead of a
		// server response, and without the final cross-group sort.
		List<FrtTableInfo> dataList = BusiTableMgr.getInstance().getTableList(activity);

		// key为桌台类型ID，value为该类型下的桌台信息
		Map<Integer, List<FrtTableInfo>> map = new HashMap<Integer, List<FrtTableInfo>>();
		List<FrtTableInfo> list;
		for (FrtTableInfo info : dataList) {
			list = map.get(info.getTableType().getId());
			if (list == null) {
				list = new ArrayList<FrtTableInfo>();
			}
			FrtTableInfo frtTableInfo = new FrtTableInfo();
			frtTableInfo.setId(info.getId());
			frtTableInfo.setBusiId(info.getBusiId());
			frtTableInfo.setBusiName(info.getBusiName());
			frtTableInfo.setName(info.getName());
			frtTableInfo.setDescribe(info.getDescribe());
			frtTableInfo.setSeatNum(info.getSeatNum());
			frtTableInfo.setMinCharge(info.getMinCharge());
			frtTableInfo.setCover(info.getCover());
			frtTableInfo.setStatus(info.getStatus());
			frtTableInfo.setRemarks(info.getRemarks());
			frtTableInfo.setBookStatus(info.getBookStatus());
			frtTableInfo.setBookDay(info.getBookDay());

			frtTableInfo.setTableType(info.getTableType());

			list.add(frtTableInfo);
			// 台位号升序
			Collections.sort(list, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareTableInfos((FrtTableInfo) o1, (FrtTableInfo) o2);
				}

				public int compareTableInfos(FrtTableInfo info, FrtTableInfo info_) {
					return info.getId().compareTo(info_.getId());
				}

			});
			map.put(info.getTableType().getId(), list);
		}

		for (Map.Entry<Integer, List<FrtTableInfo>> entry : map.entrySet()) {
			if (entry.getValue().size() > 0) {
				SelectTableItem categorySelectItem = new SelectTableItem(1, 4, entry.getKey(), entry.getValue().get(0).getTableType().getName(), entry.getValue().get(0), entry.getKey());
				itemsById.put(categorySelectItem.getId(), categorySelectItem);
				
				items.add(categorySelectItem);
				// 选中判断
				if (selectedIds.contains(categorySelectItem.getId())) {
					categorySelectItem.setSelected(true);
				}
			}

			/* 添加数据 */
			if (entry.getValue().size() > 0) {
				for (FrtTableInfo tableInfo : entry.getValue()) {
					SelectTableItem selectItem = new SelectTableItem(2, 1, tableInfo.getId(), tableInfo.getName(), tableInfo, entry.getKey());
					itemsById.put(selectItem.getId(), selectItem);
					items.add(selectItem);
					// 选中判断
					if (selectedIds.contains(selectItem.getId())) {
						selectItem.setSelected(true);
					}
				}
			}
		}

		refreshSelection();
		updateSelectedText();
		return items;
	}

	/**
	 * 根据选中状态更新已选桌台名称
	 */
	private String refreshSelection() {
		// The last selected item wins; when none is selected the previous name is kept rather than
		// cleared, so a preselected name survives.
		for (SelectTableItem item : selectItems) {
			if (item.isSelected()) {
				currentTableName = item.getTableInfo().getName();
			} else {
				item.setSelected(false);
			}
		}
		return currentTableName;
	}

	private void updateSelectedText() {
		// A null or empty name shows the prompt; otherwise the label reads, for a table named A1,
		// "已选 A1 台".
		if(currentTableName==null||"".equals(currentTableName)){
			selectedTableText.setText("请选择桌台");
		}else{
			selectedTableText.setText("已选 " + currentTableName + " 台");
		}
	}

	/**
	 * 按钮点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_ok:
			// Same empty check as the label, so confirm only proceeds once some name is known.
			if(currentTableName ==null||"".equals(currentTableName)){
				AbToastUtil.showToast(context, "请选择桌台");
			}else{
				goSelectReturn();
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * 选择完成返回
	 */
	public void goSelectReturn() {
		// A null name means no table was clicked here; the last selected table item is used, and
		// failing that the name passed in, in which case minimum charge and type name stay null.
		if (selectedTableName == null) {
			for (SelectTableItem item : selectItems) {
				if (item.getItemType() == 2 && item.isSelected()) {
					selectedTableName = item.getTableInfo().getName();
					minCharge = item.getTableInfo().getMinCharge();
					tableTypeName = item.getTableInfo().getTableType().getName();
				}
			}
			if (selectedTableName == null) {
				selectedTableName = currentTableName;
			}
		}
		Intent data = new Intent();
		data.putExtra("tableId", selectedTableId);
		data.putExtra("tableName", selectedTableName);
		// The key is "minChange", and callers must read the minimum charge under that exact
		// spelling. The value is a Double and may be null if no table is selected.
		data.putExtra("minChange", minCharge);
		data.putExtra("tableType", tableTypeName);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 加载餐品桌台的信息
	 */
	private void loadTableData() {

		// The progress dialog cannot be cancelled; each outcome below either dismisses it or turns
		// it into an error dialog whose confirm closes the screen.
		loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		loadingDialog.setTitleText("加载中...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		GetBookTableListReq req = new GetBookTableListReq();
		// Shop id comes from shared preferences, defaulting to 0 when none is stored.
		req.setBusiId(AbSharedUtil.getInt(context, "bs_current_shop_id", 0));
		req.setBookStatus(tableStatus);
		req.setBookDay(bookDay);

		// The encoded request is posted as a single form field named "data".
		OkHttpUtils
				.post()
				.url(MyConstant.SERVER_URL)
				.addParams(
						"data",
						MsgEncodeUtil.msgObjEncode
								(req))
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// Network failure reuses the open dialog, switching it to an error type
						// whose button finishes the activity.
						loadingDialog.setTitleText("提示")
								.setContentText("数据加载失败，请稍后再试。")
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										activity.finish();
									}
								})
								.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}

					@Override
					public void onResponse(String response, int id) {
						
						// An empty body is treated like a network failure.
						if(AbStrUtil.isEmpty(response)){
							
							loadingDialog.setTitleText("提示")
									.setContentText("数据加载失败，请稍后再试。")
									.setConfirmText("确定")
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											activity.finish();
										}
									})
									.changeAlertType(SweetAlertDialog.ERROR_TYPE);
						}else{
							try{
								
								// Decoding and list building share one try, so any exception they
								// throw lands in the catch below.
								GetBookTableListRes res = MsgEncodeUtil.msgObjDecode(response, GetBookTableListRes.class);
								// A non-zero return code shows the server's own message before
								// closing.
								if (res.getRetCode() != 0) {
									loadingDialog.setTitleText("数据加载失败")
											.setContentText(res.getRetMsg())
											.setConfirmText("确定")
											.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											activity.finish(); }
									}).changeAlertType(SweetAlertDialog.ERROR_TYPE);
								} else {
									
									// 初始化桌台信息
									List<FrtTableInfo> tableInfos =  res.getList();
									// The field is reassigned and the adapter given the new list,
									// keeping click positions aligned with what is drawn.
									selectItems = loadFromNetTableData(tableInfos);
									tableAdapter.setNewData(selectItems);
									tableAdapter.notifyDataSetChanged();
									loadingDialog.dismiss();
								}
							}catch (Exception e){
								
								// Any exception while decoding or building also ends with an error
								// dialog that finishes the activity.
								loadingDialog.setTitleText("异常")
										.setContentText("数据加载失败，请稍后再试。")
										.setConfirmText("确定")
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										activity.finish();
									}
								}).changeAlertType(SweetAlertDialog.ERROR_TYPE);
							}
						}
					}
				});
	}
}
