// Stand-in for the RongCloud IM kit (io.rong.imkit): the conversation list of the connected user,
// built from the messages sent so far in this process; a row click counts as a click on that
// user's portrait (RongIM's ConversationBehaviorListener).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private Uri uri;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private List<Conversation> conversations = new ArrayList<>();
    private List<UserInfo> users = new ArrayList<>();

    /** The types to list are the query parameter names of the uri (ConversationType.getName()). */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (RongIM.getConversationBehaviorListener() != null) {
                    RongIM.getConversationBehaviorListener().onUserPortraitClick(getActivity(),
                            conversations.get(position).getConversationType(), users.get(position));
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient client = RongIMClient.getInstance();
        if (client == null) {
            return;
        }
        final List<Conversation> list = new ArrayList<>();
        for (Conversation c : client.getConversationList()) {
            if (uri == null || uri.getQueryParameter(c.getConversationType().getName()) != null) {
                list.add(c);
            }
        }
        // the user info provider may block on the network, so names are looked up off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<UserInfo> userList = new ArrayList<>();
                final List<String> rows = new ArrayList<>();
                for (Conversation c : list) {
                    UserInfo user = RongIM.getInstance().getUserInfo(c.getTargetId());
                    if (user == null) {
                        user = new UserInfo(c.getTargetId(), c.getTargetId(), null);
                    }
                    userList.add(user);
                    rows.add(user.getName() + "：" + c.getLatestMessage().getContent());
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        conversations = list;
                        users = userList;
                        adapter.clear();
                        adapter.addAll(rows);
                    }
                });
            }
        }).start();
    }
}
