/*
 * A request with no fields for the list of valid requirements.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 获取有效需求列表
 */
public class MValidRequirementReq extends BaseReq{

	public MValidRequirementReq(){
		super.setMsgCode("MValidRequirement");
	}
	
}
