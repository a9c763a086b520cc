/*
 * Shows a paged, pull-to-refresh list of wine storage records fetched from the server, and opens a
 * detail screen when an item is tapped. onCreateView wires the views and requests page 1.
 * Pull-down, chat events of type "1" or "2", and the adapter's load-more callback all go through
 * loadData. loadData either posts an encoded page request or, when the page is past the known
 * total, just resets the indicators. Successful responses replace or extend the list, update the
 * page counters and switch between the list and an empty-state prompt.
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

import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiStorageSaveWineDetailsActivity;
import com.selrano.paizhuli.adapter.BusiStorageWineItemAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtStorageWine;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MGetStorageWineListReq;
import com.selrano.paizhuli.net.msg.MGetStorageWineListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.receive.ChatMessageEvent;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BusiStorgeWineRecordFragment extends BaseScrollFragment implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * The adapter is built on this list; a page-1 response replaces the field with the server's
     * list, and the empty-state check reads whatever the field then holds.
     */
    private List<FrtStorageWine> wineList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Starts at 1 so the first page-1 request passes the pageNo > totalPages check in loadData.
     */
    private int totalPages = 1;
    /**
     * Stays 0 until a response succeeds, so load-more asks for currentPage + 1; e.g. after page 2
     * of 3 it asks for page 3, and then page 4, which exceeds 3 and only ends loading.
     */
    private int currentPage = 0;
    private BusiStorageWineItemAdapter adapter;
    private Context context;
    private Activity activity;
    private MyApplication app;
    private User user;
    private LinearLayout noListLayout;
    private TextView noListPrompt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.busi_storage_wine_list_activity, container, false);
        context = getContext();
        activity = getActivity();
        // The login user is kept because its token goes into every list request.
        app = (MyApplication) activity.getApplication();
        user = app.getLoginUser();
        // Registered here and unregistered in onDestroyView, so events stop with the view.
        EventBus.getDefault().register(this);
        //找到控件
        initViews(rootView);
        //加载数据
        loadData(1, 1);
        return rootView;
    }

    private void initViews(View rootView) {
        noListLayout = (LinearLayout) rootView.findViewById(R.id.layout_no_list);
        noListPrompt = (TextView) rootView.findViewById(R.id.tv_no_list_prompt);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the same list object the fragment holds.
        adapter = new BusiStorageWineItemAdapter(context, wineList);
        // Scrolling to the bottom calls onLoadMoreRequested on this fragment.
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(context, R.color.dividerColor)));

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter1, View view, int position) {
                try {
                    // The tapped record is sent to the detail screen as the "storeWine" extra; any
                    // failure while building the intent is printed instead of crashing the tap.
                    FrtStorageWine storeWine = (FrtStorageWine)adapter1.getItem(position);
                    Intent intent = new Intent(activity, BusiStorageSaveWineDetailsActivity.class);
                    intent.putExtra("storeWine",storeWine);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the login user on each resume so later requests send the current token.
        user = app.getLoginUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Being sticky, the subscription also receives the most recent posted event as soon as it
     * registers, so a reload can follow the initial one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.PostThread)
    public void onEvent(ChatMessageEvent event) {
        event.getMsg();
        String msgType = event.getMsgType();
        // The constant is compared first, so a null message type is ignored rather than throwing.
        if ("1".equals(msgType) || "2".equals(msgType)) {
            // 刷新列表
            loadData(1, 1);
        }
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        loadData(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-down is blocked while a next page loads; loadData turns it back on when the request
        // finishes.
        swipeLayout.setEnabled(false);
        loadData(2, currentPage + 1);
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return "全部";
    }

    @Override
    public String getSelfTag() {
        return BusiStorgeWineRecordFragment.class.getSimpleName();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports no scrolling before the views are built, so the enclosing scroll logic never
        // touches a null list.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // Hands the remaining fling distance to the list as a smooth scroll.
        if (recyclerView != null) recyclerView.smoothScrollBy(0, y);
    }

    private void loadData(final int loadType, final int pageNo) {
        // No request is made when the page is past the last known page; after 200 ms the spinner
        // or footer is reset, and load-more is told there is no more data.
        if (pageNo > totalPages) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadType == 1) {
                        swipeLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    } else {
                        swipeLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
        } else {
            MGetStorageWineListReq req = new MGetStorageWineListReq();
            // Pages hold 20 records and are numbered from 1.
            req.setPageNo(Integer.valueOf(pageNo));
            req.setPageSize(20);
            req.setToken(user.getToken());
            // The whole request object is encoded and posted as the single "data" form field to
            // the fixed server address.
            OkHttpUtils.post()
                    .url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // A network failure re-enables whichever control was disabled for this
                            // load type, marks load-more as failed, and shows a toast.
                            if (loadType == 1) {
                                swipeLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            } else {
                                swipeLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            // An empty body counts as a failure; the spinner and swipe state are
                            // still reset by the block at the end.
                            if (AbStrUtil.isEmpty(response)) {
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                            } else {
                                try {
                                    MGetStorageWineListRes res = MsgEncodeUtil.msgObjDecode(response, MGetStorageWineListRes.class);
                                    // When the token check fails, only load-more needs a failure
                                    // mark; a refresh just has its spinner stopped at the end.
                                    if (!UserTokenCheck.check(activity, res.getRetCode())) {
                                        // The reset at the end stops the spinner.
                                        if (loadType != 1) {
                                            adapter.loadMoreFail();
                                        }
                                    } else if (res.getRetCode().intValue() != 0) {
                                        // 其他错误提示消息
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    } else {
                                        List<FrtStorageWine> list = res.getList();
                                        // Page 1 replaces the whole list; later pages append, and
                                        // an empty later page ends load-more instead.
                                        if (pageNo == 1)
                                            wineList = list;
                                        if (pageNo == 1)
                                            adapter.setNewData(wineList);// 表示是刷新数据
                                        else if (list == null || list.size() == 0)
                                            adapter.loadMoreEnd();// 表示没有更多数据了
                                        else {
                                            adapter.addData(list);//表示增加数据
                                            adapter.loadMoreComplete();
                                        }
                                        adapter.notifyDataSetChanged();
                                        // currentPage moves forward only after a successful
                                        // response, so a failed load-more retries the same page.
                                        currentPage = pageNo;
                                        // A missing or non-positive total falls back to 1 page, so
                                        // the next load-more ends at once without a request.
                                        if (res.getTotalPage() != null && res.getTotalPage() > 0) {
                                            totalPages = res.getTotalPage();
                                        } else {
                                            totalPages = 1;
                                        }
                                        // When no records are present, the list is hidden and the
                                        // empty prompt is shown in its place.
                                        if (wineList.size() > 0) {
                                            noListLayout.setVisibility(View.GONE);
                                            swipeLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            noListLayout.setVisibility(View.VISIBLE);
                                            swipeLayout.setVisibility(View.GONE);
                                            noListPrompt.setText("您暂时还没有酒水存在我们酒吧哦！^_^");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any decode or cast error lands here and is shown only as a
                                    // failed load-more footer.
                                    adapter.loadMoreFail();
                                }
                            }
                            // Runs after every response branch, so the refresh spinner always
                            // stops and the disabled control is always re-enabled.
                            if (loadType == 1) {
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
