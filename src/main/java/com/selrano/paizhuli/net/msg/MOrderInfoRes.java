/*
 * A reply with one order's details.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAssistantOrder;

/*
 * 获取订单详情
 */
public class MOrderInfoRes extends BaseRes{

	/**
	 * Defaults to an empty FrtAssistantOrder, so getOrder is non-null unless setOrder is given
	 * null.
	 */
	private FrtAssistantOrder order = new FrtAssistantOrder();

	public FrtAssistantOrder getOrder() {
		return order;
	}

	public void setOrder(FrtAssistantOrder order) {
		this.order = order;
	}
	
	
}
