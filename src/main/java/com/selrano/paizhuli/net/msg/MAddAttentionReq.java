/*
 * Request under the message code "MAddAttention" whose assistantId names the assistant to follow;
 * it is null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 加关注
 */
public class MAddAttentionReq extends BaseReq {
    private Integer assistantId;

    public MAddAttentionReq() {
        super.setMsgCode("MAddAttention");
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }
}
