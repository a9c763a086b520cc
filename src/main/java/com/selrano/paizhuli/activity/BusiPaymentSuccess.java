/*
 * Shows the assistants of the shop whose id is saved under the preference key bs_current_shop_id,
 * and sends the user on to the shop list, their bookings, assistant details, rewards or video
 * playback. The list is paged: pull-to-refresh and load-more both go through loadAssistants, and
 * the mode argument picks which widget state gets restored. currentPage and totalPages persist
 * between calls, so each load-more asks for the page after the last one received. Follow and
 * unfollow actions run in AttentionTask, which holds a blocking progress dialog in the shared
 * dialog field until the server answers.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtAssistant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.BaseRes;
import com.selrano.paizhuli.net.msg.GetBusiAssistantListReq;
import com.selrano.paizhuli.net.msg.MQueryAssistantRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.MyStrUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BusiPaymentSuccess extends AbBaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private Activity activity;

    private MyApplication app;

    private User user;

    private IndexAssistantAdapter adapter;

    private SwipeRefreshLayout swipeLayout;

    private RecyclerView recyclerView;

    private SweetAlertDialog dialog;

    /**
     * Last page number received; a load-more request asks for currentPage + 1.
     */
    private int currentPage = 0;

    /**
     * Starts at 1 so the first request for page 1 passes the page guard in loadAssistants; each
     * successful reply replaces it.
     */
    private int totalPages = 1;

    private long lastLoadTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busi_payment_success);
        this.activity = this;
        this.initView();
        this.initDate();
    }
    /**
     * Wires the buttons and builds the list with an empty adapter. The user captured here may be
     * null, and the click handlers check for that before any action that needs a login.
     */
    public void initView() {
        findViewById(R.id.btn_submit1).setOnClickListener(this);
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        findViewById(R.id.btn_submit2).setOnClickListener(this);

        this.app = (MyApplication) this.getApplication();
        this.user = app.getLoginUser();
        this.recyclerView = (RecyclerView) this.findViewById(R.id.rv_list);
        this.swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeLayout);
        this.swipeLayout.setOnRefreshListener(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new IndexAssistantAdapter(this, new ArrayList<>());
        this.adapter.setOnLoadMoreListener(this);
        this.adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        this.recyclerView.setAdapter(this.adapter);

        this.recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                try {
                    FrtAssistant assistant = (FrtAssistant)baseQuickAdapter.getData().get(i);
                    Intent intent1 = new Intent(BusiPaymentSuccess.this,AssistantInfoActivity.class);
                    intent1.putExtra("assistantId",assistant.getId());
                    intent1.putExtra("nickname",assistant.getNickname());
                    startActivity(intent1);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                super.onItemChildClick(baseQuickAdapter, view, i);
                try {
                    FrtAssistant assistant = (FrtAssistant)baseQuickAdapter.getData().get(i);
                    switch (view.getId()) {
                        case R.id.btn_book :
                            Intent intent1 = new Intent(BusiPaymentSuccess.this,AssistantInfoActivity.class);
                            intent1.putExtra("assistantId",MyStrUtil.toInteger(assistant.getId()));
                            intent1.putExtra("nickname",assistant.getNickname());
                            startActivity(intent1);
                            break;
                        case R.id.btn_focused:
                            if(BusiPaymentSuccess.this.user == null) {
                                Intent intent2 = new Intent(BusiPaymentSuccess.this,LoginActivity.class);
                                startActivity(intent2);
                            }else {
                                // Follow state is a toggle: with no stored attention record for
                                // this assistant the task gets "1" (add), otherwise "0" (cancel).
                                if(AttentionMgr.getInstance().getAttentionById(BusiPaymentSuccess.this,assistant.getId()) == null) {
                                    new AttentionTask().execute(new String[]{assistant.getId()+"","1"});
                                }else {
                                    new AttentionTask().execute(new String[]{assistant.getId()+"","0"});
                                }
                            }
                            break;
                        case R.id.btn_reward:
                            if(BusiPaymentSuccess.this.user == null) {
                                Intent intent2 = new Intent(BusiPaymentSuccess.this,LoginActivity.class);
                                startActivity(intent2);
                            }else {
                                Intent intent3 = new Intent(BusiPaymentSuccess.this,RewardGiftActivity.class);
                                intent3.putExtra("assistantId",assistant.getId());
                                intent3.putExtra("mAssistantProfile","");
                                intent3.putExtra("fromType",MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL);
                                startActivity(intent3);
                            }
                            break;
                        case R.id.ibtn_play:
                            Intent intent4 = new Intent(BusiPaymentSuccess.this,PlayVideoActivity.class);
                            intent4.putExtra("path",assistant.getCoverAlbum().getVideo());
                            startActivity(intent4);
                            break;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests page 1 in mode 1, the same path a pull-to-refresh uses.
     */
    public void initDate() {
        if(adapter.getData() == null || adapter.getData().size() == 0 || (System.currentTimeMillis() - lastLoadTime) > 30*1000) {
            loadAssistants(1,1);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during a refresh so the two requests can't overlap. It is
        // switched back on once the refresh finishes or fails.
        adapter.setEnableLoadMore(false);
        loadAssistants(1,1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit1) {
            startActivity(new Intent(this,BusiListActivity.class));
            finish();
        }

        if (v.getId() == R.id.btn_submit2) {
            // The login may have happened after initView ran, so the user is read from the
            // application again before deciding.
            if(this.user == null) {
                app = (MyApplication) this.getApplication();
                this.user = app.getLoginUser();
            }
            if(this.user == null) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }else {
                Intent intent = new Intent(this,BusiMyBookingTableActivity.class);
                intent.putExtra("index","1");
                startActivity(intent);
                finish();
            }
        } else  if (v.getId() == R.id.ibtn_back) {
            finish();
        }
    }


    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while more rows load, and the response or error handler
        // enables it again.
        swipeLayout.setEnabled(false);
        loadAssistants(2,currentPage+1);
    }

    /**
     * mode 1 means refresh and mode 2 means load-more. Example: with totalPages 3 and currentPage
     * 3, a load-more asks for page 4, no request is sent, and after 500 ms loadMoreEnd shows the
     * end of the list.
     */
    private void loadAssistants(final int mode,final int pageNo) {
        if(pageNo > totalPages) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mode == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }else {
                        swipeLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 500);
        }else {
            GetBusiAssistantListReq req = new GetBusiAssistantListReq();
            // The shop id falls back to 0 when no id has been saved; pages hold 20 rows.
            req.setBusiId(AbSharedUtil.getInt(this,"bs_current_shop_id",0));
            req.setPageNo(pageNo);
            req.setPageSize(20);
            OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req)).build().execute(new StringCallback() {
                @Override
                public void onResponse(String o, int i) {
                    handleResponse(o,i);
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    // On a network failure a refresh only stops its spinner, while load-more is
                    // marked failed so the adapter can offer a retry.
                    if(mode == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }else {
                        swipeLayout.setEnabled(true);
                        adapter.loadMoreFail();
                    }
                    AbToastUtil.showToast(BusiPaymentSuccess.this,"数据加载失败，网络好像不稳定。");
                }

                public void handleResponse(String s,int i) {
                    // An empty body counts as a failure; the swipe state below is still restored.
                    if(AbStrUtil.isEmpty(s)) {
                        AbToastUtil.showToast(BusiPaymentSuccess.this,"数据加载失败，请稍后再试。");
                        adapter.loadMoreFail();
                    }else {
                        try {
                            MQueryAssistantRes res = MsgEncodeUtil.msgObjDecode(s, MQueryAssistantRes.class);

                            if (res.getRetCode() == 0) {
                                List<FrtAssistant> list = res.getList();
                                // Page 1 replaces the whole list, so a refresh drops earlier
                                // pages. Later pages append, and an empty later page ends
                                // load-more.
                                if(pageNo == 1) {
                                    adapter.setNewData(list);
                                }else {
                                    if(list == null || list.size() == 0) {
                                        adapter.loadMoreEnd();
                                    }else {
                                        adapter.addData(list);
                                        adapter.loadMoreComplete();
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // currentPage only moves on a retCode of 0, so a failed page is
                                // requested again on the next load-more.
                                currentPage = pageNo;
                                // A missing or non-positive total from the server is treated as a
                                // single page, which makes the next load-more hit the page guard.
                                if(res.getTotalPage() != null && res.getTotalPage()>0) {
                                    totalPages = res.getTotalPage();
                                }else {
                                    totalPages = 1;
                                }
                                //保存缓存
                                AbSharedUtil.putString(BusiPaymentSuccess.this,"sp_index_assistant_data", JSON.toJSONString(adapter.getData()));
                            }else {
                                AbToastUtil.showToast(BusiPaymentSuccess.this, res.getRetMsg());
                                adapter.loadMoreFail();
                            }
                        } catch (Exception e) {
                            // A decode failure or any other exception while handling a reply is
                            // reported only as a load-more failure, with no message to the user.
                            adapter.loadMoreFail();
                        }
                    }
                    // Runs whatever the outcome above, so the refresh spinner and swipe gesture
                    // never stay locked.
                    if(mode == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }else {
                        swipeLayout.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * 关注，取消关注 AsyncTask封装
     */
    private class AttentionTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestAttention((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((BaseRes)o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }

        @Override
        protected void  onPreExecute() {
            // The dialog is non-cancelable and sits in the activity field, so handleResult can
            // close it or turn it into an error message.
            dialog = new SweetAlertDialog(BusiPaymentSuccess.this, SweetAlertDialog.PROGRESS_TYPE);

            dialog.setCancelable(false);

            dialog.show();

            super.onPreExecute();
        }

        /**
         * Runs off the main thread. parseInt throws on an id that isn't numeric. Any value other
         * than "1" cancels.
         */
        protected BaseRes requestAttention(String ... param) {
            Integer id = Integer.parseInt(param[0]);
            BaseRes res = null;
            if("1".equals(param[1])) {
                res = AttentionMgr.getInstance().doAddAttention(BusiPaymentSuccess.this,BusiPaymentSuccess.this.user.getToken(),id);
            }else {
                res = AttentionMgr.getInstance().doCancelAttention(BusiPaymentSuccess.this,BusiPaymentSuccess.this.user.getToken(),id);
            }
            // On success the matching row's attention count goes up or down by one; the view is
            // refreshed later in handleResult on the main thread.
            if(res.getRetCode() == 0) {
                for(FrtAssistant assistant:BusiPaymentSuccess.this.adapter.getData()) {
                    if(assistant.getId() == id) {
                        if("1".equals(param[1])) {
                            assistant.setAttentionNum(assistant.getAttentionNum() + 1);
                        }else {
                            assistant.setAttentionNum(assistant.getAttentionNum() - 1);
                        }
                    }
                }
            }
            return res;
        }

        protected void handleResult(BaseRes result) {
            // When UserTokenCheck.check returns false, only the dialog is closed and no success or
            // error is shown here.
            if(!UserTokenCheck.check(BusiPaymentSuccess.this,result.getRetCode())) {
                dialog.dismissWithAnimation();
                return;
            }
            if(result.getRetCode() == 0) {
                adapter.notifyDataSetChanged();
                dialog.dismissWithAnimation();
            }else {
                // On failure the progress dialog stays open and becomes an error alert with the
                // server's message.
                dialog.setTitleText("操作失败").setContentText(result.getRetMsg())
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
            super.onPostExecute(result);
        }

        /**
         * Forwards progress to the base class; requestAttention never publishes progress.
         */
        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

    }

}
