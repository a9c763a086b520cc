/*
 * A reply listing valid requirements as ValidRequirement entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.ValidRequirement;

import java.util.ArrayList;
import java.util.List;

public class MValidRequirementRes extends BaseRes{

	/*
	 * 获取有效需求列表
	 */
	private List<ValidRequirement> list = new ArrayList<ValidRequirement>();

	/**
	 * Returns a non-null empty list until setList swaps in another list or null.
	 */
	public List<ValidRequirement> getList() {
		return list;
	}

	public void setList(List<ValidRequirement> list) {
		this.list = list;
	}
	
	
}
