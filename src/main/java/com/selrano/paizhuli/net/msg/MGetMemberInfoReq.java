/*
 * A user-info request with no fields; construction only sets its message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 获取用户信息
 */
public class MGetMemberInfoReq extends BaseReq{

	public MGetMemberInfoReq(){
		super.setMsgCode("MGetMemberInfo");
	}
}
