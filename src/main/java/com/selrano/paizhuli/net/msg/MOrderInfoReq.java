/*
 * Asks for one order's details by orderId. The constructor sets the message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 获取订单详情
 */
public class MOrderInfoReq extends BaseReq{

	private Integer orderId;
	
	public MOrderInfoReq(){
		super.setMsgCode("MOrderInfo");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
}
