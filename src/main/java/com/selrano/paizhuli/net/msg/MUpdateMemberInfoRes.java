/*
 * A reply to a user-info update. It returns one FrtMember, which stays null until setMember runs.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtMember;

/*
 * 更新用户信息
 */
public class MUpdateMemberInfoRes extends BaseRes{

	private FrtMember member;

	public FrtMember getMember() {
		return member;
	}

	public void setMember(FrtMember member) {
		this.member = member;
	}
	
	
}
