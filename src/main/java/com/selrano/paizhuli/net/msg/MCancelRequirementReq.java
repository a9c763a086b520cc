/*
 * Cancels a requirement given by reqId. Each instance carries the MCancelRequirement message code
 * from construction.
 */
package com.selrano.paizhuli.net.msg;

public class MCancelRequirementReq extends BaseReq{

	/*
	 * 取消需求
	 */
	
	private Integer reqId;
	
	public MCancelRequirementReq(){
		super.setMsgCode("MCancelRequirement");
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}
	
	
}
