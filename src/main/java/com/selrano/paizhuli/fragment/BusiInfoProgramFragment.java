/*
 * Shows one business's programme list in a vertical list with divider lines, fetched in one
 * request with no paging. Pull-to-refresh repeats the request. A successful reply with items
 * replaces the list, while an empty reply swaps the list for an empty-state text. The business id
 * comes from the host activity, which must be a BusiInfoActivity.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.BusiInfoActivity;
import com.selrano.paizhuli.adapter.BusiProgrammeAdapter;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtProgramme;
import com.selrano.paizhuli.net.msg.GetProgrammeListReq;
import com.selrano.paizhuli.net.msg.GetProgrammeListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.view.RecycleViewDivider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BusiInfoProgramFragment extends BaseScrollFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    private Context context;
    private Activity activity;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout refreshLayout;

    private BusiProgrammeAdapter programmeAdapter;
    private int busiId;
    private BusiInfoActivity busiActivity;

    private long lastLoadTime = 0;
    private int currentPage = 0;
    private int totalPages = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_info_program_fragment,container,false);
        context = getContext();
        activity = getActivity();
        // The cast requires a BusiInfoActivity host; any other host throws ClassCastException
        // here.
        busiActivity = (BusiInfoActivity) getActivity();
        busiId = busiActivity.busiId;

        initViews(view);
        loadProgrammes();
        return view;
    }

    private void initViews(View view){
        // This text is shown in place of the swipe layout when the server returns no programmes.
        emptyView = (TextView)view.findViewById(R.id.tv_no_program);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_list);

        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        programmeAdapter = new BusiProgrammeAdapter(activity,new ArrayList<FrtProgramme>());
        programmeAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(programmeAdapter);
        // Adds a divider between rows in dividerColor. Its vertical orientation matches the
        // LinearLayoutManager set above.
        RecycleViewDivider decoration = new RecycleViewDivider(context,LinearLayoutManager.VERTICAL, 5,ContextCompat.getColor(context, R.color.dividerColor));
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onRefresh() {
        // Turns off the adapter's load-more, then reloads the whole list.
        programmeAdapter.setEnableLoadMore(false);
        loadProgrammes();
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "节目介绍";
    }

    @Override
    public String getSelfTag() {
        return "BusiInfoProgramFragment";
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

    @Override
    public void onLoadMoreRequested() {
    }

    /**
     * Sends only the business id. The reply's retCode and list decide whether the list or the
     * empty text is shown.
     */
    private void loadProgrammes(){

        GetProgrammeListReq req = new GetProgrammeListReq();
        req.setBusiId(busiId);

        String json = MsgEncodeUtil.msgObjEncode(req);
        OkHttpUtils.post()
                .url(MyConstant.SERVER_URL)
                .addParams("data",json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response,id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure stops the spinner and keeps whatever is on screen.
                        refreshLayout.setRefreshing(false);
                        AbToastUtil.showToast(context,"数据加载失败，网络好像不稳定。");
                    }

                    public void parseResponse(String response0,int id){
                        if (AbStrUtil.isEmpty(response0)) {
                            AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                        }else{
                            try{
                                //解密
                                GetProgrammeListRes res = MsgEncodeUtil.msgObjDecode(response0,GetProgrammeListRes.class);
                                // A non-zero retCode shows the server's message and leaves the
                                // views unchanged.
                                if (res.getRetCode()!=0){
                                    AbToastUtil.showToast(context,res.getRetMsg());
                                }else{
                                    List<FrtProgramme> list = res.getList();
                                    // With the swipe layout hidden, its pull gesture is hidden
                                    // too, so the view stays empty until some other load shows the
                                    // list again.
                                    if (list==null||list.size()<=0){
                                        refreshLayout.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }else{
                                        // A non-empty reply brings back the list and hides the
                                        // empty text, undoing an earlier empty result.
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);

                                        programmeAdapter.setNewData(list);
                                        programmeAdapter.notifyDataSetChanged();
                                    }
                                }
                            }catch(Exception e){
                                AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                            }
                        }

                        // The spinner is stopped after every parse outcome, including decode
                        // failures.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

}
