/*
 * Response that pairs an AssistantProfile with an FrtAssistantPrice.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.AssistantProfile;
import com.selrano.paizhuli.model.FrtAssistantPrice;

/**
 * 助理详细信息
 */
public class MAssistantProfileRes extends BaseRes {

    /**
     * Neither field has a default, so both read as null until their setters are called, and
     * callers must check each before use.
     */
    private AssistantProfile assistant;

    private FrtAssistantPrice assistantPrice;

    public AssistantProfile getAssistant() {
        return assistant;
    }

    public void setAssistant(AssistantProfile assistant) {
        this.assistant = assistant;
    }

    public FrtAssistantPrice getAssistantPrice() {
        return assistantPrice;
    }

    public void setAssistantPrice(FrtAssistantPrice assistantPrice) {
        this.assistantPrice = assistantPrice;
    }
}
