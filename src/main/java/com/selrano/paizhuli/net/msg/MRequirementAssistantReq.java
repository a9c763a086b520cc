/*
 * Asks for the assistants matched to a requirement, given by reqId. The constructor sets the
 * message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 获取匹配管家列表
 */
public class MRequirementAssistantReq extends BaseReq{

	private Integer reqId;
	
	public MRequirementAssistantReq(){
		super.setMsgCode("MRequirementAssistant");
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}
	
	
}
