// Stand-in for the RongCloud live chat-room kit (cn.live): the rows of a chat room, one text line
// per message ("name: text", or the text alone for a message without a sender).
package cn.live.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

    private final List<MessageContent> messages = new ArrayList<>();

    public void addMessage(MessageContent content) {
        messages.add(content);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
        MessageContent content = messages.get(position);
        view.setText(content.getUserInfo() == null ? String.valueOf(content)
                : content.getUserInfo().getName() + ": " + content);
        return view;
    }
}
