/*
 * A request to cancel one appointment, named by appointmentId. The message code is set at
 * construction, before any field is filled.
 */
package com.selrano.paizhuli.net.msg;

/*
 *取消预约
 */
public class MCancelAppointmentReq extends BaseReq{

	private Integer appointmentId;
	
	public MCancelAppointmentReq(){
		super.setMsgCode("MCancelAppointment");
	}
	
	public Integer getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(Integer appointmentId) {
		this.appointmentId = appointmentId;
	}
	
}
