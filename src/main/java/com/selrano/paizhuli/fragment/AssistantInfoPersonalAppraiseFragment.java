/*
 * Shows one assistant's comments as a paged list with pull-to-refresh and load-more, inside the
 * assistant info screen. When the view is created it takes the profile and id from the hosting
 * AssistantInfoActivity, shows the score and any cached comments for this assistant, and then may
 * request page 1. Refresh and load-more both go through requestComments. Each one disables the
 * other gesture while its request runs, and the callback enables it again. A successful response
 * updates currentPage and totalPages and rewrites the shared-preferences cache with the whole list
 * shown.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbSharedUtil;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.AssistantInfoActivity;
import com.selrano.paizhuli.adapter.AppraiseAdapter;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.FrtAssistantComment;
import com.selrano.paizhuli.net.msg.MAssistantCommentReq;
import com.selrano.paizhuli.net.msg.MAssistantCommentRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 个人评价
 */
public class AssistantInfoPersonalAppraiseFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private Context context;
    private Activity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppraiseAdapter adapter;
    private TextView scoreText;//综合评分
    private AssistantProfile assistantProfile;
    /**
     * Compared against the current time in loadData; with its starting value of 0, the 30-second
     * test there passes.
     */
    private long lastLoadTime=0; //最后一次加载数据的时间
    /**
     * Last page loaded successfully, 1-based; load-more asks for currentPage + 1, so it is 0
     * before the first response.
     */
    private int currentPage=0; //当前加载的页面
    /**
     * Starts at 1 so the first page-1 request gets past the guard in requestComments; each
     * successful response resets it from the server's page count.
     */
    private int totalPages=1; //总页数
    /**
     * Sent with every request and saved beside the cached list, so the cache can be matched to
     * this assistant.
     */
    private Integer assistantId=0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.assistant_info_personal_appraise, container, false);
        this.context=getContext();
        this.activity=getActivity();
        // Both casts require the host to be AssistantInfoActivity; any other activity throws
        // ClassCastException here.
        this.assistantProfile=((AssistantInfoActivity)this.activity).getAssistantProfile();
        this.assistantId=((AssistantInfoActivity)this.activity).getmAssistantId();
        // Must run before loadData, which writes to scoreText and the adapter that initViews
        // creates.
        this.initViews(rootView);
        this.loadData();
        return rootView;
    }


    private void initViews(View viewParent) {
        this.recyclerView=(RecyclerView) viewParent.findViewById(R.id.rv_appraise_list);
        this.swipeRefreshLayout=(SwipeRefreshLayout) viewParent.findViewById(R.id.swipeLayout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with an empty list, so loadData's size check sees zero items when
        // nothing was cached.
        this.adapter=new AppraiseAdapter(context,new ArrayList<FrtAssistantComment>());
        this.adapter.setOnLoadMoreListener(this);
        this.adapter.setLoadMoreView(new SimpleLoadMoreView());
        this.adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        this.recyclerView.setAdapter(this.adapter);
        this.scoreText=(TextView)viewParent.findViewById(R.id.tv_colligation_score);
        this.recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    private void loadData(){
        // A null score is shown as "5.0"; any other value is shown through string concatenation.
        this.scoreText.setText(this.assistantProfile.getScore()==null?"5.0":this.assistantProfile.getScore()+"");
        String jsonStr = AbSharedUtil.getString(this.context, "sp_assistant_comment_data","");
        // The cache key is shared by all assistants and the comments carry no assistant, so the
        // cache is shown only when the id saved with it is this assistant's.
        if(!AbStrUtil.isEmpty(jsonStr) && String.valueOf(this.assistantId).equals(AbSharedUtil.getString(this.context, "sp_assistant_comment_assistant",""))){
            List<FrtAssistantComment> list  = JSON.parseArray(jsonStr, FrtAssistantComment.class);
            this.adapter.setNewData(list);
            this.adapter.notifyDataSetChanged();
        }
        if(this.adapter.getData()==null || this.adapter.getData().size()==0 ||
                (System.currentTimeMillis()- this.lastLoadTime) > 1000*30 ){
            this.requestComments(1,1);
        }

    }


    /**
     * type 1 means refresh-style completion (stop the spinner, re-enable load-more); type 2 means
     * load-more completion (re-enable swipe). For example, with totalPages 3 and currentPage 3,
     * load-more asks for page 4. The guard then sends nothing and, 200 ms later, ends load-more.
     */
    private  void requestComments(final int type,final int pageNo){
        if(pageNo>this.totalPages){
            // new Handler() binds to the calling thread's looper; the callers run on the UI
            // thread, so the reset runs there too.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    if(type==1){
                        AssistantInfoPersonalAppraiseFragment.this.swipeRefreshLayout.setRefreshing(false);
                        AssistantInfoPersonalAppraiseFragment.this.adapter.setEnableLoadMore(true);
                    }else{
                        AssistantInfoPersonalAppraiseFragment.this.swipeRefreshLayout.setEnabled(true);
                        adapter.loadMoreEnd();
                    }
                }
            }, 200);
            return;
        }
        MAssistantCommentReq req=new MAssistantCommentReq();
        req.setAssistantId(assistantId);
        req.setPageNo(pageNo);
        // Pages hold up to 20 comments.
        req.setPageSize(20);
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data",MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i)
                    {
                        // On a network error the gesture that was disabled is enabled again;
                        // load-more is marked failed so the adapter can offer a retry.
                        if(type==1){
                            AssistantInfoPersonalAppraiseFragment.this.swipeRefreshLayout.setRefreshing(false);
                            AssistantInfoPersonalAppraiseFragment.this.adapter.setEnableLoadMore(true);
                        }else{
                            AssistantInfoPersonalAppraiseFragment.this.swipeRefreshLayout.setEnabled(true);
                            adapter.loadMoreFail();
                        }
                        AbToastUtil.showToast(context,"数据加载失败，网络好像不稳定。");
                    }
                    @Override
                    public void onResponse(String response, int i)
                    {
                        if(AbStrUtil.isEmpty(response)){
                            AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                            adapter.loadMoreFail();
                        }else{
                            try {
                                MAssistantCommentRes res= MsgEncodeUtil.msgObjDecode(response,MAssistantCommentRes.class);
                                // When the token check returns false the callback stops here,
                                // before the control reset at its end.
                                if(!UserTokenCheck.check(activity,res.getRetCode())){
                                    return;
                                }
                                if(res.getRetCode()==0){
                                    List<FrtAssistantComment> list=res.getList();
                                    // Page 1 replaces the list, which covers both first load and
                                    // refresh; later pages append, and an empty later page ends
                                    // load-more.
                                    if(pageNo==1){
                                        adapter.setNewData(list);
                                    }else{
                                        if(list==null || list.size()==0){
                                            adapter.loadMoreEnd();
                                        }else{
                                            adapter.addData(list);
                                            adapter.loadMoreComplete();
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    currentPage=pageNo;
                                    // A null or non-positive total page count falls back to 1, so
                                    // the next load-more (page 2) is stopped by the guard.
                                    if(res.getTotalPage()!=null && res.getTotalPage().intValue()>0){
                                        totalPages=res.getTotalPage();
                                    }else{
                                        totalPages=1;
                                    }
                                    // The whole list as accumulated so far is cached under a
                                    // single key, not separately for each assistant, so the
                                    // assistant's id is saved beside it.
                                    AbSharedUtil.putString(context, "sp_assistant_comment_data", JSON.toJSONString(adapter.getData()));
                                    AbSharedUtil.putString(context, "sp_assistant_comment_assistant", String.valueOf(assistantId));
                                }else{
                                    AbToastUtil.showToast(context,res.getRetMsg());
                                    adapter.loadMoreFail();
                                }
                            }catch (Exception e){
                                adapter.loadMoreFail();
                            }
                        }
                        // Reached after every outcome except the early return for the token check,
                        // so the spinner and gestures come back even after a failed decode.
                        if(type==1){
                            AssistantInfoPersonalAppraiseFragment.this.swipeRefreshLayout.setRefreshing(false);
                            AssistantInfoPersonalAppraiseFragment.this.adapter.setEnableLoadMore(true);
                        }else{
                            AssistantInfoPersonalAppraiseFragment.this.swipeRefreshLayout.setEnabled(true);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off during a refresh so the two requests do not run at once.
        adapter.setEnableLoadMore(false);
        this.requestComments(1,1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is turned off while a further page loads, for the same reason.
        swipeRefreshLayout.setEnabled(false);
        this.requestComments(2,this.currentPage+1);
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "评价";
    }

    @Override
    public String getSelfTag(){
        return "AssistantInfoPersonalAppraiseFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports whether the list itself can scroll further in the given direction; before the
        // views exist it reports false.
        if (recyclerView != null) {
            return recyclerView.canScrollVertically(direction);
        }
        return false;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // The remaining fling distance y is passed on to the list as a smooth scroll.
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, y);
        }
    }

}
