/*
 * Lists either the assistants the user follows or the user's own assistants, chosen by the intent
 * extra "flag": "F" uses AttentionMgr and any other value uses MyAssistantMgr. The screen first
 * shows the list the manager already returns. LoadAssistantTask then asks the same manager to load
 * from the network on a background thread and, on a result of 0, reads the manager's list into the
 * adapter again. Tapping a row opens the assistant's detail screen, and tapping its IM button
 * starts a private chat.
 */
package com.selrano.paizhuli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andbase.library.app.base.AbBaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.adapter.AssistantAdapter;
import com.selrano.paizhuli.global.AttentionMgr;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyAssistantMgr;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.FrtMemberAttention;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class MyAssistantListActivity extends AbBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        BaseQuickAdapter.RequestLoadMoreListener{
    private Context context;
    private Activity activity;
    private ImageButton backButton;
    private TextView titleView;
    private Button menuButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private List<FrtMemberAttention> attentions;
    private AssistantAdapter adapter;
    private MyApplication app;
    private long offset = 0;
    /**
     * Read from the intent. A missing extra is null, which selects the assistant list.
     */
    private String flag = "";   // 关注、助手标志，“F”-关注，其他-助手

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_assistant_list_activity);
        context = this;
        activity = this;
        app = (MyApplication) this.getApplication();
        flag = this.getIntent().getStringExtra("flag");

        this.initViews();

        // The spinner is shown before the list is filled from the manager. Only LoadAssistantTask
        // clears it, and onResume starts that task right after this.
        refreshLayout.setRefreshing(true);
        this.refreshAssistantList();
    }

    private void initViews(){
        backButton = (ImageButton)this.findViewById(R.id.ibtn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView)this.findViewById(R.id.tv_top_title);

        // 根据flag显示抬头
        if ("F".equals(flag))
            titleView.setText(R.string.me_focused);
        else
            titleView.setText(R.string.me_myassists);

        menuButton = (Button)this.findViewById(R.id.btn_menu);
        menuButton.setVisibility(View.INVISIBLE);
        recyclerView = (RecyclerView)this.findViewById(R.id.rv_my_assistant_list);
        refreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AssistantAdapter(this, new ArrayList<FrtMemberAttention>(), flag);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setAdapter(adapter);

        // The tapped row's FrtMemberAttention comes from the adapter by position. It supplies the
        // assistantId and the nested assistant's nickname for the detail screen.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FrtMemberAttention attention = (FrtMemberAttention) adapter.getItem(position);
                Intent intent = new Intent(context, AssistantInfoActivity.class);
                intent.putExtra("assistantId", attention.getAssistantId());
                intent.putExtra("nickname", attention.getAssistant().getNickname());
                startActivity(intent);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                FrtMemberAttention attention = (FrtMemberAttention) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.ibtn_im:
                        // The chat target id is MyConstant.A_PREFIX followed by the assistant id,
                        // and the nickname is used as the conversation title.
                        RongIM.getInstance().startConversation(
                                context, Conversation.ConversationType.PRIVATE,
                                MyConstant.A_PREFIX + attention.getAssistantId(),
                                attention.getAssistant().getNickname());
                        break;
                }
            }

            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {}
        });
    }

    @Override
    protected void onResume() {
        // This runs on every return to the screen, including right after onCreate, so the list is
        // reloaded from the network each time the screen becomes visible.
        new LoadAssistantTask().execute();

        super.onResume();
    }

    /**
     * Replaces all rows with the manager's current list. This method does not fetch anything
     * itself.
     */
    public void refreshAssistantList() {
        if ("F".equals(flag))
            attentions = AttentionMgr.getInstance().getAttentionList(this.context);
        else
            attentions = MyAssistantMgr.getInstance().getMyAssistantList(this.context);

        adapter.setNewData(attentions);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);

        // Refresh and load-more both start the same full reload. Neither one uses offset or
        // appends a page.
        new LoadAssistantTask().execute();
    }

    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);

        new LoadAssistantTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_back:
                finish();
                break;
        }
    }

    private class LoadAssistantTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the main thread. The token is read from the login user at the moment the
            // task runs, and the returned code is passed to onPostExecute.
            if ("F".equals(flag))
                return AttentionMgr.getInstance().loadDataFromNet(
                        context, app.getLoginUser().getToken(), false);
            else
                return MyAssistantMgr.getInstance().loadDataFromNet(
                        context, app.getLoginUser().getToken(), false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a result of 0 replaces the rows. Any other result keeps the old list but still
            // stops the spinner.
            if (result == 0) refreshAssistantList();
            // 设置刷新状态
            refreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
