/*
 * Shows one assistant's posts as a paged list inside the assistant profile screen, taking the
 * assistant id and profile from the hosting AssistantInfoActivity. onCreateView builds the list
 * and calls loadData, which first shows a list cached in shared preferences and then asks the
 * server for page 1. Pull-to-refresh and the adapter's load-more callback both go through
 * loadPage, mode 1 for a refresh of page 1 and mode 2 for the next page, and each disables the
 * other gesture while its request runs. A successful response replaces or appends the adapter
 * data, updates loadedPage and totalPages, and writes the whole list back to the cache.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.AssistantInfoActivity;
import com.selrano.paizhuli.activity.PlayVideoActivity;
import com.selrano.paizhuli.activity.RewardGiftActivity;
import com.selrano.paizhuli.adapter.AssistantDynamicShowAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AssistantDynamic;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MAssistantDynamicReq;
import com.selrano.paizhuli.net.msg.MAssistantDynamicRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Also acts, through BaseScrollFragment, as the scroll and fling delegate of the enclosing
 * scrollable layout.
 */
public class AssistantInfoPersonalDynamicFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private Context context;
    private Activity activity;
    private MyApplication application;
    /**
     * Read once in onCreateView and not reread in this class, so a login made while this view
     * exists is seen only after the view is rebuilt.
     */
    private User user;


    private RecyclerView recyclerView;
    private AssistantDynamicShowAdapter adapter;
    private long lastLoadTime=0;
    /**
     * Set only from a successful response to the page it asked for; load-more always asks for
     * loadedPage + 1.
     */
    private int loadedPage=0;  //已经加载的页数
    /**
     * Page count reported by the server; starts at 1 and falls back to 1, so page 1 is never above
     * it and a refresh always goes to the network.
     */
    private int totalPages=1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AssistantProfile assistantProfile; //助教资料
    private Integer assistantId=0;//助教ID

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View mvView = inflater.inflate(R.layout.assistant_info_personal_dynamic, container, false);
        context = this.getContext();
        activity = this.getActivity();
        application = ((MyApplication) activity.getApplication());
        user = application.getLoginUser();
        // The cast requires the host to be AssistantInfoActivity; any other host throws
        // ClassCastException here.
        assistantProfile= ((AssistantInfoActivity) activity).getAssistantProfile();
        assistantId = ((AssistantInfoActivity) activity).getmAssistantId();

        // The adapter has to exist before loadData runs, since loadData fills it.
        initViews(mvView);
        loadData();
        return mvView;
    }

    private void initViews(View mvView){
        recyclerView= findView(mvView, R.id.rv_dynamic_list);
        swipeRefreshLayout=findView(mvView,R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        //设置适配器
        adapter=new AssistantDynamicShowAdapter(activity,assistantProfile,new ArrayList<AssistantDynamic>());
        // The adapter calls onLoadMoreRequested when the list end is reached and shows this footer
        // while loading, failed or finished.
        adapter.setLoadMoreView(new SimpleLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);


        // Only clicks on child views inside an item are acted on; a tap on the item itself does
        // nothing.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                AssistantDynamic di=(AssistantDynamic)adapter.getItem(position);
                Intent intent;
                switch (view.getId()){
                // The video path of the tapped post is passed to the player under the extra key
                // path.
                case R.id.ibtn_play://播放视频
                    intent = new Intent(context, PlayVideoActivity.class);
                    intent.putExtra("path",di.getVideo());
                    startActivity(intent);
                    break;
                case R.id.btn_reward://打赏
                    // Rewarding needs a logged-in user; without one the login flow opens instead
                    // of the reward screen.
                    if (user==null){
                        UserTokenCheck.goLogin(activity);
                    }else {
                        intent = new Intent(context, RewardGiftActivity.class);
                        intent.putExtra("dynamicId",di.getId());
                        intent.putExtra("assistantId",di.getAssistantId());
                        intent.putExtra("mAssistantProfile", assistantProfile);
                        intent.putExtra("fromType",MyConstant.REWARD_TYPE.REWARD_TYPE_DYNAMIC);
                        startActivity(intent);
                    }
                    break;

                }

                // The base listener still gets the event after the switch.
                super.onItemChildClick(adapter, view, position);
            }

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

    }


    /**
     * 加载数据
     */
    private void loadData(){
        // The cache key is fixed and does not include assistantId, so the cached list is shown
        // only when it belongs to this assistant.
        String data= AbSharedUtil.getString(context, "sp_assistant_show_data","");
        if (!AbStrUtil.isEmpty(data)) {
            List<AssistantDynamic> list = JSON.parseArray(data, AssistantDynamic.class);
            if (list != null && list.size() > 0
                    && String.valueOf(assistantId).equals(String.valueOf(list.get(0).getAssistantId()))) {
                adapter.setNewData(list);
                adapter.notifyDataSetChanged();
            }
        }
        //从始至终，至少加载一次
        if (adapter.getData()==null || adapter.getData().size()==0 || System.currentTimeMillis() - lastLoadTime>30000){
            loadPage(1,1);
        }
    }


    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Load-more stays off while a refresh runs so both cannot change the list at once;
        // loadPage turns it back on when the refresh ends.
        adapter.setEnableLoadMore(false);
        loadPage(1,1);
    }
    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh stays off during load-more and is turned back on when the request ends.
        swipeRefreshLayout.setEnabled(false);
        loadPage(2,loadedPage+1);
    }

    /**
     * mode 1 is a refresh, mode 2 a load-more; pageNo is the page to fetch. Example: loadedPage 3
     * and totalPages 3 make load-more ask for page 4, which is above 3, so no request is sent and
     * after 200 ms the footer shows the end of the list.
     */
    private void loadPage(final int mode, final int pageNo){
        if (pageNo>totalPages){
            // The state reset is posted 200 ms later on a Handler bound to the calling thread's
            // Looper.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    if (mode==1){
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setEnableLoadMore(true);
                    }else{
                        swipeRefreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
        }else{
            MAssistantDynamicReq req = new MAssistantDynamicReq();

            req.setAssistantId(assistantId);
            req.setPageNo(pageNo);
            // Twenty posts per page.
            req.setPageSize(20);

            // The request object is encoded by MsgEncodeUtil and sent as the single form field
            // data to the server URL.
            OkHttpUtils.post().url(MyConstant.SERVER_URL)
                    .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a network failure both gestures are restored; a failed load-more
                            // shows the retry footer.
                            if (mode==1){
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            }else{
                                swipeRefreshLayout.setEnabled(true);
                                adapter.loadMoreFail();
                            }
                            AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (AbStrUtil.isEmpty(response)) {
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                                adapter.loadMoreFail();
                            } else {
                                try {
                                    MAssistantDynamicRes res = MsgEncodeUtil.msgObjDecode(response, MAssistantDynamicRes.class);
                                    // When UserTokenCheck rejects the return code, the handler
                                    // returns here and skips the state reset at the end.
                                    if (!UserTokenCheck.check(activity, res.getRetCode()))return;

                                    if (res.getRetCode() != 0) {
                                        AbToastUtil.showToast(context, res.getRetMsg());
                                        adapter.loadMoreFail();
                                    } else {
                                            List<AssistantDynamic> list = res.getList();
                                        // Page 1 replaces the whole list, which is what a refresh
                                        // needs; later pages append, and an empty later page marks
                                        // the end.
                                        if (pageNo == 1) {
                                            adapter.setNewData(list);
                                        } else {
                                            if (list == null || list.size() == 0) {
                                                adapter.loadMoreEnd();
                                            } else {
                                                adapter.addData(list);
                                                adapter.loadMoreComplete();
                                            }
                                        }

                                        adapter.notifyDataSetChanged();
                                        // Moves only on success, so a failed load-more retries the
                                        // same page next time.
                                        loadedPage = pageNo;
                                        // Example: totalPage 5 gives totalPages 5; null or 0 gives
                                        // 1, which makes the next load-more end without a request.
                                        if (res.getTotalPage() != null && res.getTotalPage() > 0) {
                                            totalPages = res.getTotalPage();
                                        } else {
                                            totalPages = 1;
                                        }

                                        // The full list, appended pages included, is cached so the
                                        // next loadData can show it before the network answers.
                                        AbSharedUtil.putString(context, "sp_assistant_show_data", JSON.toJSONString(adapter.getData()));
                                    }
                                } catch (Exception e) {
                                    // Decoding or handling errors only mark load-more as failed.
                                    adapter.loadMoreFail();
                                }
                            }

                            // Refresh mode stops the spinner and re-enables load-more; mode 2 only
                            // re-enables pull-to-refresh, because the footer state was already set
                            // above.
                            if (mode==1){
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setEnableLoadMore(true);
                            }else{
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    });
        }
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        // Tab title of this page in the enclosing layout.
        return "动态";
    }

    @Override
    public String getSelfTag() {
        return "AssistantInfoPersonalDynamicFragment";
    }


    @Override
    public boolean canScrollVertically(int direction) {
        // Tells the enclosing scrollable layout whether the list can still scroll in the given
        // direction; false before the view exists.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Hands the leftover fling distance y from the enclosing layout to the list; duration
            // is not used.
            recyclerView.smoothScrollBy(0, y);
        }
    }


}
