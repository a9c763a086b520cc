/*
 * A request with no fields for the user's follow list.
 */
package com.selrano.paizhuli.net.msg;

/*
 *获取关注列表
 */
public class MemberAttentionReq extends BaseReq{

	public MemberAttentionReq(){
		super.setMsgCode("MemberAttention");
	}
}
