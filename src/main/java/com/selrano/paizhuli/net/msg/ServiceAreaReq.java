/*
 * A request with no fields for the service area list.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 服务范围请求
 */
public class ServiceAreaReq extends BaseReq{

	public ServiceAreaReq(){
		super.setMsgCode("ServiceArea");
	}
}
