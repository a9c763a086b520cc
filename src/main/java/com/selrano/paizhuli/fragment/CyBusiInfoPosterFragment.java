/*
 * Shows a business's adverts in a pull-to-refresh list, as one scrollable tab inside
 * CyBusiInfoActivity. When the view is created, the fragment reads busiId from that host activity,
 * builds an empty list and posts an encoded request to the server. A successful response replaces
 * the adapter's rows, and pulling to refresh sends the same request again. Tapping a row opens an
 * image viewer, a web page or a video player depending on the advert type. canScrollVertically and
 * onFlingOver let an outer scroll container hand scrolling over to the list.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.CyBusiInfoActivity;
import com.selrano.paizhuli.activity.ImageViewerActivity;
import com.selrano.paizhuli.activity.PlayVideoActivity;
import com.selrano.paizhuli.activity.ShowWebActivity;
import com.selrano.paizhuli.adapter.BusiAdvertAdapter;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtBusiAdvert;
import com.selrano.paizhuli.net.msg.GetBusiAdvertListReq;
import com.selrano.paizhuli.net.msg.GetBusiAdvertListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CyBusiInfoPosterFragment extends BaseScrollFragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BusiAdvertAdapter advertAdapter;
    /**
     * Set by casting the host in onCreateView, so adding this fragment to any other activity
     * throws a ClassCastException there.
     */
    private CyBusiInfoActivity busiInfoActivity;
    /**
     * Copied from the host once per view creation and sent with every request, so a later change
     * in the host is not seen until the view is rebuilt.
     */
    private int busiId;

    private int pageOffset = 0;
    private int pageNumber = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_info_poster_fragment, container, false);

        context = getContext();
        activity = getActivity();
        busiInfoActivity = (CyBusiInfoActivity) getActivity();
        busiId = busiInfoActivity.busiId;

        // Views must be set up before loadAdverts runs, because its callbacks use refreshLayout
        // and advertAdapter.
        initViews(view);
        loadAdverts();
        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty, and rows appear only after the first successful response.
        List<FrtBusiAdvert> advertList = new ArrayList<FrtBusiAdvert>();
        advertAdapter = new BusiAdvertAdapter(activity, advertList);
        advertAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(advertAdapter);

        // This single listener handles both whole-row taps and taps on child views inside a row.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // The advert is read from the adapter's current data, which is the list that
                    // setNewData last installed. An out-of-range position or a null entry throws,
                    // and the catch below only logs it.
                    FrtBusiAdvert advert = (FrtBusiAdvert) adapter.getData().get(position);
                    // The type is compared as a string: "1" opens an image, "2" a web page and "3"
                    // a video. Any other value, including null, does nothing.
                    if ("1".equals(advert.getType())) {
                        Intent intent = new Intent(context, ImageViewerActivity.class);
                        // The image viewer receives a one-item album, so "index" is the offset
                        // into this album, which is always its only item.
                        List<FrtBusiAdvert> list = new ArrayList<FrtBusiAdvert>();
                        list.add(advert);
                        intent.putExtra("album", JSON.toJSONString(list));
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    } else if ("2".equals(advert.getType())) {
                        Intent intent = new Intent(context, ShowWebActivity.class);
                        intent.putExtra("title", advert.getTitle());
                        // The same linkUrl field serves as the page address here and as the video
                        // path for type "3".
                        intent.putExtra("webUrl", advert.getLinkUrl());
                        startActivity(intent);
                    } else if ("3".equals(advert.getType())) {
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("title", advert.getTitle());
                        intent.putExtra("path", advert.getLinkUrl());
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try {
                    FrtBusiAdvert advert = (FrtBusiAdvert) adapter.getData().get(position);
                    switch (view.getId()) {
                        // Unlike a type "3" row tap, the play button sends no title to the player.
                        case R.id.ibtn_play:// 打开视频播放
                            Intent intent = new Intent(context, PlayVideoActivity.class);
                            intent.putExtra("path", advert.getLinkUrl());
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches the whole advert list for busiId in one request, with no paging values set on the
     * request.
     */
    private void loadAdverts(){
        GetBusiAdvertListReq req = new GetBusiAdvertListReq();
        req.setBusiId(busiId);
        OkHttpUtils.post()
            .url(MyConstant.SERVER_URL)
            .addParams("data", MsgEncodeUtil.msgObjEncode(req))
            .build()
            .execute(new StringCallback() {
                @Override
                public void onResponse(final String s, final int i) {
                    handleResponse(s, i);
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    // Stops the spinner so that a failed pull-to-refresh does not keep spinning.
                    refreshLayout.setRefreshing(false);
                    AbToastUtil.showToast(context,"数据加载失败，网络好像不稳定。");
                }

                public void handleResponse(String s, int i) {
                    // An empty body is treated as a failure and leaves the current rows untouched.
                    if (AbStrUtil.isEmpty(s)) {
                        AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                    } else {
                        try {
                            GetBusiAdvertListRes res = MsgEncodeUtil.msgObjDecode(s, GetBusiAdvertListRes.class);
                            // A nonzero retCode shows the server's retMsg and keeps the old rows.
                            // If retCode is null, intValue throws and the catch shows the generic
                            // failure toast instead.
                            if (res.getRetCode().intValue() != 0) {
                                AbToastUtil.showToast(context, res.getRetMsg());
                            } else {
                                List<FrtBusiAdvert> list = res.getList();
                                // setNewData replaces the rows rather than appending to them. For
                                // example, refreshing a list of 5 rows with a response of 3 leaves
                                // 3 rows.
                                advertAdapter.setNewData(list);
                                advertAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                        }
                    }
                    // Reached after an empty body, a server error, a decode error or a success, so
                    // the spinner always stops once a response arrives.
                    refreshLayout.setRefreshing(false);
                }
            });
    }

    @Override public void onRefresh() {
        // Turns off the adapter's load-more footer while the list is reloaded from scratch.
        advertAdapter.setEnableLoadMore(false);
        loadAdverts();
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        // The tab title is a fixed string, so the resources argument is not consulted.
        return "活动介绍";
    }

    @Override
    public String getSelfTag() {
        return "BusiInfoPosterFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false before onCreateView has built the list, so until then the outer container
        // keeps scrolling on its own.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        // Only the distance y is applied to the list, and nothing happens before the view exists.
        if (recyclerView != null) recyclerView.smoothScrollBy(0, y);
    }

}
