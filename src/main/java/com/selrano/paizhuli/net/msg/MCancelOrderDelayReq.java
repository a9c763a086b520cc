/*
 * A request to cancel an order's time-extension state, naming the extension by delayId. The
 * constructor sets the message code.
 */
package com.selrano.paizhuli.net.msg;

public class MCancelOrderDelayReq extends BaseReq{

	/*
	 * 取消订单续时状态
	 */
	
	private Integer delayId;
	
	public MCancelOrderDelayReq(){
		super.setMsgCode("MCancelOrderDelay");
	}

	public Integer getDelayId() {
		return delayId;
	}

	public void setDelayId(Integer delayId) {
		this.delayId = delayId;
	}
	
	
}
