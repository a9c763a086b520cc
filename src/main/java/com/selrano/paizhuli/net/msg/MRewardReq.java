/*
 * A reward request that sends a gift over a link, both given by id, plus a fromType string.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 打赏
 */
public class MRewardReq extends BaseReq{

	private Integer linkId;
	private Integer giftId;
	/**
	 * A plain String with no check here; any value passes through unchanged.
	 */
	private String fromType;
	
	public MRewardReq(){
		super.setMsgCode("MReward");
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

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}
	
}
