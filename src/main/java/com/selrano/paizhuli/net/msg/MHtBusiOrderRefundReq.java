/*
 * A refund request for one order, given by orderId. Each instance is tagged with the
 * MHtBusiOrderRefund message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 申请退款
 */
public class MHtBusiOrderRefundReq extends BaseReq{

	private Integer orderId;
	
	public MHtBusiOrderRefundReq(){
		super.setMsgCode("MHtBusiOrderRefund");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	
}
