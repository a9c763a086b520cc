/*
 * Reuses the chat-room reward screen and changes only the request it builds. rewardReq copies the
 * token and gift id from the chat-room request into an MRewardReq and takes fromType from the
 * intent extra.
 */
package com.selrano.paizhuli.activity;

import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.net.msg.MChatRewardReq;
import com.selrano.paizhuli.net.msg.MRewardReq;

/**
 * 打赏助教（个人或动态）。界面与流程同聊天室打赏，只是发送的请求为MReward：
 * fromType "1"（MyConstant.REWARD_TYPE）关联助教本人，"2"关联动态。
 */
public class RewardGiftActivity extends ChatRoomRewardGiftActivity {

    @Override
    protected Object rewardReq(MChatRewardReq chatReq) {
        String fromType = getIntent().getStringExtra("fromType");
        MRewardReq req = new MRewardReq();
        req.setToken(chatReq.getToken());
        // 个人打赏没有chatRoomId，关联ID为助教ID
        req.setLinkId(MyConstant.REWARD_TYPE.REWARD_TYPE_PERSONAL.equals(fromType) ? chatReq.getAssistantId() : chatReq.getLinkId());
        req.setGiftId(chatReq.getGiftId());
        req.setFromType(fromType);
        return req;
    }
}
