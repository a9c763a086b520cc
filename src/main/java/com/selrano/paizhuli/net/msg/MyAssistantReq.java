/*
 * A request with no fields for the user's own assistants.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 我的管家
 */
public class MyAssistantReq extends BaseReq{

	public MyAssistantReq(){
		super.setMsgCode("MyAssistant");
	}
}
