/*
 * Calls the service assistant for an order given by orderId. Construction sets the message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 服务管家呼叫
 */
public class MServiceCallReq extends BaseReq{

	private Integer orderId;
	
	public MServiceCallReq(){
		super.setMsgCode("MServiceCall");
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}
	
}
