/*
 * A reply holding the follow list as FrtMemberAttention entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtMemberAttention;

import java.util.ArrayList;
import java.util.List;

/*
 *获取关注列表
 */
public class MemberAttentionRes extends BaseRes{

	
	/**
	 * Starts as an empty list, so getList is non-null until it is replaced.
	 */
	private List<FrtMemberAttention> list = new ArrayList<FrtMemberAttention>();

	public List<FrtMemberAttention> getList() {
		return list;
	}

	public void setList(List<FrtMemberAttention> list) {
		this.list = list;
	}
	
	
}
