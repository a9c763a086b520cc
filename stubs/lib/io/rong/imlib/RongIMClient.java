// Stand-in for the RongCloud IM SDK (io.rong.imlib): the connection, kept on this machine only.
// A token reads "<userId>:<anything>" (or is the user id alone); sent messages make each user's
// conversation list in memory; nothing leaves the process.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(Object userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** Conversations of each user id, latest first. */
    private static final Map<String, List<Conversation>> conversations = new HashMap<>();

    private static RongIMClient instance;

    private String currentUserId;

    /** The client while connected, else null. */
    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * Calls back on this thread before returning, with no server check, unlike the SDK.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onTokenIncorrect();
            return null;
        }
        RongIMClient client = new RongIMClient();
        int i = token.indexOf(':');
        client.currentUserId = i < 0 ? token : token.substring(0, i);
        instance = client;
        callback.onSuccess(client.currentUserId);
        return client;
    }

    public void disconnect() {
        if (instance == this) {
            instance = null;
        }
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = conversations.get(currentUserId);
        return list == null ? new ArrayList<Conversation>() : new ArrayList<>(list);
    }

    /**
     * onAttached and onSuccess run synchronously and sending never fails here.
     */
    public synchronized void sendMessage(Message message, IRongCallback.ISendMessageCallback callback) {
        callback.onAttached(message);
        List<Conversation> list = conversations.get(currentUserId);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(currentUserId, list);
        }
        Conversation conversation = new Conversation(message.getConversationType(), message.getTargetId());
        for (Conversation c : list) {
            if (c.getConversationType() == message.getConversationType() && c.getTargetId().equals(message.getTargetId())) {
                conversation = c;
            }
        }
        list.remove(conversation);
        list.add(0, conversation);
        conversation.setLatestMessage(message);
        callback.onSuccess(message);
    }
}
