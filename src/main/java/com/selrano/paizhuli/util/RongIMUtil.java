/*
 * Wraps the RongIM SDK for two tasks: connecting with a token, and sending plain text to one user
 * in a private conversation. Connection results are only logged, and sending reports nothing back,
 * so the caller learns of neither outcome.
 */
package com.selrano.paizhuli.util;

import android.content.Context;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class RongIMUtil {


    public static void connect(final Context context, String token) {

        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(Object o) {
                // The SDK passes the connected user id as an Object, and it is cast to String
                // here, so a value of any other type would throw ClassCastException.
                logConnectSuccess((String) o);
            }

            /**
             * 调试使用 打印连接成功log
             * @param userId
             */
            public void logConnectSuccess(String userId) {
                Log.d("rongim connect", "--onSuccess" + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // Failures are logged at info level with the SDK error code and are not passed on.
                Log.i("rongim connect", "errorCode:" + e);
            }
        });

    }

    public static void sendMessage(String targetId, String msg) {
        TextMessage textMessage = TextMessage.obtain(msg);
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, textMessage);
        // The two nulls are the push content and push data arguments of the SDK call; results
        // arrive in the callbacks below, which take no action.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onSuccess(Message message) {
                //发送，可做UI刷新重绘
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

}
