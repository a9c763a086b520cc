/*
 * A reply carrying booked-table orders as FrtBusiOrder entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtBusiOrder;

import java.util.ArrayList;
import java.util.List;

public class MHtBookTableListRes extends BaseRes{

	/**
	 * Starts empty, so getList is non-null until setList replaces it, possibly with null.
	 */
	private List<FrtBusiOrder> list = new ArrayList<FrtBusiOrder>();

	public List<FrtBusiOrder> getList() {
		return list;
	}

	public void setList(List<FrtBusiOrder> list) {
		this.list = list;
	}
	
}
