// Stand-in for the RongCloud IM kit (io.rong.imkit): connection, user info cache and conversations
// on this machine only. startConversation opens no chat screen: it records the request.
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM instance = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static ConversationBehaviorListener conversationBehaviorListener;

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    /** Conversations asked to be opened, with their titles, in order. */
    public final List<Conversation> startedConversations = new ArrayList<>();

    /**
     * The SDK's init prepares the kit and its link to RongCloud's servers; this one does nothing,
     * so calls work without it.
     */
    public static void init(Context appContext) {
        // nothing to set up: everything stays in this process
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * Connects at once and calls back before returning, with no server; the SDK checks the token
     * with RongCloud's servers and answers later.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** From the cache, else from the provider (blocking: call it off the main thread). */
    public UserInfo getUserInfo(String userId) {
        synchronized (this) {
            if (userInfoCache.containsKey(userId)) {
                return userInfoCache.get(userId);
            }
        }
        UserInfo userInfo = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (userInfo != null && cacheUserInfo) {
            refreshUserInfoCache(userInfo);
        }
        return userInfo;
    }

    /**
     * The context and title are ignored; the SDK uses them to start its own conversation screen.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        startedConversations.add(new Conversation(type, targetId));
    }

    /**
     * pushContent and pushData are ignored and the message stays in memory; the SDK sends it to
     * the server and uses them for push notices.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient client = RongIMClient.getInstance();
        if (client == null) {
            callback.onError(message, RongIMClient.ErrorCode.NOT_CONNECTED);
        } else {
            client.sendMessage(message, callback);
        }
    }

    public void disconnect() {
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().disconnect();
        }
    }

    /**
     * Only disconnects; the SDK's logout also stops push notices for the user.
     */
    public void logout() {
        disconnect();
    }
}
