/*
 * A request with no fields for the list of order time extensions.
 */
package com.selrano.paizhuli.net.msg;

public class MOrderDelayListReq extends BaseReq{

	/*
	 * 获取订单续时列表
	 */
	
	public MOrderDelayListReq(){
		super.setMsgCode("MOrderDelayList");
	}
	
}
