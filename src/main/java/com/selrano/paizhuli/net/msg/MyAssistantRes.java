/*
 * A reply listing the user's assistants, using the same FrtMemberAttention type as the follow
 * list.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtMemberAttention;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的管家
 */
public class MyAssistantRes extends BaseRes{

	/**
	 * Empty by default; setList may replace it.
	 */
	private List<FrtMemberAttention> list = new ArrayList<FrtMemberAttention>();

	public List<FrtMemberAttention> getList() {
		return list;
	}

	public void setList(List<FrtMemberAttention> list) {
		this.list = list;
	}
	
	
}
