/*
 * Requests the table-booking list for one business, given by busiId. The constructor sets the
 * message code.
 */
package com.selrano.paizhuli.net.msg;

public class MHtBookTableListReq extends BaseReq{

	/**
	 * 订台列表
	 */
	private Integer busiId;
	
	public MHtBookTableListReq(){
		super.setMsgCode("MHtBookTableList");
	}

	public Integer getBusiId() {
		return busiId;
	}

	public void setBusiId(Integer busiId) {
		this.busiId = busiId;
	}
	
	
}
