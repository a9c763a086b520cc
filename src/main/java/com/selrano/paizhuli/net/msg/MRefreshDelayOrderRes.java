/*
 * A reply with the current state of one time-extension order.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAssistantOrderDelay;

public class MRefreshDelayOrderRes extends BaseRes{

	/*
	 * 获取最新续时订单状态
	 */
	
private FrtAssistantOrderDelay assistantOrderDelay = new FrtAssistantOrderDelay();

/**
 * Returns a blank FrtAssistantOrderDelay created with the object unless setAssistantOrderDelay has
 * replaced it.
 */
public FrtAssistantOrderDelay getAssistantOrderDelay() {
	return assistantOrderDelay;
}

public void setAssistantOrderDelay(FrtAssistantOrderDelay assistantOrderDelay) {
	this.assistantOrderDelay = assistantOrderDelay;
}



}
