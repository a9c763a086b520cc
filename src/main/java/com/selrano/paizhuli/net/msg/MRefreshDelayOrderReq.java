/*
 * Fetches the latest status of one time-extension order, given by delayId. The constructor sets
 * the message code.
 */
package com.selrano.paizhuli.net.msg;

public class MRefreshDelayOrderReq extends BaseReq{

	/*
	 * 获取最新续时订单状态
	 */
	
	private Integer delayId;
	
	public MRefreshDelayOrderReq(){
		super.setMsgCode("MRefreshDelayOrder");
	}

	public Integer getDelayId() {
		return delayId;
	}

	public void setDelayId(Integer delayId) {
		this.delayId = delayId;
	}
	
	
}
