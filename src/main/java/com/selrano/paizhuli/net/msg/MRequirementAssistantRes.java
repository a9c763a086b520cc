/*
 * A reply listing the assistants matched to a requirement as RequirementAssistant entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.RequirementAssistant;

import java.util.ArrayList;
import java.util.List;

public class MRequirementAssistantRes extends BaseRes{

	/*
	 * 获取匹配管家列表
	 */
	private List<RequirementAssistant> list = new ArrayList<RequirementAssistant>();

	/**
	 * Empty by default, so callers never see null before setList runs.
	 */
	public List<RequirementAssistant> getList() {
		return list;
	}

	public void setList(List<RequirementAssistant> list) {
		this.list = list;
	}
	
	
}
