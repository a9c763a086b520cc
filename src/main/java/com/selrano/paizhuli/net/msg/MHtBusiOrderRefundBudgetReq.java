/*
 * A refund-budget request for one order, given by orderId. The constructor sets the
 * MHtBusiOrderRefundBudget message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 申请退款
 */
public class MHtBusiOrderRefundBudgetReq extends BaseReq{

	private Integer orderId;
	
	public MHtBusiOrderRefundBudgetReq(){
		super.setMsgCode("MHtBusiOrderRefundBudget");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	
}
