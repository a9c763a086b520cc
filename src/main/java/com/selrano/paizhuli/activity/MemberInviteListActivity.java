/*
 * Shows the logged-in user's invitation records as a paged list, with swipe-to-refresh for page
 * one and scroll-triggered loading of later pages. The intent extra "type" decides once which of
 * two adapters is built: "A" uses the assistant adapter and shows a filter button, and any other
 * value uses the member adapter. Refresh, load-more and filter choices all go through
 * loadInviteList, which posts an encoded request for 20 rows and updates the adapter, currentPage
 * and totalPages from the reply. While a refresh runs, load-more is switched off, and while a
 * load-more runs, the swipe gesture is switched off, so the two gestures do not overlap.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.MemberInviteAssisAdapter;
import com.selrano.paizhuli.adapter.MemberInviteMemberAdapter;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.global.UserTokenCheck;
import com.selrano.paizhuli.model.FrtInviteAssistant;
import com.selrano.paizhuli.model.FrtInviteMember;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.InviteListReq;
import com.selrano.paizhuli.net.msg.InviteListRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MemberInviteListActivity extends AbBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener{
    private Activity activity;
    private Context context;
    private MyApplication app;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton menuButton;
    private Button filterButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MemberInviteAssisAdapter assistantAdapter;
    private MemberInviteMemberAdapter memberAdapter;
    private User user;

    /**
     * Starting at 1 lets the first request for page 1 pass the pageNo > totalPages check. After
     * each successful reply it holds the server's total, or 1 when that total is missing or not
     * positive.
     */
    private int totalPages = 1;             // 结果总页数
    /**
     * This only advances after a successful reply, so a failed load-more asks for the same page
     * again. For example, with currentPage 2, a failed request for page 3 leaves it at 2, and the
     * next attempt again requests page 3.
     */
    private int currentPage = 0;            // 当前加载到的页号（初始为0）
    /**
     * Set from the intent extra "type". Only the exact value "A" selects the assistant branch, so
     * a missing extra (null) falls to the member branch because "A".equals(null) is false.
     */
    private String userType = "";           // 邀请类型
    /**
     * Sent with each request. The filter popup sets it to "" for all, "1" for the approved button
     * and "0" for the not-approved one, and each change reloads from page 1.
     */
    private String qualification = "";      // 审核结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.personal_invitation_list_activity);
        this.context = this;
        this.activity = this;

        app = (MyApplication) activity.getApplication();
        // The login user is read once here, and its token is attached to every list request, so it
        // must be non-null before loadData runs.
        user = app.getLoginUser();

        userType = this.getIntent().getStringExtra("type");

        this.initViews();

        this.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(UserTokenCheck.check(app)) {}
    }

    private void initViews(){
        backButton = (ImageButton)this.findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView)this.findViewById(R.id.tv_top_title);
        titleView.setText("我的邀请");

        menuButton = (ImageButton)this.findViewById(R.id.ibtn_menu);
        menuButton.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Only the adapter for the chosen type is created, so the other adapter field stays null
        // and every later branch must test userType the same way. The adapter starts with no data,
        // and the first load fills it through setNewData.
        if ("A".equals(userType)){
            assistantAdapter = new MemberInviteAssisAdapter(context, null);
            assistantAdapter.setOnLoadMoreListener(this);
            assistantAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
            recyclerView.setAdapter(assistantAdapter);

            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {}
            });
        }
        else {
            memberAdapter = new MemberInviteMemberAdapter(context, null);
            memberAdapter.setOnLoadMoreListener(this);
            memberAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
            recyclerView.setAdapter(memberAdapter);

            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {}
            });
        }

        filterButton = (Button)this.findViewById(R.id.btn_menu);

        // The filter applies to assistant invitations only. For other types the button stays in
        // the layout but is hidden.
        if ("A".equals(userType))
            filterButton.setVisibility(View.VISIBLE);
        else
            filterButton.setVisibility(View.INVISIBLE);

        filterButton.setText("全部");
        filterButton.setOnClickListener(this);
    }

    private void loadData(){
        // The first load is treated as a refresh of page 1, so when it completes it stops any
        // refresh indicator and turns load-more on.
        this.loadInviteList(1, 1);
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off before reloading, so a scroll to the bottom cannot request a
        // later page while page 1 is being replaced. Every completion path for loadType 1 turns it
        // back on.
        if ("A".equals(userType))
            assistantAdapter.setEnableLoadMore(false);
        else
            memberAdapter.setEnableLoadMore(false);

        this.loadInviteList(1, 1);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is blocked during paging and enabled again in every completion path for
        // loadType 2. The next page number is derived from the last page that loaded successfully.
        refreshLayout.setEnabled(false);

        this.loadInviteList(2, currentPage + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_back:
                finish();
                break;

            case R.id.btn_menu:
                LayoutInflater inflater = LayoutInflater.from(this);
                final View view = inflater.inflate(R.layout.select_screening_type_popupwindow, null);
                // The popup is 320 by 350 pixels and focusable. It is anchored below the filter
                // button, shifted 50 pixels left and 10 pixels down.
                final PopupWindow window = new PopupWindow(view, 320, 350, true);
                int xPos = (((WindowManager) this.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - window
                        .getWidth() / 2);
                Log.i("coder", "xPos:" + xPos);
                window.showAsDropDown(filterButton, -50, 10);

                view.findViewById(R.id.btn_all).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each option updates the button label and qualification, closes
                                // the popup and reloads page 1 as a refresh, replacing the current
                                // rows.
                                filterButton.setText("全部");
                                qualification = "";
                                window.dismiss();
                                loadInviteList(1, 1);
                            }
                        });

                view.findViewById(R.id.btn_type_one).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qualification = "1";
                                filterButton.setText("审核通过");
                                window.dismiss();
                                loadInviteList(1, 1);
                            }
                        });

                view.findViewById(R.id.btn_type_two).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qualification = "0";
                                filterButton.setText("审核未通过");
                                window.dismiss();
                                loadInviteList(1, 1);
                            }
                        });

                break;
        }
    }

    /**
     * loadType 1 means a refresh or filter reload and 2 means a load-more. It only decides which
     * UI state is restored afterwards, while pageNo decides whether the returned rows replace or
     * extend the list.
     */
    private void loadInviteList(final int loadType, final int pageNo){
        // Pages past the known total are never requested. For example, with totalPages 3 and
        // currentPage 3, a load-more asks for page 4, nothing is sent, and after 200 ms the
        // adapter is told there is no more data and swipe refresh is enabled again.
        if (pageNo > totalPages){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadType == 1){
                        refreshLayout.setRefreshing(false);

                        if ("A".equals(userType))
                            assistantAdapter.setEnableLoadMore(true);
                        else
                            memberAdapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);

                        if ("A".equals(userType))
                            assistantAdapter.loadMoreEnd();
                        else
                            memberAdapter.loadMoreEnd();
                    }
                }
            }, 200);
        } else {
            InviteListReq req = new InviteListReq();
            req.setToken(user.getToken());
            req.setUserType(userType);
            req.setQualification(qualification);
            req.setPageNo(pageNo);
            // The page size is fixed at 20. The server's totalPage value decides when paging
            // stops, apart from a later page that comes back empty.
            req.setPageSize(20);

            // The whole request object is encoded into the single "data" form field and posted to
            // the server URL. The callbacks run later, after loadInviteList has already returned.
            OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req))
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    this.handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure restores the same UI state as a completed load. For paging
                    // it reports loadMoreFail, and because currentPage is unchanged, the next
                    // attempt requests the same page.
                    if (loadType == 1) {
                        refreshLayout.setRefreshing(false);

                        if ("A".equals(userType))
                            assistantAdapter.setEnableLoadMore(true);
                        else
                            memberAdapter.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnabled(true);

                        if ("A".equals(userType))
                            assistantAdapter.loadMoreFail();
                        else
                            memberAdapter.loadMoreFail();
                    }

                    AbToastUtil.showToast(context, "数据加载失败，网络好像不稳定。");
                }

                public void handleResponse(String response, int id) {
                    // An empty body counts as a failure, and no adapter data or page counter
                    // changes. The shared block at the end still resets the refresh state.
                    if (AbStrUtil.isEmpty(response)) {
                        AbToastUtil.showToast(context, "数据加载失败，请稍后再试。");

                        if ("A".equals(userType))
                            assistantAdapter.loadMoreFail();
                        else
                            memberAdapter.loadMoreFail();
                    }
                    else {
                        try {
                            InviteListRes res = MsgEncodeUtil.msgObjDecode(response, InviteListRes.class);

                            // The return code is passed to the token check before it is tested
                            // here. Whatever that check does, the code below still runs.
                            if (UserTokenCheck.check(activity, res.getRetCode())) {}

                            if (res.getRetCode() != 0) {
                                AbToastUtil.showToast(context, res.getRetMsg());

                                if ("A".equals(userType))
                                    assistantAdapter.loadMoreFail();
                                else
                                    memberAdapter.loadMoreFail();
                            } else {
                                List<FrtInviteAssistant> assistList = new ArrayList<>();
                                List<FrtInviteMember> membList = new ArrayList<>();

                                // Only the list for the current type is read from the reply. The
                                // other list stays an empty local list.
                                if ("A".equals(userType))
                                    assistList = res.getAssistantList();
                                else
                                    membList = res.getMemberList();

                                // Page 1 replaces all rows, which is how a refresh or filter
                                // change clears earlier pages. A later page that comes back null
                                // or empty ends paging, and any other later page is appended.
                                if (pageNo == 1){
                                    if ("A".equals(userType))
                                        assistantAdapter.setNewData(assistList);
                                    else
                                        memberAdapter.setNewData(membList);
                                }
                                else if ("A".equals(userType)
                                        ? (assistList == null || assistList.size() == 0)
                                        : (membList == null || membList.size() == 0)) {
                                    if ("A".equals(userType))
                                        assistantAdapter.loadMoreEnd();
                                    else
                                        memberAdapter.loadMoreEnd();
                                }
                                else {
                                    if ("A".equals(userType)) {
                                        assistantAdapter.addData(assistList);
                                        assistantAdapter.loadMoreComplete();
                                    }
                                    else {
                                        memberAdapter.addData(membList);
                                        memberAdapter.loadMoreComplete();
                                    }
                                }

                                if ("A".equals(userType))
                                    assistantAdapter.notifyDataSetChanged();
                                else
                                    memberAdapter.notifyDataSetChanged();

                                // The counters change only on this success path. totalPages falls
                                // back to 1 when the reply has no positive total, so a later
                                // load-more for page 2 ends without sending a request.
                                currentPage = pageNo;

                                if (res.getTotalPage() != null && res.getTotalPage() > 0)
                                    totalPages = res.getTotalPage();
                                else
                                    totalPages = 1;
                            }
                        } catch (Exception e){
                            // A reply that cannot be decoded or processed marks paging as failed
                            // without a toast and leaves both counters unchanged.
                            if ("A".equals(userType))
                                assistantAdapter.loadMoreFail();
                            else
                                memberAdapter.loadMoreFail();
                        }
                    }

                    // This block runs after every response, successful or not. A refresh stops the
                    // spinner and enables load-more again, and a load-more enables swipe refresh
                    // again; onError does the same for network failures.
                    if (loadType == 1)
                    {
                        refreshLayout.setRefreshing(false);

                        if ("A".equals(userType))
                            assistantAdapter.setEnableLoadMore(true);
                        else
                            memberAdapter.setEnableLoadMore(true);
                    }
                    else
                        refreshLayout.setEnabled(true);
                }
            });
        }
    }
}
