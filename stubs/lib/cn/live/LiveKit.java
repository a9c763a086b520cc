// Stand-in for the RongCloud live chat-room kit (cn.live): chat rooms kept in memory on this machine.
// A message sent goes into the current room and is handed back to every event handler
// (what 1 = sent); joining a room hands over its latest messages (what 0 = arrived).
package cn.live;

import android.content.Context;
import android.os.Handler;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveKit {

    public static final int MESSAGE_ARRIVED = 0;
    public static final int MESSAGE_SENT = 1;

    private static final Map<String, List<MessageContent>> rooms = new HashMap<>();
    private static final List<Handler> eventHandlers = new ArrayList<>();
    private static UserInfo currentUser;
    private static String currentRoomId;

    public static void init(Context context) {
        // nothing to set up: rooms live in this process
    }

    public static void addEventHandler(Handler handler) {
        eventHandlers.add(handler);
    }

    public static void removeEventHandler(Handler handler) {
        eventHandlers.remove(handler);
    }

    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    public static void joinChatRoom(String roomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        currentRoomId = roomId;
        if (!rooms.containsKey(roomId)) {
            rooms.put(roomId, new ArrayList<MessageContent>());
        }
        List<MessageContent> history = rooms.get(roomId);
        for (MessageContent content : history.subList(Math.max(0, history.size() - defMessageCount), history.size())) {
            dispatch(MESSAGE_ARRIVED, content);
        }
        callback.onSuccess();
    }

    public static void quitChatRoom(RongIMClient.OperationCallback callback) {
        currentRoomId = null;
        callback.onSuccess();
    }

    public static void sendMessage(MessageContent content) {
        if (currentRoomId == null) {
            return;
        }
        if (content.getUserInfo() == null) {
            content.setUserInfo(currentUser);
        }
        rooms.get(currentRoomId).add(content);
        dispatch(MESSAGE_SENT, content);
    }

    private static void dispatch(int what, MessageContent content) {
        for (Handler handler : new ArrayList<>(eventHandlers)) {
            handler.obtainMessage(what, content).sendToTarget();
        }
    }
}
