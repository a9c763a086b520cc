/*
 * A request to pick an assistant for a requirement, pairing assistantId with reqId. The
 * constructor sets the message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 选择管家
 */
public class MChooseAssistantReq extends BaseReq{

	private Integer assistantId;
	private Integer reqId;
	
	public MChooseAssistantReq(){
		super.setMsgCode("MChooseAssistant");
	}

	public Integer getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(Integer assistantId) {
		this.assistantId = assistantId;
	}

	public Integer getReqId() {
		return reqId;
	}

	public void setReqId(Integer reqId) {
		this.reqId = reqId;
	}
	
}
