/*
 * Shows a paged list of assistants, ordered by popularity when the "type" extra is "hot" and by id
 * otherwise, and keeps a JSON copy of the loaded list in shared preferences under a key chosen by
 * type. Pull-to-refresh and load-more both go through loadAssistants, which posts an encoded query
 * and then either replaces or appends adapter data, updates currentPage and totalPages, and
 * rewrites the cache. Item and button clicks open detail, login, reward or video screens, or
 * toggle a follow through AttentionTask. AttentionTask shows a blocking dialog until the server
 * replies. The user field, refreshed in onResume, decides whether follow and reward need a login
 * first.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.IndexAssistantAdapter;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MQueryAssistantReq;
import com.selrano.paizhuli.net.msg.MQueryAssistantRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ShowAssistantListActivity extends AbBaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

	private MyApplication app;
	private Context context;
	private Activity activity;
	private ImageButton backButton; // 返回按钮
	private TextView titleView; // 标题
	private IndexAssistantAdapter adapter;
	private RecyclerView recyclerView; // 显示列表
	private SwipeRefreshLayout swipeLayout; // 刷新控件
	private User user;
	private long lastLoadTime = 0;
	/**
	 * Last page loaded successfully; 0 until the first response arrives, and load-more always asks
	 * for currentPage + 1.
	 */
	private int currentPage = 0;
	/**
	 * Starts at 1 so the first page-1 request passes the page > totalPages check; each successful
	 * response overwrites it.
	 */
	private int totalPages = 1;

	private String title;
	/**
	 * "hot" selects hot ordering and the hot cache key; any other value uses id ordering and the
	 * new cache key.
	 */
	private String type;

	/**
	 * Created in AttentionTask.onPreExecute and dismissed or turned into an error alert in
	 * onAttentionResult.
	 */
	private SweetAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_assistant_list);

		Intent intent = getIntent();
		title = AbStrUtil.parseEmpty(intent.getStringExtra("title"));
		type = AbStrUtil.parseEmpty(intent.getStringExtra("type"));
		// A missing or empty extra falls back to the "new" list.
		if (AbStrUtil.isEmpty(type)) {
			type = "new";
		}
		app = (MyApplication) getApplicationContext();
		activity = ShowAssistantListActivity.this;
		context = getBaseContext();
		
		//获取控件对象
		initViews();
		// Must follow initViews, because the cached list is written into the adapter created
		// there.
		initData();
		//手动执行一次刷新数据
		onRefresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Read again on every resume, so a login finished in LoginActivity is seen on return; null
		// means no one is logged in.
		user = app.getLoginUser();
	}

	@Override
	public void onRefresh() {
		// 下拉刷新，不允许上拉载更多
		adapter.setEnableLoadMore(false);
		
		// Mode 1 always restarts from page 1; the finishing code in loadAssistants turns load-more
		// back on.
		loadAssistants(1, 1);
	}

	@Override
	public void onLoadMoreRequested() {
		// 上拉刷新，不允许下拉刷新
		swipeLayout.setEnabled(false);
		// For example, after page 2 has loaded this asks for page 3; if that is beyond totalPages
		// no request is sent and load-more is just ended.
		loadAssistants(2, (currentPage + 1));
	}

	/**
	 * 重写点击事件处理方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取控件对象
	 */
	private void initViews() {
		// 获取空间对象
		this.backButton = (ImageButton) findViewById(R.id.ibtn_back);
		this.backButton.setOnClickListener(this);
		this.titleView = (TextView) findViewById(R.id.tv_title);
		this.titleView.setText(title);

		this.recyclerView = (RecyclerView) findViewById(R.id.rv_list);
		this.swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		// 事件监听绑定
		this.swipeLayout.setOnRefreshListener(this);

		this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// Starts empty; cached data or the first page-1 response replaces this list through
		// setNewData.
		this.adapter = new IndexAssistantAdapter(activity, new ArrayList<FrtAssistant>());
		// 加载更多事件监听绑定
		this.adapter.setOnLoadMoreListener(this);
		// 设置打开动画
		this.adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
		this.recyclerView.setAdapter(adapter);
		this.recyclerView.addOnItemTouchListener(new OnItemClickListener() {
			@Override
			public void SimpleOnItemClick(BaseQuickAdapter adapter, View view,
					int position) {
				try {
					// 获取事件点击内容
					FrtAssistant assistant = (FrtAssistant) adapter.getData()
							.get(position);

					Intent intent = new Intent(context,
							AssistantInfoActivity.class);
					intent.putExtra("assistantId", assistant.getId());
					intent.putExtra("nickname", assistant.getNickname());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onItemChildClick(
					BaseQuickAdapter adapter,
					View view, int position) {
				super.onItemChildClick(adapter, view, position);
				try {
					// Any exception here, such as a bad position or a missing cover album, is
					// caught and only printed.
					FrtAssistant assistant = (FrtAssistant) adapter.getData()
							.get(position);

					switch (view.getId()) {
					case R.id.btn_book:
						Intent intent = new Intent(context,
								AssistantInfoActivity.class);
						intent.putExtra("assistantId",
								MyStrUtil.toInteger(assistant.getId()));
						intent.putExtra("nickname", assistant.getNickname());
						startActivity(intent);
						break;
					case R.id.btn_focused:
						if (user == null) {
							intent = new Intent(context, LoginActivity.class);
							startActivity(intent);
						} else {
							// 检查此用户是否已经关注
							if (AttentionMgr.getInstance().getAttentionById(context,
									assistant.getId()) == null) {
								new AttentionTask().execute("" + assistant.getId(), "1");
							} else {
								new AttentionTask().execute("" + assistant.getId(), "0");
							}
						}
						break;
					case R.id.btn_reward:
						if (user == null) {
							intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
						} else {
							intent = new Intent(context,
									RewardGiftActivity.class);
							intent.putExtra("assistantId",
									assistant.getId());
							intent.putExtra("mAssistantProfile", "");
							intent.putExtra("fromType", MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL);
							startActivity(intent);
						}
						break;
					case R.id.ibtn_play:
						intent = new Intent(context,
								PlayVideoActivity.class);
						intent.putExtra("path", assistant.getCoverAlbum()
								.getVideo());
						startActivity(intent);
						break;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		this.loadCachedAssistants();
	}

	/**
	 * 显示缓存的助理数据
	 */
	private void loadCachedAssistants() {
		String cachedAssistantData = "";
		// Separate keys keep the hot and new lists from overwriting each other's cache.
		if(type.equals("hot")){
			cachedAssistantData = AbSharedUtil.getString(context,
					"sp_show_assistant_hot_data", "");
		} else {
			cachedAssistantData = AbSharedUtil.getString(context,
					"sp_show_assistant_new_data", "");
		}
		
		if (!AbStrUtil.isEmpty(cachedAssistantData)) {
			// Reads the JSON array that loadAssistants writes after each successful load.
			List<FrtAssistant> showAssistants = JSON.parseArray(
					cachedAssistantData, FrtAssistant.class);
			this.adapter.setNewData(showAssistants);
			this.adapter.notifyDataSetChanged();
		}
		if (adapter.getData() == null
				|| adapter.getData().size() == 0
				|| (System.currentTimeMillis() - this.lastLoadTime) > 30000L) {
			loadAssistants(1, 1);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param mode
	 *            1: 刷新，2：加载更多
	 * @param page
	 *            页码
	 */
	private void loadAssistants(final int mode, final int page) {
		// Past the last page no request is made; after 500 ms the controls are restored, with mode
		// 1 stopping the spinner and mode 2 re-enabling swipe and marking the list ended.
		if (page > this.totalPages) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mode == 1) {
						swipeLayout.setRefreshing(false);
						adapter.setEnableLoadMore(true);
					} else {
						swipeLayout.setEnabled(true);
						adapter.loadMoreEnd();
					}
				}
			}, 500);
		} else {
			// 查询请求
			MQueryAssistantReq req = new MQueryAssistantReq();
			req.setPageNo(page);
			// 20 rows per page, so totalPage from the server is counted in pages of this size.
			req.setPageSize(20);
			if(this.type.equals("hot")){
				req.setOrderBy("hot");
			} else {
				req.setOrderBy("id");
			}
			
			// The city filter is only added when a current area is set; otherwise the query has no
			// city.
			ServiceArea area = AreaMgr.getInstance().getCurrArea(context);
			if (area != null) {

				req.setCityId(area.getId());
			}

			// 使用okHttp请求数据
			OkHttpUtils.post()
			.url(MyConstant.SERVER_URL)
			.addParams("data",
					MsgEncodeUtil.msgObjEncode(req))
			.build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					// Restores the same controls as the past-the-end case, but marks load-more as
					// failed so the user can retry.
					if (mode == 1) {
						swipeLayout.setRefreshing(false);
						adapter.setEnableLoadMore(true);
					} else {
						swipeLayout.setEnabled(true);
						adapter.loadMoreFail();
					}
					AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
				}

				@Override
				public void onResponse(String response, int id) {
					// An empty body counts as a failure; the finishing block below still releases
					// the refresh or swipe lock.
					if (AbStrUtil.isEmpty(response)) {
						AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
						adapter.loadMoreFail();
					} else {
						try {
							MQueryAssistantRes res = MsgEncodeUtil
									.msgObjDecode(response,
											MQueryAssistantRes.class);
							if (res.getRetCode() != 0) {
								AbToastUtil.showToast(context,
										res.getRetMsg());
								adapter.loadMoreFail();
							} else {
								// 刷新数据
								List<FrtAssistant> newData = res.getList();
								// Page 1 replaces the list; a later page appends, and an empty
								// later page ends load-more while currentPage still advances.
								if (page == 1) {
									adapter.setNewData(newData);
								} else {
									if (newData == null || newData.size() == 0) {
										adapter.loadMoreEnd();
									} else {
										adapter.addData(newData);
										adapter.loadMoreComplete();
									}
								}
								adapter.notifyDataSetChanged();
								currentPage = page;
								// Example: totalPage 3 stores 3, so a later request for page 4
								// goes to the short-circuit branch; a null or 0 value stores 1.
								if(res.getTotalPage() != null && res.getTotalPage() > 0){
									totalPages = res.getTotalPage();
								} else {
									totalPages = 1;
								}
								
								// 缓存新的数据
								if(type.equals("hot")){
									// The whole adapter list is cached, including appended pages,
									// so the next launch shows everything loaded so far.
									AbSharedUtil
									.putString(
											context,
											"sp_show_assistant_hot_data",
											JSON.toJSONString(adapter.getData()));
								} else {
									AbSharedUtil
									.putString(
											context,
											"sp_show_assistant_new_data",
											JSON.toJSONString(adapter.getData()));
								}
							}
						} catch (Exception e) {
							adapter.loadMoreFail();
						}
					}

					// Runs after every response, success or failure, to undo what onRefresh or
					// onLoadMoreRequested disabled before the call.
					if (mode == 1) {
						swipeLayout.setRefreshing(false);
						adapter.setEnableLoadMore(true);
					} else {
						swipeLayout.setEnabled(true);
					}
				}
			});
		}
	}
	
	
	/**
	 * Takes the assistant id as params[0] and "1" to follow or "0" to unfollow as params[1]; the
	 * network call runs in doInBackground and the result is handled on the UI thread.
	 */
	private class AttentionTask extends AsyncTask<String, Integer, BaseRes> {

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so the user cannot start a second toggle while this one is running.
			dialog = new SweetAlertDialog(ShowAssistantListActivity.this.activity, SweetAlertDialog.PROGRESS_TYPE);
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected BaseRes doInBackground(String... params) {
			return toggleAttention(params);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		@Override
		protected void onPostExecute(BaseRes result) {
			onAttentionResult(result);
		}

		// 切换关注状态
		protected BaseRes toggleAttention(String... params) {
			// Throws if params[0] is not numeric; callers pass the assistant id turned into a
			// string.
			Integer id = Integer.parseInt(params[0]);
			BaseRes res = null;
			if ("1".equals(params[1])) {
				res = AttentionMgr.getInstance().doAddAttention(
						ShowAssistantListActivity.this.context, user.getToken(), id);
			} else {
				res = AttentionMgr.getInstance().doCancelAttention(
						ShowAssistantListActivity.this.context, user.getToken(), id);
			}
			// Only a retCode of 0 changes the local follower count, by +1 or -1; the list is
			// redrawn later in onAttentionResult.
			if (res.getRetCode() == 0) {
				for (FrtAssistant assistant : adapter.getData()) {
					if (id.equals(assistant.getId())) {
						if ("1".equals(params[1])) {
							assistant.setAttentionNum(assistant.getAttentionNum() + 1);
						} else {
							assistant.setAttentionNum(assistant.getAttentionNum() - 1);
						}
					}
				}
			}
			return res;
		}

		protected void onAttentionResult(BaseRes res) {
			// When the check fails, the dialog is only dismissed and no other handling takes
			// place.
			if (UserTokenCheck.check(ShowAssistantListActivity.this.activity,
					res.getRetCode())) {
				// On success the updated counts are redrawn and the dialog closes.
				if (res.getRetCode() == 0) {
					adapter.notifyDataSetChanged();

					dialog.dismissWithAnimation();
				} else {
					// On a server error the progress dialog becomes an error alert showing the
					// server's message, and it stays open.
					dialog.setTitleText("操作失败").setContentText(res.getRetMsg())
							.changeAlertType(SweetAlertDialog.ERROR_TYPE);
				}
				super.onPostExecute(res);
			} else {
				dialog.dismissWithAnimation();
			}
		}

		protected void updateProgress(Integer... progress) {
			super.onProgressUpdate(progress);
		}
	}
}
