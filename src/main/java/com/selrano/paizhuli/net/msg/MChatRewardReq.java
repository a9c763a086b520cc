/*
 * A request to send a gift as a reward from a chat node, naming the link, the gift and the
 * assistant by id.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 与聊节点打赏礼物
 */
public class MChatRewardReq extends BaseReq{

	private Integer linkId;
	private Integer giftId;
	private Integer assistantId;
	
	/**
	 * Sets the message code. The three ids stay null until their setters run.
	 */
	public MChatRewardReq(){
		super.setMsgCode("MChatReward");
	}

	public Integer getLinkId() {
		return linkId;
	}

	public void setLinkId(Integer linkId) {
		this.linkId = linkId;
	}

	public Integer getGiftId() {
		return giftId;
	}

	public void setGiftId(Integer giftId) {
		this.giftId = giftId;
	}

	public Integer getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(Integer assistantId) {
		this.assistantId = assistantId;
	}
	
}
