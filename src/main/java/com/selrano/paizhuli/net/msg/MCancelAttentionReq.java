/*
 * A request to stop following an assistant, given by assistantId. The constructor sets the message
 * code.
 */
package com.selrano.paizhuli.net.msg;

/*
 *取消关注
 */
public class MCancelAttentionReq extends BaseReq{

	private Integer assistantId;
	
	public MCancelAttentionReq(){
		super.setMsgCode("MCancelAttention");
	}

	public Integer getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(Integer assistantId) {
		this.assistantId = assistantId;
	}
	
}
