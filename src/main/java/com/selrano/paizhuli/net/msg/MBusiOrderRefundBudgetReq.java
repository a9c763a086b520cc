/*
 * Carries the orderId of an order whose refund is being budgeted. The constructor fixes its
 * message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 申请退款
 */
public class MBusiOrderRefundBudgetReq extends BaseReq{

	private Integer orderId;
	
	public MBusiOrderRefundBudgetReq(){
		super.setMsgCode("MBusiOrderRefundBudget");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
}
