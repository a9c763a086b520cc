/*
 * Request for one assistant's profile, identified only by assistantId; the constructor fixes the
 * "MAssistantProfile" message code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理资料
 */
public class MAssistantProfileReq extends BaseReq {
    private Integer assistantId;

    public MAssistantProfileReq() {
        super.setMsgCode("MAssistantProfile");
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }
}
