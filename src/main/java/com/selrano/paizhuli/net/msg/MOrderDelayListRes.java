/*
 * A reply listing order time extensions as FrtAssistantOrderDelay entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAssistantOrderDelay;

import java.util.ArrayList;
import java.util.List;

public class MOrderDelayListRes extends BaseRes{

	/*
	 * 获取订单续时列表
	 */
	private List<FrtAssistantOrderDelay> list = new ArrayList<FrtAssistantOrderDelay>();

	/**
	 * Returns the empty list created with the object if setList has not been called.
	 */
	public List<FrtAssistantOrderDelay> getList() {
		return list;
	}

	public void setList(List<FrtAssistantOrderDelay> list) {
		this.list = list;
	}

	
	
}
