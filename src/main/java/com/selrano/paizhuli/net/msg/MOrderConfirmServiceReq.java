/*
 * Confirms that service on an order, given by orderId, is complete. Construction sets the message
 * code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 确认完成服务
 */
public class MOrderConfirmServiceReq extends BaseReq{

	private Integer orderId;
	
	public MOrderConfirmServiceReq(){
		super.setMsgCode("MOrderConfirmService");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	
}
