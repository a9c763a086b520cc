/*
 * A refund request for one order. Each new instance is tagged with the MBusiOrderRefund message
 * code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 申请退款
 */
public class MBusiOrderRefundReq extends BaseReq {

	private Integer orderId;

	public MBusiOrderRefundReq() {
		super.setMsgCode("MBusiOrderRefund");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
}
