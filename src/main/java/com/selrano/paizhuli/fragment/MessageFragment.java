/*
 * Shows the chat tab: on view creation it wires the contacts button and asks for microphone
 * permission, and once the activity is created it embeds the RongIM conversation list in a child
 * fragment, but only for a logged-in user. It connects to RongIM first when no instance or client
 * is available. The contacts button opens the assistant list for a logged-in user and the login
 * screen otherwise. With no user the list container stays empty.
 */
package com.selrano.paizhuli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.andbase.library.app.base.AbBaseFragment;
import com.selrano.paizhuli.R;
import com.selrano.paizhuli.activity.LoginActivity;
import com.selrano.paizhuli.activity.MyAssistantListActivity;
import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.util.RongIMUtil;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class MessageFragment extends AbBaseFragment implements View.OnClickListener {

    private ImageButton contactsButton;

    private Activity activity;
    private Context context;
    private MyApplication app;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        context = getContext();
        activity = getActivity();
        app = (MyApplication) activity.getApplication();

        initViews(view);

        // Asked each time the view is created; both callbacks are empty, so the outcome does not
        // change anything in this fragment.
        requestRecordAudioPermission();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the view holding rong_content, so the child
        // transaction has a container to fill.
        initConversationList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_txl:
                // Contacts need a logged-in user; otherwise the login screen opens instead.
                if (app.getLoginUser() != null)
                    startActivity(new Intent(context, MyAssistantListActivity.class));
                else
                    startActivity(new Intent(context, LoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 加载消息列表
     */
    private void initConversationList() {
        // With no logged-in user no list is attached and rong_content stays empty.
        if (app.getLoginUser() != null) {
            // 加载 Conversation List Fragment
            if (null == RongIM.getInstance() || null == RongIM.getInstance().getRongIMClient()) {
                // Connects only when the RongIM instance or its client is missing; the list
                // fragment is then built either way.
                connectRongIM(app.getLoginUser());
            }
            ConversationListFragment fragment = new ConversationListFragment();
            Uri uri = Uri.parse("rong://" + activity.getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                    .build();
            fragment.setUri(uri);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Uses replace, not add, so each new creation of the view puts a fresh list into
            // rong_content in place of any earlier one.
            transaction.replace(R.id.rong_content, fragment);
            transaction.commit();
        }
    }

    private void connectRongIM(User user) {
        // Uses the RongIM token stored on the user, not the server session token.
        RongIMUtil.connect(activity, user.getRongToken());
    }

    private void initViews(View view) {
        contactsButton = (ImageButton) view.findViewById(R.id.ibtn_txl);
        contactsButton.setOnClickListener(this);
    }

    private void requestRecordAudioPermission(){
        // The denied message is the text the Acp library shows when the user refuses the
        // microphone permission.
        Acp.getInstance(activity).request(new AcpOptions.Builder()
                        .setPermissions(android.Manifest.permission.RECORD_AUDIO)
                        .setDeniedMessage("语音聊天需要打开麦克风权限。")
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                }
        );
    }
}
