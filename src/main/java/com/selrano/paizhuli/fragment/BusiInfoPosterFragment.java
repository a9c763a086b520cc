/*
 * Shows one business's advert items in a vertical list, fetched in a single encoded request with
 * no paging. Pull-to-refresh repeats the same request, and each successful reply replaces the
 * whole list. Tapping an item opens a screen chosen by its type string: "1" opens the image
 * viewer, "2" a web page and "3" the video player. A play button inside an item opens the video
 * player directly. The business id comes from the host activity, which must be a BusiInfoActivity.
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
import com.selrano.paizhuli.activity.BusiInfoActivity;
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

public class BusiInfoPosterFragment extends BaseScrollFragment
        implements SwipeRefreshLayout.OnRefreshListener{

    private Context context;
    private Activity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Starts with an empty list; loadAdverts swaps in each successful reply wholesale.
     */
    private BusiAdvertAdapter advertAdapter;
    private int busiId;
    private BusiInfoActivity busiActivity;

    private int page = 0;
    private int pageCount = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.busi_info_poster_fragment,container,false);
        context = getContext();
        activity = getActivity();
        // The cast requires a BusiInfoActivity host; any other host throws ClassCastException
        // here.
        busiActivity = (BusiInfoActivity) getActivity();
        busiId = busiActivity.busiId;

        initViews(view);
        loadAdverts();
        return view;
    }

    private void initViews(View rootView){
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rv_list);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // An empty list gives the adapter data to bind before the first response arrives.
        advertAdapter = new BusiAdvertAdapter(activity,new ArrayList<FrtBusiAdvert>());
        advertAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(advertAdapter);

        //item点击事件
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                try{
                    // A bad position or an item that is not a FrtBusiAdvert lands in the catch, is
                    // logged and opens nothing. A type other than "1", "2" or "3", including null,
                    // also opens nothing.
                    FrtBusiAdvert busiAlbum = (FrtBusiAdvert)adapter.getData().get(position);
                    if ("1".equals(busiAlbum.getType())){
                        Intent intent = new Intent(context, ImageViewerActivity.class);
                        List<FrtBusiAdvert> list = new ArrayList<>();
                        list.add(busiAlbum);
                        // The viewer receives a JSON array string, built with fastjson, that holds
                        // just this one advert.
                        intent.putExtra("album",JSON.toJSONString(list));
                        // The array passed holds only one item, so the index into it is 0.
                        intent.putExtra("index",0);
                        startActivity(intent);
                    }else if ("2".equals(busiAlbum.getType())){
                        Intent intent = new Intent(context,ShowWebActivity.class);
                        intent.putExtra("title",busiAlbum.getTitle());
                        // Type "2" treats linkUrl as a web address and passes the item's title
                        // along with it.
                        intent.putExtra("webUrl",busiAlbum.getLinkUrl());
                        startActivity(intent);
                    }else if ("3".equals(busiAlbum.getType())){
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("title",busiAlbum.getTitle());
                        // Type "3" reuses linkUrl as the video path, the same field that type "2"
                        // uses as a web link.
                        intent.putExtra("path",busiAlbum.getLinkUrl());
                        startActivity(intent);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                try{
                    FrtBusiAdvert busiAlbum = (FrtBusiAdvert)adapter.getData().get(position);
                    switch (view.getId()){
                        // Only the play button is handled, and unlike a type "3" row tap it passes
                        // no title. Other child ids are ignored.
                        case R.id.ibtn_play:
                            Intent intent = new Intent(context, PlayVideoActivity.class);
                            intent.putExtra("path",busiAlbum.getLinkUrl());
                            startActivity(intent);
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends only the business id and fetches the whole list at once. Both the first load and every
     * refresh come through here.
     */
    private void loadAdverts(){
        GetBusiAdvertListReq req = new GetBusiAdvertListReq();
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

                        // A network failure stops the spinner and leaves the current list on
                        // screen.
                        refreshLayout.setRefreshing(false);
                        AbToastUtil.showToast(context,"数据加载失败，网络好像不稳定。");
                    }

                    public void parseResponse(String response0,int id){
                        if (AbStrUtil.isEmpty(response0)) {
                            AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                        }else{
                            try{
                                //解密
                                GetBusiAdvertListRes res = MsgEncodeUtil.msgObjDecode(response0,GetBusiAdvertListRes.class);
                                // A non-zero retCode shows the server's message and keeps the old
                                // list.
                                if (res.getRetCode()!=0){
                                    AbToastUtil.showToast(context,res.getRetMsg());
                                }else{
                                    List<FrtBusiAdvert> list = res.getList();
                                    // The reply's list goes straight to the adapter, even when it
                                    // is empty or null. This fragment has no separate empty-state
                                    // view.
                                    advertAdapter.setNewData(list);
                                    advertAdapter.notifyDataSetChanged();
                                }
                            }catch(Exception e){
                                AbToastUtil.showToast(context,"数据加载失败，请稍后再试。");
                            }
                        }

                        // The spinner is stopped after every parse outcome, including failures
                        // caught above.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Disables the adapter's load-more before reloading, as the other list fragments do on
        // refresh.
        advertAdapter.setEnableLoadMore(false);
        loadAdverts();
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "活动介绍";
    }

    @Override
    public String getSelfTag() {
        return "BusiInfoPosterFragment";
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports whether the list itself can still scroll in the given direction, and returns
        // false before the views exist.
        return recyclerView != null && recyclerView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (recyclerView != null) {
            // Hands the remaining fling distance to the list as a smooth scroll; the duration
            // argument is not used.
            recyclerView.smoothScrollBy(0, y);
        }
    }
}
