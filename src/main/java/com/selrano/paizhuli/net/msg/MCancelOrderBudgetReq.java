/*
 * Carries the orderId of an order whose cancellation is being budgeted. Construction sets the
 * MCancelOrderBudget message code.
 */
package com.selrano.paizhuli.net.msg;

public class MCancelOrderBudgetReq extends BaseReq{

	/*
	 * 取消预算订单
	 */
	
	private Integer orderId;
	
	public MCancelOrderBudgetReq(){
		super.setMsgCode("MCancelOrderBudget");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	
	
}
