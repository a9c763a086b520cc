/*
 * Fetches the latest state of one appointment, named by appointmentId. The constructor sets the
 * message code.
 */
package com.selrano.paizhuli.net.msg;

public class MRefreshAppointmentReq extends BaseReq{

	/*
	 * 获取最新预约信息
	 */
	
	private Integer appointmentId;
	
	public MRefreshAppointmentReq(){
		super.setMsgCode("MRefreshAppointment");
	}

	public Integer getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Integer appointmentId) {
		this.appointmentId = appointmentId;
	}
	
	
}
