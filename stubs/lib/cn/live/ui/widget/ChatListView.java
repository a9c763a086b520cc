// Stand-in for the RongCloud live chat-room kit (cn.live): the chat room's message list.
package cn.live.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatListView extends ListView {

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
