/*
 * A logout request with no fields; the constructor only sets the message code.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 登出
 */
public class MLogoutReq extends BaseReq{

	public MLogoutReq(){
		super.setMsgCode("MLogout");
	}
}
