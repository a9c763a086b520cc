/*
 * Shows the comments for one business in a pull-to-refresh list together with their average score.
 * onCreateView takes the business id from the hosting CyBusiInfoActivity and calls
 * requestComments, which fetches type "1" comments in one request with no page number;
 * pull-to-refresh repeats that request. Each successful response replaces the list and then
 * recomputes the score through updateScore, which depends on scoreSum being reset first.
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
import com.selrano.paizhuli.activity.CyBusiInfoActivity;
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

public class CyBusiInfoAppraiseFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private Context context;
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView scoreText;
    private BusiShopAppraiseAdapter adapter;
    private CyBusiInfoActivity infoActivity;

    private long timestamp = 0;
    private List<FrtComment> comments = new ArrayList<>();
    private int pageNo = 0;
    private int currentPage = 1;
    /**
     * Running sum used by updateScore; handleResponse sets it to 0 before each recomputation
     * because updateScore adds to its current value.
     */
    private float scoreSum = 0;

    private int busiId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.busi_shop_appraise, container, false);
        context = getContext();
        activity = getActivity();
        // The host must be a CyBusiInfoActivity; its busiId is read once here and reused by every
        // refresh.
        infoActivity = (CyBusiInfoActivity)getActivity();
        busiId = infoActivity.busiId;
        initView(rootView);
        requestComments();
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_appraise_list);
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeLayout);

        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //init adapter
        adapter = new BusiShopAppraiseAdapter(context, new ArrayList<FrtComment>());
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);

        scoreText = (TextView) rootView.findViewById(R.id.tv_colligation_score);

        // Item clicks are accepted but do nothing.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    /**
     * 计算并更新平均评分
     */
    private void updateScore() {
        // Averages all scores and shows one decimal place: scores 4, 5 and 3 sum to 12 and show
        // "4.0"; an empty list shows "5.0".
        if (comments.size() > 0) {
            for (int i = 0; i < comments.size(); i++) {
                scoreSum = scoreSum + comments.get(i).getScore();
            }
            float score = scoreSum / comments.size();

            DecimalFormat df = new DecimalFormat("0.0");
            scoreText.setText(comments == null ? "5.0" : df.format(score));
        } else {
            scoreText.setText("5.0");
        }
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        requestComments();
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

    private void requestComments() {
        GetBsCommentListReq req = new GetBsCommentListReq();
        req.setBusiId(busiId);
        req.setType("1");
        OkHttpUtils
                .post()
                .url(MyConstant.SERVER_URL)
                .addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only stops the refresh spinner; the list and score
                        // keep their earlier values.
                        swipeRefreshLayout.setRefreshing(false);
                        AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                    }

                    public void handleResponse(String response, int id) {
                        // An empty body keeps the old list; the spinner is stopped after every
                        // branch below.
                        if (AbStrUtil.isEmpty(response)) {
                            AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                        } else {
                            try {
                                GetBsCommentListRes res = MsgEncodeUtil.msgObjDecode(response, GetBsCommentListRes.class);
                                if (res.getRetCode() == 0) {
                                    // The old list is cleared and scoreSum is zeroed so that
                                    // updateScore averages only the new comments.
                                    if (comments != null) {
                                        comments.clear();
                                    }
                                    scoreSum = 0;
                                    List<FrtComment> list = res.getList();
                                    comments = list;
                                    adapter.setNewData(list);
                                    adapter.notifyDataSetChanged();

                                    //更新综合评分
                                    updateScore();
                                } else {
                                    AbToastUtil.showToast(context, res.getRetMsg());
                                }
                            } catch (Exception e) {
                                // Any decode failure, or an exception while updating the list or
                                // score, shows the generic load-failure toast.
                                AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");
                            }
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
