/*
 * A reply listing service areas as ServiceArea entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.ServiceArea;

import java.util.ArrayList;
import java.util.List;

/*
 * 服务范围响应
 */
public class ServiceAreaRes extends BaseRes{

	/**
	 * Package-private and empty by default, so getList is non-null until it is set.
	 */
	List<ServiceArea> list = new ArrayList<ServiceArea>();

	public List<ServiceArea> getList() {
		return list;
	}

	public void setList(List<ServiceArea> list) {
		this.list = list;
	}
	
	
}
