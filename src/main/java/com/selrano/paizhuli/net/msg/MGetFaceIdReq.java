/*
 * A request for a face id that carries a login mobile number. The constructor sets its message
 * code.
 */
package com.selrano.paizhuli.net.msg;

public class MGetFaceIdReq extends BaseReq{
	/**
	 * 保存登录电话
	 */
	private String mobile;

	public MGetFaceIdReq(){
		super.setMsgCode("MGetFaceId");
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
