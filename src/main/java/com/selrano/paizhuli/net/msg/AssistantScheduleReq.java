/*
 * Request for one assistant's schedule. The constructor sets the message code "AssistantSchedule",
 * and assistantId stays null until it is set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理日程安排
 */
public class AssistantScheduleReq extends  BaseReq {
    private Integer assistantId;
    public AssistantScheduleReq() {
        super.setMsgCode("AssistantSchedule");
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }
}
