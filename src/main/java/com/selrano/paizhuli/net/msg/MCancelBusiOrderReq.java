/*
 * Cancels a table-booking order named by orderId. The message code is set when the object is
 * built.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 取消订台订单
 */
public class MCancelBusiOrderReq extends BaseReq{

	private Integer orderId;
	
	public MCancelBusiOrderReq(){
		super.setMsgCode("MCancelBusiOrder");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
}
