/*
 * Links an assistant id to a nested DynamicAssistant; the two are set separately and never
 * synchronised, so the nested object may be null while the id is set.
 */
package com.selrano.paizhuli.model;

/**
 * 会员关注的助理
 */
public class FrtMemberAttention {

    private Integer assistantId;
    private DynamicAssistant assistant;

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }

    public DynamicAssistant getAssistant() {
        return assistant;
    }

    public void setAssistant(DynamicAssistant assistant) {
        this.assistant = assistant;
    }
}
