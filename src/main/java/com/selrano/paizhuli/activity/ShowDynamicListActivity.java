/*
 * Shows a paged list of IndexDynamic items for the current city. It first fills the list from a
 * JSON cache in shared preferences, then fetches page 1 from the server. Pull-to-refresh and
 * load-more both go through loadPage, which posts an encoded MIndexDynamicReq. On success it
 * replaces or appends the adapter's rows, updates currentPage and totalPages, and rewrites the
 * cache. While one kind of load runs, the other gesture is switched off, and it is switched back
 * on when that load's response, error or end-of-list path finishes. Row taps open the assistant,
 * the video, the attention toggle (AttentionTask) or the reward screen; the last two need the
 * logged-in user, which is refreshed in onResume.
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
import com.selrano.paizhuli.adapter.ShowDynamicListAdapter;
import com.selrano.paizhuli.global.AreaMgr;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.IndexDynamic;
import com.selrano.paizhuli.model.ServiceArea;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.MIndexDynamicReq;
import com.selrano.paizhuli.net.msg.MIndexDynamicRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 动态列表，支持下拉刷新和分页加载
 */
public class ShowDynamicListActivity extends AbBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private Activity activity;
    private Context context;
    private MyApplication app;
    private RecyclerView recyclerView;
    private ImageButton backButton;
    private TextView titleView;
    private SwipeRefreshLayout swipeLayout;
    private ShowDynamicListAdapter adapter;
    private String title;
    /**
     * Read from the "type" extra and set to "new" when the extra is missing or empty; loadPage has
     * a parameter of the same name that hides this field inside it.
     */
    private String type;

    //当前加载的页号
    private int currentPage = 0;
    //总页数
    private int totalPages = 1;

    /**
     * loadCachedData compares this with the current time, and a gap over 30000 ms (30 s) forces a
     * page 1 request.
     */
    private long lastLoadTime = 0;

    /**
     * Logged-in user, re-read in each onResume so that coming back from LoginActivity enables
     * attention and reward; null means not logged in, and AttentionTask reads its token.
     */
    private User user;
    /**
     * Shared by AttentionTask: it is created in onPreExecute and later dismissed or turned into an
     * error dialog in onAttentionResult, so it holds whichever task started last.
     */
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_assistant_list);

        Intent intent = getIntent();
        title = AbStrUtil.parseEmpty(intent.getStringExtra("title"));
        type = AbStrUtil.parseEmpty(intent.getStringExtra("type"));

        if (AbStrUtil.isEmpty(type)) {
            type = "new";
        }
        this.app = (MyApplication) getApplicationContext();
        activity = this;
        context = getBaseContext();
        // Views must exist before initData, because loadCachedData fills the adapter that
        // initViews creates.
        initViews();
        initData();
        // Then asks for page 1 through onRefresh, so load-more stays off while that request runs.
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        user = app.getLoginUser();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while page 1 reloads so the two kinds of request don't
        // overlap; loadPage with type 1 switches it back on when it ends.
        adapter.setEnableLoadMore(false);
        this.loadPage(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // The swipe gesture is disabled during a next-page load. For example, after page 2 has
        // loaded, currentPage is 2 and this asks for page 3; if totalPages is 2, loadPage ends the
        // list instead.
        swipeLayout.setEnabled(false);
        this.loadPage(2, currentPage + 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ibtn_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ShowDynamicListAdapter(activity, new ArrayList<IndexDynamic>());
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);
        // Taps read the row from adapter1's current data at the given position; any exception,
        // such as a row with no assistant object, is caught and printed, and the tap then does
        // nothing.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter1, View view, int position) {
                try {
                    IndexDynamic model = (IndexDynamic) adapter1.getData().get(position);
                    Intent intent = new Intent(context, AssistantInfoActivity.class);
                    intent.putExtra("assistantId", MyStrUtil.toInteger(model.getAssistantId()));
                    intent.putExtra("nickname", model.getAssistant().getNickname());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                super.onItemChildClick(adapter1, view, position);
                try {
                    IndexDynamic model = (IndexDynamic) adapter1.getData().get(position);
                    switch (view.getId()) {
                        case R.id.ibtn_play:
                            Intent playIntent = new Intent(context, PlayVideoActivity.class);
                            playIntent.putExtra("path", model.getVideo());
                            startActivity(playIntent);
                            break;
                        case R.id.btn_book:
                            Intent bookIntent = new Intent(context, AssistantInfoActivity.class);
                            bookIntent.putExtra("assistantId", MyStrUtil.toInteger(model.getAssistantId()));
                            bookIntent.putExtra("nickname", model.getAssistant().getNickname());
                            startActivity(bookIntent);
                            break;
                        case R.id.btn_focused:
                            // Following needs a login. Without one the user is sent to
                            // LoginActivity, and onResume picks up the new user on return.
                            if (user == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                // A null lookup in AttentionMgr means the assistant is not yet
                                // followed, so the task runs with "1" to add; otherwise it runs
                                // with "0" to cancel.
                                if (AttentionMgr.getInstance().getAttentionById(context, model.getAssistantId()) == null) {
                                    new AttentionTask().execute("" + model.getAssistantId(), "1");
                                } else {
                                    new AttentionTask().execute("" + model.getAssistantId(), "0");
                                }
                            }
                            break;
                        case R.id.btn_reward:
                            // Rewards also need a login; when the user is logged in, the dynamic
                            // id, the assistant id and the dynamic reward type are passed to
                            // RewardGiftActivity.
                            if (user == null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, RewardGiftActivity.class);
                                intent.putExtra("dynamicId", model.getId());
                                intent.putExtra("assistantId", model.getAssistantId());
                                intent.putExtra("mAssistantProfile", "");
                                intent.putExtra("fromType", MyConstant.REWARD_TYPE.REWARD_TYPE_DYNAMIC);
                                startActivity(intent);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the add or cancel attention call off the UI thread. Its parameters are the assistant id
     * as text and "1" to add or "0" to cancel.
     */
    private class AttentionTask extends AsyncTask<String, Integer, BaseRes> {

        @Override
        protected BaseRes doInBackground(String... params) {
            return this.toggleAttention(params);
        }

        @Override
        protected void onPostExecute(BaseRes result) {
            this.onAttentionResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            this.updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog that can't be cancelled covers the screen until onAttentionResult
            // dismisses it or replaces it.
            progressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        protected BaseRes toggleAttention(String... params) {
            Integer assistantId = Integer.parseInt(params[0]);
            if ("1".equals(params[1])) {
                // Uses user's token; the task is started only from the branch where user is not
                // null.
                return AttentionMgr.getInstance().doAddAttention(context, user.getToken(), assistantId);
            } else {
                return AttentionMgr.getInstance().doCancelAttention(context, user.getToken(), assistantId);
            }
        }

        protected void onAttentionResult(BaseRes result) {
            // When UserTokenCheck.check returns false for the result code, only the progress
            // dialog is dismissed and nothing else is shown here.
            boolean status = UserTokenCheck.check(activity, result.getRetCode());
            if (!status) {
                progressDialog.dismissWithAnimation();
            } else {
                if (result.getRetCode() == 0) {
                    // On a zero code the whole list is redrawn before the dialog closes.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismissWithAnimation();
                } else {
                    // On a non-zero code the progress dialog turns into an error dialog with the
                    // server message and stays up for the user to close.
                    progressDialog.setTitleText("操作失败").setContentText(result.getRetMsg()).changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }

                super.onPostExecute(result);
            }
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    private void initData() {
        this.loadCachedData();
    }

    private void loadCachedData() {
        // The cache holds the adapter's full row list as JSON and is rewritten after each
        // successful load in loadPage; an empty string means nothing is cached.
        String cachedDataJson = AbSharedUtil.getString(context, "sp_show_dynamic_new_data", "");
        if (!(AbStrUtil.isEmpty(cachedDataJson))) {
            List<IndexDynamic> cachedData = JSON.parseArray(cachedDataJson, IndexDynamic.class);
            adapter.setNewData(cachedData);
            adapter.notifyDataSetChanged();
        }
        // Fetches page 1 when the cache gave no rows or when more than 30000 ms have passed since
        // lastLoadTime.
        if (adapter.getData() == null || adapter.getData().size() == 0 || System.currentTimeMillis() - lastLoadTime > 30000L) {
            loadPage(1, 1);
        }
    }

    /**
     * type 1 means a refresh (pull or first load) and type 2 means load-more; pageNo counts from
     * 1.
     */
    private void loadPage(final int type, final int pageNo) {
        // Past the last page no request is sent, and the UI state is restored after 500 ms on a
        // new Handler. For example, with totalPages 3 a load-more for page 4 ends the list.
        if (pageNo > totalPages) {
            //说明已经到最后一页了
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        swipeLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 500);
        } else {
            MIndexDynamicReq req = new MIndexDynamicReq();
            req.setPageNo(pageNo);
            // Each page holds 20 rows; the city id is sent only when an area is selected and is
            // otherwise left unset.
            req.setPageSize(20);
            ServiceArea currArea = AreaMgr.getInstance().getCurrArea(context);
            if (currArea != null) {
                req.setCityId(currArea.getId());
            }
            OkHttpUtils
                    .post()
                    .url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network error restores the gesture that was switched off and shows
                            // a toast; on load-more the adapter is set to failed so the user can
                            // retry.
                            if (type == 1) {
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
                            // An empty body marks load-more as failed for both kinds of load; the
                            // gesture state is restored further below.
                            if (AbStrUtil.isEmpty(response)) {
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                            } else {
                                try {
                                    MIndexDynamicRes res = MsgEncodeUtil.msgObjDecode(response, MIndexDynamicRes.class);
                                    if (res.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    } else {
                                        List<IndexDynamic> tempList = res.getList();
                                        // Page 1 replaces all rows, even with an empty or null
                                        // list. Later pages are appended, and an empty later page
                                        // ends load-more.
                                        if (pageNo == 1) {
                                            adapter.setNewData(tempList);
                                        } else {
                                            if (tempList == null || tempList.size() == 0) {
                                                adapter.loadMoreEnd();
                                            } else {
                                                adapter.addData(tempList);
                                                adapter.loadMoreComplete();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        // currentPage changes only on a zero result code, so a
                                        // failed load-more asks for the same page next time.
                                        currentPage = pageNo;
                                        // A missing or non-positive total page count is treated as
                                        // 1, so load-more then stops after page 1.
                                        if (res.getTotalPage() != null && res.getTotalPage() > 0) {
                                            totalPages = res.getTotalPage();
                                        } else {
                                            totalPages = 1;
                                        }
                                        //保存结果
                                        AbSharedUtil.putString(context, "sp_show_dynamic_new_data", JSON.toJSONString(adapter.getData()));
                                    }
                                } catch (Exception e) {
                                    // A decode or handling exception only marks load-more as
                                    // failed, with no toast.
                                    adapter.loadMoreFail();
                                }
                            }
                            // Runs after every response, whether it succeeded or failed. For a
                            // refresh it stops the spinner and turns load-more back on; for
                            // load-more it only turns the swipe gesture back on, since the
                            // adapter's load-more state was already set above.
                            if (type == 1) {
                                swipeLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {
                                swipeLayout.setEnabled(true);
                            }
                        }
                    });
        }
    }

}
