/*
 * Shows a paged, pull-to-refresh list of goods for the shop whose ID is stored in shared
 * preferences, filtered by a category string, and lets the user change a quantity and add items to
 * a cart held by the hosting CyBusiOrderDishesActivity. Each page comes from a POST to
 * MyConstant.SERVER_URL carrying an encoded GetGoodsInfoListReq. The callback replaces or appends
 * adapter data and updates currentPage and totalPage, which decide whether a later load-more sends
 * a request at all. The static mCurrentSecType and mCurrentSecTypeIds hold parallel
 * comma-separated names and IDs that addCategory turns into a one-time category header before it
 * loads page 1.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.CyBusiOrderDishesActivity;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.adapter.BusiWineDrinksAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtGoodsInfo;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.GetGoodsInfoListReq;
import com.selrano.paizhuli.net.msg.GetGoodsInfoListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.ToolsUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as both the refresh listener and the adapter's load-more listener; while one of them runs,
 * the other is switched off, and loadGoods switches it back on when the request ends.
 */
public class CyBusiWineTeaFragment extends BaseScrollFragment implements
		SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

	private Activity activity;
	private Context context;

	/** 下拉刷新视图 */
	private SwipeRefreshLayout refreshLayout;
	/** 商品列表 */
	private RecyclerView recyclerView;
	private BusiWineDrinksAdapter adapter;
	/**
	 * Cast from getActivity() without a check, so the fragment only works inside that activity;
	 * its cart counters and footer views are written directly when an item is added.
	 */
	private CyBusiOrderDishesActivity orderActivity;
	private MyApplication app;
	/**
	 * Re-read in every onResume, so a login finished in LoginActivity is seen on return; null
	 * means no user is logged in.
	 */
	private User user;
	// 商家ID
	private int shopId;

	private List<FrtGoodsInfo> goodsList = new ArrayList<FrtGoodsInfo>();
	// 总页数，默认为1
	private int totalPage = 1;
	// 当前页，默认为第0页
	private int currentPage = 0;
	private String primaryTypeId = "";
	private String selectedTypeId = "";
	/**
	 * Empty until addCategory runs, so a refresh before then sends an empty goods type.
	 */
	private String goodsType = "";
	View headerView;
	/**
	 * Static, so these values are shared by every instance; names and IDs are matched by position
	 * after splitting on commas.
	 */
	public static String mCurrentSecType = "";  //分类名称
	public static String mCurrentSecTypeIds = "";  //分类ID

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.busi_wine_list_fragment,
				container, false);
		this.context = getContext();
		this.activity = getActivity();
		this.app = (MyApplication) activity.getApplication();
		orderActivity = (CyBusiOrderDishesActivity) getActivity();
		// Falls back to 0 when no shop ID has been stored.
		shopId = AbSharedUtil.getInt(
				context, "bs_current_shop_id", 0);
		initViews(view);
		return view;
	}

	public void onResume() {
		super.onResume();
		this.user = app.getLoginUser();
	}

	private void initViews(View view) {
		this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
		this.refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		// 为SwipeRefreshLayout设置刷新事件监听器
		refreshLayout.setOnRefreshListener(this);
		// 定制RecyclerView布局
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// 初始化商品数据Adapter
		adapter = new BusiWineDrinksAdapter(activity, goodsList);
		// The adapter calls onLoadMoreRequested when the list is scrolled to its end.
		adapter.setOnLoadMoreListener(this);

		recyclerView.setAdapter(adapter);
		// 添加分割线
		recyclerView.addItemDecoration(new RecycleViewDivider(context,
				LinearLayoutManager.VERTICAL, 5, ContextCompat.getColor(
						context, R.color.dividerColor)));
		recyclerView.addOnItemTouchListener(new OnItemClickListener() {

			// BaseQuickAdapter条目点击事件
			public void SimpleOnItemClick(BaseQuickAdapter adapter, View view,
					int i) {
			}

			// 在RecycleView中子View点击事件
			public void onItemChildClick(BaseQuickAdapter adapter, View view,
					int position) {
				super.onItemChildClick(adapter, view, position);
				try {
					FrtGoodsInfo goods = (FrtGoodsInfo) adapter.getData().get(
							position);
					Object tag = view.getTag();
					switch (view.getId()) {
					case R.id.ibtn_subtract:// 减号
						// Only a view with an Integer tag is handled; the tag's value is not used.
						if (tag != null && tag instanceof Integer) {
							// A row with no count is treated as count 1.
							int selectNum = 1;
							if (goodsList.get(position).getNum() == null)
								selectNum = 1;
							else
								selectNum = goodsList.get(position).getNum();

							// The count never drops below 1: count 1 only shows a toast, while
							// count 3 becomes 2 and the row total becomes price × 2.
							if (selectNum > 1) {
								selectNum--;

								// A null sell price counts as 0; text that is not a number makes
								// parseDouble throw, and the catch below swallows it.
								double price = 0;
								if (goodsList.get(position).getSellPrice() != null)
									price = Double.parseDouble(goodsList.get(
											position).getSellPrice());

								goodsList.get(position).setNum(selectNum);
								goodsList.get(position)
										.setTotalAmount(price * selectNum);

								CyBusiWineTeaFragment.this.adapter.notifyDataSetChanged();
							} else {
								AbToastUtil.showToast(CyBusiWineTeaFragment.this
										.activity, "最少选择一件商品");
							}
						}
						break;
					case R.id.ibtn_add:// 增加
						if (tag != null && tag instanceof Integer) {
							int selectNum1 = 1;
							if (goodsList.get(position).getNum() == null)
								selectNum1 = 1;
							else
								selectNum1 = goodsList.get(position).getNum();

							double price = 0;
							if (goodsList.get(position).getSellPrice() == null)
								price = 0;
							else
								price = Double.parseDouble(goodsList.get(
										position).getSellPrice());

							// No upper bound: with sell price "12.5" and count 2 the row becomes
							// count 3 with total 37.5.
							selectNum1++;
							goodsList.get(position).setNum(selectNum1);
							goodsList.get(position).setTotalAmount(
									price * selectNum1);

							CyBusiWineTeaFragment.this.adapter.notifyDataSetChanged();
						}
						break;
					case R.id.layout_cart:// 加入购物车

						// 未登录时跳转到登录页
						if (CyBusiWineTeaFragment.this.user == null) {
							Intent it = new Intent(CyBusiWineTeaFragment.this
									.context, LoginActivity.class);
							startActivity(it);
						} else {
							FrtGoodsInfo cartgood = new FrtGoodsInfo();

							FrtGoodsInfo goodsInfo = goodsList.get(position);

							int selectNum = 1;
							if (goodsList.get(position).getNum() == null)
								selectNum = 1;
							else
								selectNum = goodsList.get(position).getNum();

							// Uses the row's stored total if there is one, otherwise count × sell
							// price, e.g. 2 × "8" gives 16.0.
							double totAmount = 0;
							if (goodsList.get(position).getTotalAmount() == null) {
								totAmount = selectNum
										* Double.parseDouble(goodsList.get(
												position).getSellPrice());
							} else {
								totAmount = goodsList.get(position)
										.getTotalAmount();
							}

							// Only with a count of 1 is the computed total written back onto the
							// row.
							if (selectNum == 1) {
								goodsInfo.setTotalAmount(totAmount);
							}
							// The activity's count and amount are running sums that grow with each
							// add; nothing here subtracts from them.
							orderActivity.selectNum = orderActivity.selectNum
									+ selectNum;
							orderActivity.totalAmount = totAmount
									+ orderActivity.totalAmount;

							cartgood.setId(goodsInfo.getId());
							cartgood.setName(goodsInfo.getName());
							cartgood.setPrice(goodsInfo.getPrice());
							cartgood.setDescribe(goodsInfo.getDescribe());
							cartgood.setCover(goodsInfo.getCover());
							cartgood.setSellPrice(goodsInfo.getSellPrice());
							cartgood.setUnit(goodsInfo.getUnit());
							// The cart key is the type "3" joined to the goods ID, so this entry
							// and the key below stay in step.
							cartgood.setType(Integer.parseInt("3"));

							// 购物车中尚无该商品
							if (CyBusiOrderDishesActivity.cartMap
									.get("3" + goodsInfo.getId()) == null) {

								cartgood.setNum(selectNum);

							} else {

								// 已在购物车中，累加已选择的数量
								cartgood.setNum(orderActivity.cartMap.get(
										"3" + goodsInfo.getId()).getNum()
										+ selectNum);

							}
							cartgood.setAddtime(System.currentTimeMillis());
							CyBusiOrderDishesActivity.cartMap.put("3"
									+ goodsInfo.getId(), cartgood);

							// Runs only after the entry has been put into cartMap.
							CyBusiOrderDishesActivity.AddFrtGoodsInfo(context,
									user);

							AbToastUtil.showToast(CyBusiWineTeaFragment.this
									.activity, "商品【" + goodsInfo.getName()
									+ "】已添加到购物车！");

							// The activity's count and amount views are refreshed from the running
							// sums updated above.
							orderActivity.tvWineNum
									.setText(orderActivity.selectNum + "");
							orderActivity.tvWineAmount.setText(ToolsUtil
									.doubleTrans2(orderActivity.totalAmount));
						}

						break;
					default:
						break;
					}
				} catch (Exception err11) {
					err11.printStackTrace();
				}
			}
		});

	}

	/**
	 * 显示分类头部并按默认一级分类加载商品
	 */
	public void addCategory() {
		// With no category IDs, no header is shown and nothing is loaded.
		if ("".equals(mCurrentSecTypeIds)) {

		} else {
			initCategoryHeader();
			String[] typeNames = mCurrentSecType.split(",");
			String[] typeIds = mCurrentSecTypeIds.split(",");

			// The check matters because splitting a string of only commas, such as ",", yields an
			// empty array.
			if (typeIds.length > 0) {
				primaryTypeId = typeIds[0];
				goodsType = primaryTypeId;
			}
			// Mode 1 is the refresh path; page 1 replaces the list.
			this.loadGoods(1, 1);
		}

	}

	/**
	 * 分类布局初始化
	 */
	private void initCategoryHeader() {
		// The header is built only once, so later calls reuse it even if the static category
		// strings have changed.
		if (headerView == null) {
			headerView = activity.getLayoutInflater().inflate(
					R.layout.busi_goods_type_header,
					(ViewGroup) recyclerView.getParent(), false);

			final String[] typeNames = mCurrentSecType.split(",");
			final String[] typeIds = mCurrentSecTypeIds.split(",");

			if (typeNames.length > 0) {
				final LinearLayout typeContainer = (LinearLayout) headerView
						.findViewById(R.id.layout_goods_type);

				typeContainer.removeAllViews(); // 清除旧的分类项

				// 添加分类项
				for (int i = 0; i < typeNames.length; i++) {
					LinearLayout itemView = (LinearLayout) activity
							.getLayoutInflater().inflate(
									R.layout.select_goods_type_item2, null);
					TextView item = (TextView) itemView
							.findViewById(R.id.tv_goods_type_name);
					item.setText(typeNames[i].toString());
					// The ID tag lets the click handler find each item again with findViewWithTag.
					item.setTag(typeIds[i]);

					// The first item starts highlighted, matching goodsType set to primaryTypeId
					// in addCategory.
					if (i == 0) {
						item.setTextColor(context.getResources().getColor(
								R.color.busiText1));
					}

					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TextView dish = ((TextView) v);
							// Resets every item to gray and then highlights only the one whose tag
							// matches the clicked view.
							for (int i = 0; i < typeIds.length; i++) {
								TextView item0 = (TextView) typeContainer
										.findViewWithTag(typeIds[i]);
								item0.setTextColor(context.getResources()
										.getColor(R.color.gray));

								if (typeIds[i].equals(((TextView) v).getTag()
										.toString())) {
									item0.setTextColor(context.getResources()
											.getColor(R.color.busiText1));

									selectedTypeId = ((TextView) v).getTag()
											.toString();

									// With primary ID "5" and clicked ID "8", goodsType becomes
									// "5,8".
									if (!"全部".equals(dish.getText().toString())) { // 非“全部”时按一级和二级分类查询
										goodsType = primaryTypeId + ","
												+ selectedTypeId;
									} else {
										goodsType = primaryTypeId;
									}

									// A new category always reloads from page 1 in refresh mode.
									loadGoods(1, 1);
								}
							}
						}
					});
					typeContainer.addView(itemView);
				}
			}

			adapter.addHeaderView(headerView);
		}
	}

	@Override
	public void onLoadMoreRequested() {
		// 加载更多期间禁用下拉刷新
		refreshLayout.setEnabled(false);

		// Asks for the page after the last one loaded; loadGoods checks it against totalPage.
		loadGoods(2, currentPage + 1);
	}

	@Override
	public void onRefresh() {
		// Load-more is turned off while refreshing so both cannot run at once; loadGoods turns it
		// back on.
		adapter.setEnableLoadMore(false);
		this.loadGoods(1, 1);
	}

	@Override
	public CharSequence getTitle(Resources resources) {
		return "茗茶";
	}

	public String getSelfTag() {
		return "BusiWineDrinksFragment";
	}

	@Override
	public boolean canScrollVertically(int i) {
		return recyclerView != null && recyclerView.canScrollVertically(i);
	}

	@Override
	public void onFlingOver(int y, long duration) {
		if (recyclerView != null) {
			recyclerView.smoothScrollBy(0, y);
		}
	}

	private void loadGoods(final int mode, final int page) {

		// No request is sent past the last page: with totalPage 3 and currentPage 3, load-more
		// asks for page 4, and after 200 ms the list is marked as ended and refresh is enabled
		// again.
		if (page > totalPage) {
			// 无需请求，延时结束刷新或加载状态
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mode == 1) {
						refreshLayout.setRefreshing(false);
						adapter.setEnableLoadMore(true);
					} else {
						refreshLayout.setEnabled(true);
						adapter.loadMoreEnd();
					}
				}
			}, 200);
		} else {
			GetGoodsInfoListReq req = new GetGoodsInfoListReq();

			req.setBusiId(shopId);
			req.setPageNo(page);
			// Pages hold 20 goods each.
			req.setPageSize(20);
			req.setGoodsType(goodsType);

			OkHttpUtils.post().url(MyConstant.SERVER_URL)
					.addParams("data", MsgEncodeUtil.msgObjEncode(req))
					.build().execute(new StringCallback() {
						@Override
						public void onResponse(String response, int id) {
							handleResponse(response, id);

						}

						@Override
						public void onError(Call call, Exception e, int id) {
							if (mode == 1) {
								refreshLayout.setRefreshing(false);
								adapter.setEnableLoadMore(true);
							} else {
								refreshLayout.setEnabled(true);
								adapter.loadMoreFail();
							}
							AbToastUtil.showToast(context,
									"数据加载失败，网络好像不稳定。");
						}

						public void handleResponse(String response, int id) {
							try {
								if (AbStrUtil.isEmpty(response)) {
									AbToastUtil.showToast(context,
											"数据加载失败，请稍后再试。");
									adapter.loadMoreFail();
								} else {
									GetGoodsInfoListRes res = MsgEncodeUtil
											.msgObjDecode(response,
													GetGoodsInfoListRes.class);

									// When the token check fails, handling stops here, before the
									// list or the refresh state is touched.
									if (!UserTokenCheck.check(activity,
											res.getRetCode())) {
										return;
									}

									// A nonzero return code shows the server's message and marks
									// the load as failed.
									if (res.getRetCode() != 0) {
										AbToastUtil.showToast(context,
												res.getRetMsg());
										adapter.loadMoreFail();
									} else {
										List<FrtGoodsInfo> data = res
												.getList();
										// The click handlers read items by position from goodsList,
										// so it is pointed at the adapter's full list once the data
										// is updated below.

										if (page == 1) {
											// Page 1 replaces all rows, which also drops any
											// counts set on the old rows.
											adapter.setNewData(data);
										} else {
											// An empty later page marks the list as ended instead
											// of adding rows.
											if (data == null
													|| data.size() == 0) {
												adapter.loadMoreEnd();
											} else {
												adapter.addData(data);
												adapter.loadMoreComplete();
											}
										}
										adapter.notifyDataSetChanged();
										goodsList = adapter.getData();
										currentPage = page;
										// A missing or non-positive total page count falls back to
										// 1, so the next load-more sends no request.
										if (res.getTotalPage() != null
												&& res.getTotalPage() > 0) {
											totalPage = res.getTotalPage();
										} else {
											totalPage = 1;
										}
									}
								}
							} catch (Exception e) {
								adapter.loadMoreFail();
							}
							// Re-enables whichever listener was switched off for this request:
							// load-more after a refresh, refresh after a load-more.
							if (mode == 1) {
								refreshLayout.setRefreshing(false);
								adapter.setEnableLoadMore(true);
							} else {
								refreshLayout.setEnabled(true);
							}
						}
					});
		}
	}

}
