/*
 * Shows the comments for the business whose busiId is read from the host BusiInfoActivity, with an
 * average score above the list. loadComments posts one request of type "1" for that busiId, with
 * no page number, and a swipe simply runs it again. On success the returned list replaces the
 * adapter's data and becomes comments, scoreSum is zeroed, and updateScoreText averages the scores
 * to one decimal place. On any failure the list and score keep their previous values, and the
 * refresh indicator is stopped.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiInfoActivity;
import com.selrano.paizhuli.adapter.BusiShopAppraiseAdapter;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtComment;
import com.selrano.paizhuli.net.msg.GetBsCommentListReq;
import com.selrano.paizhuli.net.msg.GetBsCommentListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 商家评价
 */
public class BusiInfoAppraiseFragment extends BaseScrollFragment implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{
    private Activity activity;
    private Context context;
    /**
     * The same activity as activity, cast to BusiInfoActivity so busiId can be read from it.
     */
    private BusiInfoActivity shopActivity;
    private TextView scoreText;
    private BusiShopAppraiseAdapter appraiseAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read once each time the view is created.
     */
    private int busiId;
    private long loadTime = 0;
    private List<FrtComment> comments = new ArrayList<FrtComment>(); // 商品评论
    private int pageStart = 0; // 开始页
    private int pageNo = 1; // 结束页
    /**
     * Accumulated by updateScoreText; it must be zeroed before each recalculation, which
     * handleResponse does, or old totals would be added into the new average.
     */
    private float scoreSum = (float) 0.0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.busi_shop_appraise, container, false );
        context = getContext();
        activity = getActivity();
        // The cast fails unless this fragment is hosted by BusiInfoActivity.
        shopActivity = (BusiInfoActivity) getActivity();
        busiId = shopActivity.busiId;
        // Must run before loadComments, because its callbacks use refreshLayout, appraiseAdapter
        // and scoreText.
        initViews(v);

        loadComments();
        return v;
    }

    private void initViews(View v) {
        recyclerView =  (RecyclerView) v.findViewById(R.id.rv_appraise_list);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with its own empty list; comments is tied to the adapter's data only
        // after a successful load.
        appraiseAdapter = new BusiShopAppraiseAdapter(context,new ArrayList<FrtComment>());
        appraiseAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(appraiseAdapter);
        scoreText = (TextView)v.findViewById(R.id.tv_colligation_score);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });


    }

    private void updateScoreText(){
        // With no comments, or a null list, the score defaults to "5.0".
        if(comments != null && comments.size()>0){
            for (int i=0;i<comments.size();i++){
                // Example: scores 4 and 5 give scoreSum 9, shopScore 9 / 2 = 4.5, shown as "4.5".
                scoreSum = scoreSum+comments.get(i).getScore();
            }
            float shopScore = scoreSum/comments.size();
            // The pattern "0.0" always prints one digit before the point and exactly one after it.
            DecimalFormat df  = new DecimalFormat("0.0");
            scoreText.setText(comments == null ? "5.0" : df.format(shopScore));
        }else{
            scoreText.setText("5.0");
        }
    }

    @Override
    public void onRefresh() {
        appraiseAdapter.setEnableLoadMore(false);
        // A refresh reloads the whole list in a single request, the same as the first load.
        loadComments();
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return "评论";
    }

    @Override
    public String getSelfTag() {
        return "BusiInfoAppraiseFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, y);
        }
    }

    /**
     * 加载商家评论
     */
    private void loadComments() {
        GetBsCommentListReq req = new GetBsCommentListReq();
        req.setBusiId(busiId);
        req.setType("1");
        OkHttpUtils.post().url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error only stops the indicator and shows a toast; the list and score
                // are left as they were.
                refreshLayout.setRefreshing(false);
                AbToastUtil.showToast(context,
                        "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u7f51\u7edc\u597d\u50cf\u4e0d\u7a33\u5b9a\u3002");
            }
            public void handleResponse(String response, int id) {
                // An empty body shows a toast, then falls through to stop the indicator.
                if (AbStrUtil.isEmpty(response)) {
                    AbToastUtil.showToast(context,
                            "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                } else {
                    try {
                        GetBsCommentListRes res = MsgEncodeUtil.msgObjDecode(response, GetBsCommentListRes.class);
                        if (res.getRetCode() != 0) {
                            AbToastUtil.showToast(context, res.getRetMsg());
                        } else {
                            // The old list is cleared before comments is pointed at the new one.
                            if (BusiInfoAppraiseFragment.this.comments != null) {
                                BusiInfoAppraiseFragment.this.comments.clear();
                            }
                            BusiInfoAppraiseFragment.this.scoreSum = (float) 0.0;
                            List<FrtComment> tem = res.getList();
                            // If the server sends no list, comments becomes null and
                            // updateScoreText shows "5.0".
                            BusiInfoAppraiseFragment.this.comments = tem;
                            appraiseAdapter.setNewData(tem);
                            appraiseAdapter.notifyDataSetChanged();
                            // Runs after scoreSum is zeroed so the average covers only the new
                            // list.
                            updateScoreText();
                        }
                    } catch (Exception e) {
                        AbToastUtil.showToast(context,
                                "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002");
                    }
                }
                // Runs after every response, successful or not, to stop the refresh indicator.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
