/*
 * Shows a paged, pull-to-refresh list of rent posts fetched from the server. Tapping a post opens
 * its detail screen, but only when a user is logged in; otherwise it offers to go to the login
 * screen. Both the swipe gesture and the adapter's load-more hook lead into loadPage, whose type
 * argument (1 for refresh, 2 for load-more) decides which control is switched off during the
 * request and restored afterwards. currentPage and totalPage are shared between calls: only a
 * successful response advances currentPage, and totalPage caps how far load-more may go. A
 * blocking progress dialog opened in onCreate is closed by the request callbacks.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.SeekRentListAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtAssistantSendRend;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MAssistantSendRentListReq;
import com.selrano.paizhuli.net.msg.MAssistantSendRentListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SeekRentListActivity extends AbBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private Activity activity;
    private Context context;
    private MyApplication app;

    private SweetAlertDialog loadingDialog;
    private ImageButton backButton;


    private RecyclerView listView;
    private SwipeRefreshLayout swipeLayout;
    private SeekRentListAdapter adapter;
    /**
     * Last page applied from a successful response; it stays 0 until the first page arrives, and
     * load-more always asks for currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Page count reported by the server, never below 1; starting at 1 lets the first refresh of
     * page 1 pass the guard in loadPage.
     */
    private int totalPage = 1;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seek_rent_list);

        app = (MyApplication) getApplicationContext();
        activity = this;
        context = getBaseContext();

        // The dialog cannot be cancelled by the user; it is closed by dismiss() in the error
        // callback or at the end of handleResponse.
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loadingDialog.setTitleText("Loading");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        initViews();
        // Starts the first load directly. Calling onRefresh this way does not show the swipe
        // spinner, so the progress dialog is the only visible sign of loading.
        onRefresh();
    }

    /**
     * 初始化各控件
     */
    private void initViews() {
        backButton = findViewById(R.id.ibtn_back);
        backButton.setOnClickListener(this);

        listView = findViewById(R.id.rv_list);
        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        listView.setLayoutManager(new LinearLayoutManager(context));
        // The list starts empty; the first successful page-1 response replaces it through
        // setNewData.
        adapter = new SeekRentListAdapter(activity, new ArrayList<FrtAssistantSendRend>());
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        listView.setAdapter(adapter);

        listView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The login state is read at tap time rather than once in onCreate, so a login
                // finished in LoginActivity counts on the next tap without a reload.
                user  = app.getLoginUser();
                if(user == null) {
                    new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("登录后进入，是否登录？")
                            .setConfirmText("是")
                            .setCancelText("否")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    sDialog.cancel();
                                }

                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            }).show();
                }else{
                    // The post is passed on three ways: its id, a display nickname that falls back
                    // to a fixed label when the post has no assistant, and the whole object
                    // serialized to JSON with fastjson.
                    FrtAssistantSendRend item = (FrtAssistantSendRend) adapter.getItem(position);
                    Intent intent = new Intent(context, SeekRentRoomActivity.class);
                    intent.putExtra("roomId", item.getId());
                    intent.putExtra("nickname", item.getAssistant() == null?"想约就约":item.getAssistant().getNickname());
                    intent.putExtra("sendRend", JSONObject.toJSONString(item));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while page 1 reloads, so a load-more cannot start mid-refresh;
        // the refresh branch of loadPage switches it back on.
        adapter.setEnableLoadMore(false);
        loadPage(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // This is the counterpart of onRefresh: pull-to-refresh stays disabled until the load-more
        // request completes.
        swipeLayout.setEnabled(false);
        // Example: once page 2 has loaded, currentPage is 2 and this requests page 3.
        loadPage(2, currentPage + 1);
    }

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
     * Requests one page and applies it to the adapter. type only chooses which UI state is
     * restored afterwards, while pageNo == 1 decides whether rows are replaced or appended.
     */
    private void loadPage(final int type, final int pageNo) {
        // pageNo is compared against totalPage, so a load-more past the last page stops here.
        if (pageNo > totalPage) {
            // No request is sent here. The UI is restored after 200 ms on the main thread.
            // Example: with totalPage 3 and currentPage 3, load-more asks for page 4, and
            // loadMoreEnd marks the list as finished.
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
            }, 200);

        } else {

            // The page size is fixed at 20. The request object is encoded by MsgEncodeUtil into a
            // single "data" form field posted to the server URL.
            MAssistantSendRentListReq bizMsg = new MAssistantSendRentListReq();
            bizMsg.setPageNo(pageNo);
            bizMsg.setPageSize(20);

            OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(bizMsg)).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // On a network error, currentPage is left unchanged. Refresh simply
                            // stops its spinner, while load-more is marked as failed.
                            if (type == 1) {
                                swipeLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {
                                swipeLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            loadingDialog.dismiss();
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }

                        @Override
                        public void onResponse(String o, int i) {
                            handleResponse(o, i);
                        }

                        public void handleResponse(String response, int i) {
                            // An empty body is treated as a failed load, with a toast.
                            if (AbStrUtil.isEmpty(response)) {
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                            } else {
                                try{
                                    MAssistantSendRentListRes res = MsgEncodeUtil.msgObjDecode(response, MAssistantSendRentListRes.class);
                                    // A non-zero retCode is a server-side rejection, and the
                                    // server's own message is shown.
                                    if (res.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    } else {
                                        List<FrtAssistantSendRend> list = res.getList();

                                        // 加载列表
                                        if (pageNo == 1) {
                                            // Page 1 replaces every existing row, which is how a
                                            // refresh discards pages loaded earlier.
                                            adapter.setNewData(list);
                                        } else {
                                            // An empty later page is taken as the end of the data,
                                            // even if totalPage claimed more.
                                            if (list == null || list.size() == 0) {
                                                adapter.loadMoreEnd();
                                            } else {
                                                adapter.addData(list);
                                                adapter.loadMoreComplete();
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        // currentPage advances only on this success path, so a
                                        // failed load-more asks for the same page again next time.
                                        currentPage = pageNo;

                                        // 总页数
                                        if (res.getTotalPage() == null || res.getTotalPage() <= 0) {
                                            totalPage = 1;
                                        } else {
                                            totalPage = res.getTotalPage();
                                        }
                                    }
                                } catch (Exception ex) {
                                    // A decode or processing exception is reported only through
                                    // the adapter's failed state, with no toast.
                                    adapter.loadMoreFail();
                                }
                            }

                            // This restore runs after every response, failed or not; the adapter's
                            // load-more state for type 2 was already set in the branches above.
                            if (type == 1) {
                                swipeLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {
                                swipeLayout.setEnabled(true);
                            }
                            // Dismissing on every response ensures the first load closes the
                            // dialog opened in onCreate.
                            loadingDialog.dismiss();
                        }
                    });
        }
    }
}
