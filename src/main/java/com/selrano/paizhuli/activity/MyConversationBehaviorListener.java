/*
 * Handles clicks in the IM conversation screen. A portrait click on an assistant account opens
 * AssistantInfoActivity. Every other callback returns false, which leaves the event to the IM
 * library's default handling.
 */
package com.selrano.paizhuli.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selrano.paizhuli.global.MyConstant;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * 会话界面的点击处理：点击助理（IM 用户 id 为 "6" + 助理 id）的头像打开助理详情，其余交给 IM 默认处理。
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        if (user != null && user.getUserId().startsWith(MyConstant.A_PREFIX)) {
            Intent intent = new Intent(context, AssistantInfoActivity.class);
            // The characters after the first one are parsed as the assistant id, e.g. user id
            // "625" gives 25; a non-numeric rest makes parseInt throw.
            intent.putExtra("assistantId", Integer.parseInt(user.getUserId().substring(1)));
            intent.putExtra("nickname", user.getName());
            // Needed because the given context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Returning true marks the click as consumed, so the default portrait handling is
            // skipped.
            return true;
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }
}
